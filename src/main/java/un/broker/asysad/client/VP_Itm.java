/*
 * Lays out and binds the item pages of a declaration form. The panel has one item slot per page,
 * or as many slots as DS_Itm.getNbrOfItemsInPage() reports when the config flag
 * ".AW.DecStd.3ItemsPerPage" is "Y". Each slot shows packages, commodity codes, origin, masses,
 * procedure, documents and eight tax lines, and the multi-slot layout adds declaration header
 * fields and eight declaration-wide item-tax lines. The constructor takes fields from the pool and
 * initVisualControls places them. initFacets then binds each field to a document element, and
 * initRules disables read-only fields and attaches open rules. Connected item sub-documents are
 * kept sorted in subDocuments, and initFacets and initRules index that list by slot, so it must
 * hold an entry for every slot they read. saveDesktop and loadDesktop persist item ranks so that
 * updateSubDoc can rebuild the list from the declaration.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JMenuItem;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.interfaces.DocumentInterface;
import so.kernel.core.persistence.DesktopInputStream;
import so.kernel.core.persistence.DesktopOutputStream;
import so.swing.IconResourcer;
import so.swing.KBarCode;
import so.swing.KButton;

import un.adtcommons.client.visual.AbstractAWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.DS_AstTax;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.DS_Sup;
import un.broker.asysad.DS_Tax;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.rules.R_OpenTar;
import un.broker.asysad.client.rules.R_OpenTsc;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Per-slot state lives in parallel arrays of length three, and every per-slot array is indexed by
 * the same slot number. In initFacets that number is named count; in the layout method it is named
 * shift. Index 0 is the first item on the page.
 */
public class VP_Itm extends AbstractAWVisualTemplate {

    /**
     * Gets the localized string by key.
     *
     * @param key resource key
     * @return the localized string
     */
    private static String lng(String key) {
        // Every caption and tooltip in this panel is resolved through the "un.asybrk" message
        // group. The local variable named lng inside initFacets is a separate String and does not
        // call this method.
        return IntlObj.createMessage("un.asybrk", key);
    }

    /**
     * Calls set with the field's current x, y, width and height, so only the name argument changes
     * and the field keeps its position. It returns the same pooled instance that
     * initVisualControls placed for slot indx. indx must be 0, 1 or 2, or the array access throws.
     */
    public ElfField getfieldori(String name, int indx) {
        Fld_44l[indx].set(Fld_44l[indx].x, Fld_44l[indx].y, Fld_44l[indx].width, Fld_44l[indx].height, name);
        return Fld_44l[indx];
    }

    /**
     * Same as getfieldori but for the Fld_44n slot fields. The bounds stay where they are and only
     * the name passed in changes; the returned field is the one already placed on the panel.
     */
    public ElfField getfieldoriFreeText(String name, int indx) {
        Fld_44n[indx].set(Fld_44n[indx].x, Fld_44n[indx].y, Fld_44n[indx].width, Fld_44n[indx].height, name);
        return Fld_44n[indx];
    }
    /**
     * Bound to IDE/MAN in initFacets. It is placed next to the "Manifest Ref." caption only in the
     * multi-item layout.
     */
    private transient ElfField Lbl_Manifest = elfFieldPool.getElfField();
    /**
     * One count label per slot. The texts here are only the starting values: changeTotalLabel
     * replaces the text and toggles visibility, and the layout method places labTotalItem[shift]
     * to the right of the slot's total caption.
     */
    private transient JLabel[] labTotalItem = new JLabel[]{new JLabel("(1 taxes)"), new JLabel("(2 taxes)"), new JLabel("(3 taxes)")};
    /**
     * Created in the constructor. It is bound to DEC/REF/NBR and placed only when one item is
     * shown per page.
     */
    private transient KBarCode Lbl_BarCode;
    /**
     * Each of the following arrays holds one pooled field per item slot. A slot's fields are
     * positioned by the private initVisualControls and bound by initFacets using the same index.
     */
    private transient ElfField[] Ftx_31b1;
    private transient ElfField[] Fld_32;
    private transient ElfField[] Fld_33a;
    private transient ElfField[] Fld_33b;
    private transient ElfField[] Fld_33c;
    private transient ElfField[] Fld_33d;
    private transient ElfField[] Fld_33e;
    private transient ElfField[] Ftx_31b2;
    private transient ElfField[] Fld_31e;
    private transient ElfField[] Fcx_31f;
    private transient ElfField[] Fcx_34a;
    private transient ElfField[] Fld_34b;
    private transient ElfField[] Fld_35;
    private transient ElfField[] Fcx_36;
    private transient ElfField[] Fcx_31g;
    private transient ElfField[] Ftx_31c1;
    private transient ElfField[] Ftx_31c2;
    private transient ElfField[] Fcx_37a;
    private transient ElfField[] Fcx_37b;
    private transient ElfField[] Fld_38;
    private transient ElfField[] Fld_39;
    private transient ElfField[] Ftx_31c3;
    private transient ElfField[] Ftx_31c4;
    private transient ElfField[] Ftx_31j;
    private transient ElfField[] Ftx_31k;
    private transient ElfField[] Fld_40;
    private transient ElfField[] Fld_40s;
    private transient ElfField[] Fcx_41a;
    private transient ElfField[] Fld_41b;
    private transient ElfField[] Lbl_42;
    private transient ElfField[] Lbl_43;
    private transient ElfField[] Fld_42;
    private transient ElfField[] Fld_43;
    private transient ElfField[] Lbl_43c;
    private transient ElfField[] Fld_44b;
    private transient ElfField[] Fld_44d;
    private transient ElfField[] Fld_44f;
    private transient ElfField[] Fld_44g;
    private transient ElfField[] Fld_44j;
    private transient ElfField[] Lbl_45;
    private transient ElfField[] Fld_45;
    private transient ElfField[] Fld_44i;
    private transient ElfField[] Fld_44k;
    private transient ElfField[] Fld_44l;
    private transient ElfField[] Ftx_44m;
    private transient ElfField[] Fld_44n;
    private transient ElfField[] Fld_46;
    /**
     * Fld_47aN to Fld_47eN hold tax line N of each slot (code, base, rate, amount, mode of
     * payment). initFacets binds them to LIN entries 1 to 8 in that order.
     */
    private transient ElfField[] Fld_47a1;
    private transient ElfField[] Fld_47b1;
    private transient ElfField[] Fld_47c1;
    private transient ElfField[] Fld_47d1;
    private transient ElfField[] Fld_47e1;
    private transient ElfField[] Fld_47a2;
    private transient ElfField[] Fld_47b2;
    private transient ElfField[] Fld_47c2;
    private transient ElfField[] Fld_47d2;
    private transient ElfField[] Fld_47e2;
    private transient ElfField[] Fld_47a3;
    private transient ElfField[] Fld_47b3;
    private transient ElfField[] Fld_47c3;
    private transient ElfField[] Fld_47d3;
    private transient ElfField[] Fld_47e3;
    private transient ElfField[] Fld_47a4;
    private transient ElfField[] Fld_47b4;
    private transient ElfField[] Fld_47c4;
    private transient ElfField[] Fld_47d4;
    private transient ElfField[] Fld_47e4;
    private transient ElfField[] Fld_47a5;
    private transient ElfField[] Fld_47b5;
    private transient ElfField[] Fld_47c5;
    private transient ElfField[] Fld_47d5;
    private transient ElfField[] Fld_47e5;
    private transient ElfField[] Fld_47a6;
    private transient ElfField[] Fld_47b6;
    private transient ElfField[] Fld_47c6;
    private transient ElfField[] Fld_47d6;
    private transient ElfField[] Fld_47e6;
    private transient ElfField[] Fld_47a7;
    private transient ElfField[] Fld_47b7;
    private transient ElfField[] Fld_47c7;
    private transient ElfField[] Fld_47d7;
    private transient ElfField[] Fld_47e7;
    private transient ElfField[] Fld_47a8;
    private transient ElfField[] Fld_47b8;
    private transient ElfField[] Fld_47c8;
    private transient ElfField[] Fld_47d8;
    private transient ElfField[] Fld_47e8;
    private transient ElfField[] Fld_47f;
    /**
     * One view button per slot. They are built hidden by initButton and shown through
     * activateTaxDetailButton or changeTotalLabel.
     */
    private transient KButton[] taxDetailButton;
    private transient ElfField[] Fld_47g;
    private transient ElfField[] Fld_vin;
    /**
     * Captions for the Fld_vin fields. They are shown and hidden together with those fields by
     * setVisibleBlackBook.
     */
    private transient JLabel[] Lab_vin;
    /**
     * These three arrays hold eight entries each, one per declaration-wide item-tax line. Index i
     * is bound to AST/ITX line i+1.
     */
    private transient ElfField[] fld_ItmTax;
    private transient ElfField[] fld_ItmTaxMop;
    private transient ElfField[] fld_ItmTaxAmt;
    
    /**
     * Bound to AST/TOT. Like the eight tax lines above, it is visible only on the last page (see
     * crosscheckCompanyInfo).
     */
    private transient ElfField fld_TotItmTaxes = elfFieldPool.getElfField();
    private transient ElfField Fcx_1a = elfFieldPool.getElfField();
    private transient ElfField Fld_1b = elfFieldPool.getElfField();
    private transient ElfField Fld_3a = elfFieldPool.getElfField();
    private transient ElfField Fld_3b = elfFieldPool.getElfField();
    private transient ElfField Fcx_Aa = elfFieldPool.getElfField();
    private transient ElfField Fcx_Ab = elfFieldPool.getElfField();
    private transient ElfField Lbl_Aa = elfFieldPool.getElfField();
    private transient ElfField Fld_Ad = elfFieldPool.getElfField();
    private transient ElfField Fld_Ae = elfFieldPool.getElfField();
    private transient ElfField Fld_Af = elfFieldPool.getElfField();
    /**
     * Its text switches between exporter, consignee and default captions in crosscheckCompanyInfo.
     */
    private transient JLabel lbl_Cmp = new JLabel();
    /**
     * Static, so the message is resolved once when the class is initialized and is not looked up
     * again after a language change.
     */
    private static String defaultCmpLabel = lng("Exporter/Consignee - name & address");
    private transient ElfField Ftx_2b = elfFieldPool.getElfField();

    // subdocuments
    private transient List<KNumberedSubDocument> subDocuments = null;
    /**
     * Keeps subDocuments in the comparator's order after every connect, so slot 0 always gets the
     * first item by that order.
     */
    private transient ItemComparator itemComparator = new ItemComparator();
    /**
     * true unless the 3-items config flag is "Y". It switches slot counts, layout offsets, the
     * barcode and the header block throughout the class.
     */
    private boolean isOneItemPage = false;
    /**
     * Stays null until loadDesktop or saveDesktop assigns it. Once it is non-null, every
     * initFacets call rebuilds subDocuments from these ranks.
     */
    private transient List<Integer> subDocumentsIndex = null;

    private JMenuItem men_itm_add;
    private JMenuItem men_itm_ins;
    private JMenuItem men_itm_del;

    /**
     * Constructor of view panel.
     */
    public VP_Itm() {
        // The 3-items flag selects which pair of form resources the template loads. The same flag
        // decides isOneItemPage below, so the loaded form and the slot layout always match.
        super(
                // separate form files for the 3 items per page layout
                "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage")) ? new String[]{"asybrk.SAD.ITM3", "asybrk.SAD.ITM3.PAI"} : new String[]{"asybrk.SAD.ITM", "asybrk.SAD.ITM.PAI"},
                900,
                480,
                false,
                null,
                null
        );

        // flag for the one item per page layout, used to calculate page offsets
        isOneItemPage = !"Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));

        // The argument is only a capacity hint; the list starts empty and is filled by
        // connectNewDocument or updateSubDoc.
        subDocuments = new ArrayList<>(DS_Itm.getNbrOfItemsInPage());

        // Barcode for One Item Per Page view
        Lbl_BarCode = new KBarCode();

        // Each pass fills every per-slot array with three new pooled fields plus the slot buttons
        // and VIN captions, and the arrays kept are the ones assigned on the final pass.
        for (int i0 = 0; i0 < 3; i0++) {
            Ftx_31b1 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_32 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_33a = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_33b = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_33c = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_33d = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_33e = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Ftx_31b2 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_31e = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fcx_31f = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fcx_34a = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_34b = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_35 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fcx_36 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fcx_31g = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Ftx_31c1 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Ftx_31c2 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fcx_37a = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fcx_37b = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_38 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_39 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Ftx_31c3 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Ftx_31c4 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Ftx_31j = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Ftx_31k = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_40 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_40s = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fcx_41a = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_41b = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Lbl_42 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Lbl_43 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_42 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_43 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Lbl_43c = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_44b = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_44d = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_44f = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_44g = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_44j = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Lbl_45 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_45 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_44i = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_44k = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_44l = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Ftx_44m = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_44n = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_46 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47a1 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47b1 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47c1 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47d1 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47e1 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47a2 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47b2 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47c2 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47d2 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47e2 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47a3 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47b3 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47c3 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47d3 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47e3 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47a4 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47b4 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47c4 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47d4 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47e4 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47a5 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47b5 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47c5 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47d5 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47e5 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47a6 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47b6 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47c6 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47d6 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47e6 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47a7 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47b7 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47c7 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47d7 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47e7 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47a8 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47b8 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47c8 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47d8 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47e8 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_47f = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            // Builds three hidden buttons, each firing an event tagged with its 1-based slot
            // number.
            taxDetailButton = initButton();
            Fld_47g = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Fld_vin = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            Lab_vin = new JLabel[]{new JLabel(), new JLabel(), new JLabel()};
        }
        
        // The three declaration-wide tax arrays are built once, outside the slot loop, because
        // they are not per item.
        fld_ItmTax = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField(),
            elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField(),elfFieldPool.getElfField()};

        fld_ItmTaxMop = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField(),
            elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField(),elfFieldPool.getElfField()};

        fld_ItmTaxAmt = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField(),
            elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField(),elfFieldPool.getElfField()};

        // intermediateReinit calls the same method again after construction.
        initVisualControlsI18n();
    }

    @Override
    public void connectNewDocument(DocumentInterface document) {
        // The cast throws ClassCastException for any document that is not a KNumberedSubDocument.
        // Nothing checks for duplicates, so connecting the same document twice lists it twice.
        subDocuments.add((KNumberedSubDocument) document);
        // Sorting before the super call means the slot order is settled before the template reacts
        // to the new connection.
        Collections.sort(subDocuments, itemComparator);
        super.connectNewDocument(document);
    }

    //Insert the company name and address in accordance to the flow.
    public void crosscheckCompanyInfo() {
        // Copies the party name that matches the flow into CMP/NAM and sets the company caption to
        // match.
        Document sad = getDocument();

        DataSet data = getDocument().ds("CMP");
        String flow = sad.ds("PTY").de("FLW").getContentString();
        boolean isSadExport = "E".equals(flow);
        // Only flow "E" reads from CMP/EXP; every other flow, including empty, reads from CMP/CON.
        // Example: flow "I" copies the CON name, and flow "T" also copies the CON name but keeps
        // the default caption.
        DataSet pdc = isSadExport ? sad.ds("CMP").ds("EXP") : sad.ds("CMP").ds("CON");

        data.de("NAM").tryToSetContent(pdc.de("NAM").getContent());
        // The caption uses a three-way choice: "E" gives the exporter text, "I" gives the
        // consignee text, and anything else gives defaultCmpLabel.
        lbl_Cmp.setText(isSadExport ? lng("Exporter - name & address").intern() : "I".equals(flow) ? lng("Consignee - name & address").intern() : defaultCmpLabel);
        
        // The declaration-wide tax lines appear only when the visible page number equals the tab
        // page count. Example: with 4 pages they show on page 4 and are hidden on pages 1 to 3.
        boolean lastPage = getVisiblePageNumber() == getVisualForm().countPagesAtTabbedPane();
        // The bound of 8 matches the length of the three tax arrays built in the constructor.
        for (int x = 0; x < 8; x++){
        fld_ItmTax[x].setVisible(lastPage);
        fld_ItmTaxMop[x].setVisible(lastPage);
        fld_ItmTaxAmt[x].setVisible(lastPage);
        }
        fld_TotItmTaxes.setVisible(lastPage);
    }

    //Release the connection with all the items.       
    public void disconnectAllSubDocuments() {
        // Each document in the enumeration goes through the overridden disconnectSubDocument, so
        // it also leaves subDocuments.
        Enumeration docEnum = getConnectedDocuments();
        while (docEnum.hasMoreElements()) {
            DocumentInterface subDoc = (DocumentInterface) docEnum.nextElement();
            disconnectSubDocument(subDoc);
        }
    }

    /**
     * Released the connection between the master document and subdocument.
     *
     * @param subDoc sub-document that is already inside the logical window.
     */
    @Override
    public synchronized void disconnectSubDocument(DocumentInterface subDoc) {
        // The super call runs before the removal so that the template detaches first. The removal
        // matches by equals; a document that is not in the list leaves the list unchanged.
        super.disconnectSubDocument(subDoc);
        subDocuments.remove(subDoc);
    }

    // restores the page items from the indexes loaded with the desktop
    private void updateSubDoc(D_asysad sad) {
        // Replaces the list that loadDesktop read from the stream. Items are taken from the
        // declaration's ITM set by their saved rank, in saved order, so slot order after loading
        // matches slot order at save time.
        subDocuments = new ArrayList<>(DS_Itm.getNbrOfItemsInPage());
        KNumberedSubDataSet items = (KNumberedSubDataSet) sad.ds("ITM");
        int count = 0;
        DS_Itm itm = null;

        // Produces one entry per saved rank. A rank with no matching item fails here or adds
        // whatever getDocument returns.
        for (count = 0; count < subDocumentsIndex.size(); count++) {
            itm = (DS_Itm) (Object) items.getDocument(subDocumentsIndex.get(count).intValue());
            ((List) subDocuments).add(itm);
        }
    }

    /**
     * Maps all document's facets.
     */
    @Override
    public void initFacets() {
        // The super call runs before any bindings are made; after it, every field on the page is
        // bound in slot order.
        super.initFacets();

        D_asysad sad = (D_asysad) getDocument();
        VD_asysad vd = (VD_asysad) getVisualDocument();
        // When PTY/TMZ holds no TimeZone, GMT+0 is used instead.
        TimeZone tz = ((TimeZone) (sad.ds("PTY").de("TMZ")).getContent());

        if (tz == null) {
            tz = TimeZone.getTimeZone("GMT+0");
        }
        // restore the page items after loading from the desktop
        if (subDocumentsIndex != null) {
            updateSubDoc(sad);
        }

        // Fetch correct lookup group name according to language (i.e. used in historized facets).
        String lng = (vd.locale == null) ? getLocale().getLanguage() : vd.locale;
        // The casts below show that element 0 is an Integer and element 1 a String. They pick the
        // language-specific column and lookup-name suffix for the historized facets.
        Object[] indexes = sadUtil.getLngIndexes(sad, lng);

        addFacetLabel(Lbl_Aa, sad.ds("LBL").ds("CUO").de("CLR"));

        DataSet frm = sad.ds("PTY").ds("FRM");
        addFacetText(Fld_3a, frm.de("NBR"), "N3");
        addFacetNumericPositive(Fld_3b, frm.de("TOT"), "Forms_Nbr");

        DataSet cuo = sad.ds("IDE").ds("CUO");
        addFacetText(Fcx_Aa, cuo.de("COD"), "OffCod");
        addFacetText(Fcx_Ab, cuo.de("NAM"), "X35");

        DataSet sadTyp = sad.ds("IDE").ds("TYP");
        addFacetText(Fcx_1a, sadTyp.de("SAD"), "X2");
        addFacetText(Fld_1b, sadTyp.de("PRC"), "N1");

        DataSet reg = sad.ds("IDE").ds("REG");
        addFacetText(Fld_Ad, reg.de("SER"), "U1");
        addFacetText(Fld_Ae, reg.de("NBR"), "N11");
        addFacetDate(Fld_Af, reg.de("DAT"), "Date");

        addFacetMemo(Ftx_2b, sad.ds("CMP").de("NAM"), "X179*5*35");
        addFacetLabel(Lbl_Manifest, sad.ds("IDE").de("MAN"));

        KNumberedSubDataSet items = (KNumberedSubDataSet) sad.ds("ITM");
        // Barcode for One Item Per Page view
        if (isOneItemPage) {
            addFacet(Lbl_BarCode, sad.ds("DEC").ds("REF").de("NBR"));
        }
        int count = 0;
        // The loop needs subDocuments to hold max entries in the multi-item layout; otherwise
        // get(count) throws IndexOutOfBoundsException.
        int max = isOneItemPage ? 1 : DS_Itm.getNbrOfItemsInPage(); // number of items in page may vary
        for (count = 0; count < max; count++) {
            DataSet itm = null;
            if (count == 0) {
                // In the one-item layout the single slot shows the data set attached to this view,
                // not the list entry.
                itm = isOneItemPage ? getAttachedDataSet() : subDocuments.get(count);
            } else {
                itm = subDocuments.get(count);
            }

            // Both values are the same on every pass. Example: if getLngIndexes returned {1, "2"},
            // the package-name model below would use column 4 and the lookup name "PCK_NAM2".
            int index = (Integer) indexes[0];
            String index_ = (String) indexes[1];

            DataSet pck = itm.ds("PCK");
            addFacetNumeric(Fld_32[count], itm.de("RNK"), "Itm_Nbr");

            // pck is fetched again with the same call as above; both reads give the value used
            // from here on.
            pck = itm.ds("PCK");
            DataSet mrk = pck.ds("MRK");
            addFacetText(Ftx_31b1[count], mrk.de("MK1"), "X35");
            addFacetText(Ftx_31b2[count], mrk.de("MK2"), "X35");

            addFacetNumeric(Fld_31e[count], pck.de("NBR"), "Pack_Nbr");

            DataSet typ = pck.ds("TYP");
            addFacetHistorize(Fcx_31f[count], typ.de("COD"), DHMMapManager.getModel(sad, "UN_PKG_TAB", 0), "PCK_CODNAM" + index_);

            // The package-name column is 3 plus the language index, while the code lookup above
            // always uses column 0.
            addFacetHistorize(Fcx_31g[count], typ.de("NAM"), DHMMapManager.getModel(sad, "UN_PKG_TAB", 3 + index), "PCK_NAM" + index_);

            DataSet tar = itm.ds("TAR");
            DataSet hsc = tar.ds("HSC");
            addFacetText(Fld_33a[count], hsc.de("NB1"), "HS_Code");
            addFacetText(Fld_33b[count], hsc.de("NB2"), "N3");
            addFacetText(Fld_33c[count], hsc.de("NB3"), "N4");
            addFacetText(Fld_33d[count], hsc.de("NB4"), "N4");
            addFacetText(Fld_33e[count], hsc.de("NB5"), "UX17");

            DataSet gds = itm.ds("GDS");
            DataSet org = gds.ds("ORG");
            DataSet ctn = gds.ds("CTN");

            addFacetHistorize(Fcx_34a[count], org.de("CTY"), DHMMapManager.getModel(sad, "UN_CTY_TAB", 0), "CTY_CODNAM" + index_);

            addFacetText(Fld_34b[count], org.de("CRG"), "UN2");

            DataSet wgt = itm.ds("VIT").ds("WGT");
            addFacetNumeric(Fld_35[count], wgt.de("GRS"), "WGT");

            addFacetHistorize(Fcx_36[count], tar.de("PRF"), DHMMapManager.getModel(sad, "UN_PRF_TAB", 0), "PRF_CODNAM" + index_);

            DataSet prc = tar.ds("PRC");

            // When a UN_CP4_TAB model exists, the extended procedure field uses
            // addFacetHistorizeRestricted with IDE/TYP/PRC, the element bound to Fld_1b, as the
            // extra argument. Otherwise the plain historized facet is used.
            if (DHMMapManager.getModel(sad, "UN_CP4_TAB") != null) {
                addFacetHistorizeRestricted(Fcx_37a[count], prc.de("EXT"), DHMMapManager.getModel(sad, "UN_CP4_TAB", 0), "CP4_CODNAM" + index_, sad.ds("IDE").ds("TYP").de("PRC"));
            } else {
                addFacetHistorize(Fcx_37a[count], prc.de("EXT"), DHMMapManager.getModel(sad, "UN_CP4_TAB", 0), "CP4_CODNAM" + index_);
            }
            // The national code field passes its own item's PRC/EXT element as the extra argument
            // when a UN_CP4_CP3 model exists, tying field 37b to the value in 37a.
            if (DHMMapManager.getModel(sad, "UN_CP4_CP3") != null) {
                addFacetHistorizeRestricted(Fcx_37b[count], prc.de("NAT"), DHMMapManager.getModel(sad, "UN_CP4_CP3", 1), "CP4_CP3NAM", prc.de("EXT"));
            } else {
                addFacetHistorize(Fcx_37b[count], prc.de("NAT"), DHMMapManager.getModel(sad, "UN_CP4_CP3", 1), "CP4_CP3NAM");
            }

            addFacetNumeric(Fld_38[count], wgt.de("NET"), "NETMASS");

            addFacetHistorize(Fld_39[count], tar.de("QUO"), DHMMapManager.getModel(sad, "UN_QUO_TAB", 0), "QUO_CODNAM" + index_);

            addFacetText(Ftx_31c1[count], ctn.de("CT1"), "X17");
            addFacetText(Ftx_31c2[count], ctn.de("CT2"), "X17");
            addFacetText(Ftx_31c3[count], ctn.de("CT3"), "X17"); //Container 3
            addFacetText(Ftx_31c4[count], ctn.de("CT4"), "X17"); //Container 4

            addFacetMemo(Ftx_31j[count], gds.de("DSC"), "X90*2*88");
            addFacetText(Ftx_31k[count], gds.de("DS3"), "X50"); //Commercial description

            DataSet lnk = itm.ds("LNK");
            addFacetText(Fld_40[count], lnk.de("TPT"), "X40");
            addFacetText(Fld_40s[count], lnk.de("SLN"), "N4");

            DS_Sup sup = null;

            KNumberedSubDataSet sds_sup = (KNumberedSubDataSet) tar.ds("SUP");
            // By default the language suffix is appended to the description column. Example:
            // index_ "2" gives "UOM_COD [UN3] * 20; UOM_DSC2 250".
            String uom_lookup1 = "UOM_COD [UN3] * 20; UOM_DSC" + index_ + " 250";
            // Suffixes "4" and "5" replace the whole lookup with several description columns
            // instead of a suffixed one.
            if ("4".equals(index_)) {
                uom_lookup1 = "UOM_COD [UN3] * 20; UOM_DSC 250; UOM_DSC2 250";
            }
            if ("5".equals(index_)) {
                uom_lookup1 = "UOM_COD [UN3] * 20; UOM_DSC 250; UOM_DSC2 250; UOM_DSC3 250";
            }
            sup = (DS_Sup) (Object) sds_sup.at(1);
            addFacetHistorize(Fcx_41a[count], sup.de("COD"), DHMMapManager.getModel(sad, "UN_UOM_TAB", 0), uom_lookup1);

            addFacetNumeric(Fld_41b[count], sup.de("QTY"), "SUP");

            addFacetLabel(Lbl_42[count], itm.ds("LBL").de("PRI"));
            addFacetNumeric(Fld_42[count], tar.de("PRI"), "NMU");

            addFacetLabel(Lbl_43c[count], itm.ds("LBL").de("VMC"));

            addFacetLabel(Lbl_43[count], itm.ds("LBL").de("VTM"));

            addFacetHistorize(Fld_43[count], tar.de("VTM"), DHMMapManager.getModel(sad, "UN_VAM_TAB", 0), "VAM_CODNAM");

            DataSet lic = itm.ds("LIC");
            addFacetText(Fld_44b[count], lic.de("COD"), "UN17");
            DataSet amt = lic.ds("AMT");
            addFacetNumeric(Fld_44d[count], amt.de("VAL"), "NMU");
            addFacetNumeric(Fld_44f[count], amt.de("QTY"), "NMU");

            addFacetText(Fld_44g[count], tar.de("VDT"), "X56");
            addFacetText(Fld_44i[count], tar.de("ATT"), "X56");

            lnk = itm.ds("LNK");
            DataSet prv = lnk.ds("PRV");
            addFacetText(Fld_44k[count], prv.de("DOC"), "X35");
            addFacetHistorize(Fld_44l[count], prv.de("WHS"), DHMMapManager.getModel(sad, "UN_WHS_TAB", 0), "WHS_CODNAM" + index_);

            DataSet txt = itm.ds("TXT");
            addFacetText(Ftx_44m[count], txt.de("FRE"), "X35");
            addFacetText(Fld_44n[count], txt.de("RSV"), "X20"); //Field 44n

            addFacetText(Fld_44j[count], tar.de("AIC"), "UN3"); //A.I. Code 

            addFacetLabel(Lbl_45[count], itm.ds("LBL").de("ADJ")); // Rate of adjustment label
            addFacetNumeric(Fld_45[count], itm.ds("VIT").de("ADJ"), "ADJRAT"); //rate of adjustment

            addFacetNumeric(Fld_46[count], itm.ds("VIT").de("STV"), "NMU"); //Statistical value            

            addFacetText(Fld_vin[count], itm.ds("BLK").de("VIN"), "UN11");     //Vin Number   

            //Taxes Fields
            DataSet tax = itm.ds("TAX");

            DS_Tax lin = null;
            boolean checkAll = false;
            int lineno = 1;
            KNumberedSubDataSet sds_tax = (KNumberedSubDataSet) tax.ds("LIN");
            // Any exception from at(1) is caught, not only an out-of-range index.
            try {
                lin = (DS_Tax) (Object) sds_tax.at(lineno);
            } catch (Exception e) {
                if (lineno > sds_tax.countDocuments()) {
                    sds_tax.addDocument();
                    lin = (DS_Tax) (Object) sds_tax.getDocument(lineno);
                } else {
                    lin = (DS_Tax) (Object) sds_tax.getDataSetAt(0).getDataSetAt(lineno - 1);
                }
                checkAll = true;
            }
            // lineno always ends one past the line just bound, so the next block reads the
            // following line.
            lineno++;

            addFacetText(Fld_47a1[count], lin.de("COD"), "UN3"); //Tax Code
            addFacetNumeric(Fld_47b1[count], lin.de("BSE"), "NMU"); //Tax base            
            addFacetNumeric(Fld_47c1[count], lin.de("RAT"), "TxnRat"); //Tax Rate
            addFacetNumeric(Fld_47d1[count], lin.de("AMT"), "NMU"); //Tax Amount
            addFacetText(Fld_47e1[count], lin.de("MOP"), "UN1"); //Mode of payment 

            if (checkAll) {
                if (lineno > sds_tax.countDocuments()) {
                    sds_tax.addDocument();
                    lin = (DS_Tax) (Object) sds_tax.getDocument(lineno);
                } else {
                    lin = (DS_Tax) (Object) sds_tax.getDataSetAt(0).getDataSetAt(lineno - 1);
                }
            } else {
                lin = (DS_Tax) (Object) sds_tax.at(lineno);
            }
            lineno++;

            addFacetText(Fld_47a2[count], lin.de("COD"), "UN3"); //Tax Code
            addFacetNumeric(Fld_47b2[count], lin.de("BSE"), "NMU"); //Tax base            
            addFacetNumeric(Fld_47c2[count], lin.de("RAT"), "TxnRat"); //Tax Rate
            addFacetNumeric(Fld_47d2[count], lin.de("AMT"), "NMU"); //Tax Amount
            addFacetText(Fld_47e2[count], lin.de("MOP"), "UN1"); //Mode of payment 

            if (checkAll) {
                if (lineno > sds_tax.countDocuments()) {
                    sds_tax.addDocument();
                    lin = (DS_Tax) (Object) sds_tax.getDocument(lineno);
                } else {
                    lin = (DS_Tax) (Object) sds_tax.getDataSetAt(0).getDataSetAt(lineno - 1);
                }
            } else {
                lin = (DS_Tax) (Object) sds_tax.at(lineno);
            }
            lineno++;

            addFacetText(Fld_47a3[count], lin.de("COD"), "UN3"); //Tax Code
            addFacetNumeric(Fld_47b3[count], lin.de("BSE"), "NMU"); //Tax base            
            addFacetNumeric(Fld_47c3[count], lin.de("RAT"), "TxnRat"); //Tax Rate
            addFacetNumeric(Fld_47d3[count], lin.de("AMT"), "NMU"); //Tax Amount
            addFacetText(Fld_47e3[count], lin.de("MOP"), "UN1"); //Mode of payment 

            if (checkAll) {
                if (lineno > sds_tax.countDocuments()) {
                    sds_tax.addDocument();
                    lin = (DS_Tax) (Object) sds_tax.getDocument(lineno);
                } else {
                    lin = (DS_Tax) (Object) sds_tax.getDataSetAt(0).getDataSetAt(lineno - 1);
                }
            } else {
                lin = (DS_Tax) (Object) sds_tax.at(lineno);
            }
            lineno++;

            addFacetText(Fld_47a4[count], lin.de("COD"), "UN3"); //Tax Code
            addFacetNumeric(Fld_47b4[count], lin.de("BSE"), "NMU"); //Tax base            
            addFacetNumeric(Fld_47c4[count], lin.de("RAT"), "TxnRat"); //Tax Rate
            addFacetNumeric(Fld_47d4[count], lin.de("AMT"), "NMU"); //Tax Amount
            addFacetText(Fld_47e4[count], lin.de("MOP"), "UN1"); //Mode of payment 

            if (checkAll) {
                if (lineno > sds_tax.countDocuments()) {
                    sds_tax.addDocument();
                    lin = (DS_Tax) (Object) sds_tax.getDocument(lineno);
                } else {
                    lin = (DS_Tax) (Object) sds_tax.getDataSetAt(0).getDataSetAt(lineno - 1);
                }
            } else {
                lin = (DS_Tax) (Object) sds_tax.at(lineno);
            }
            lineno++;

            addFacetText(Fld_47a5[count], lin.de("COD"), "UN3"); //Tax Code
            addFacetNumeric(Fld_47b5[count], lin.de("BSE"), "NMU"); //Tax base            
            addFacetNumeric(Fld_47c5[count], lin.de("RAT"), "TxnRat"); //Tax Rate
            addFacetNumeric(Fld_47d5[count], lin.de("AMT"), "NMU"); //Tax Amount
            addFacetText(Fld_47e5[count], lin.de("MOP"), "UN1"); //Mode of payment 

            if (checkAll) {
                if (lineno > sds_tax.countDocuments()) {
                    sds_tax.addDocument();
                    lin = (DS_Tax) (Object) sds_tax.getDocument(lineno);
                } else {
                    lin = (DS_Tax) (Object) sds_tax.getDataSetAt(0).getDataSetAt(lineno - 1);
                }
            } else {
                lin = (DS_Tax) (Object) sds_tax.at(lineno);
            }
            lineno++;

            addFacetText(Fld_47a6[count], lin.de("COD"), "UN3"); //Tax Code
            addFacetNumeric(Fld_47b6[count], lin.de("BSE"), "NMU"); //Tax base            
            addFacetNumeric(Fld_47c6[count], lin.de("RAT"), "TxnRat"); //Tax Rate
            addFacetNumeric(Fld_47d6[count], lin.de("AMT"), "NMU"); //Tax Amount
            addFacetText(Fld_47e6[count], lin.de("MOP"), "UN1"); //Mode of payment 

            if (checkAll) {
                if (lineno > sds_tax.countDocuments()) {
                    sds_tax.addDocument();
                    lin = (DS_Tax) (Object) sds_tax.getDocument(lineno);
                } else {
                    lin = (DS_Tax) (Object) sds_tax.getDataSetAt(0).getDataSetAt(lineno - 1);
                }
            } else {
                lin = (DS_Tax) (Object) sds_tax.at(lineno);
            }
            lineno++;

            addFacetText(Fld_47a7[count], lin.de("COD"), "UN3"); //Tax Code
            addFacetNumeric(Fld_47b7[count], lin.de("BSE"), "NMU"); //Tax base            
            addFacetNumeric(Fld_47c7[count], lin.de("RAT"), "TxnRat"); //Tax Rate
            addFacetNumeric(Fld_47d7[count], lin.de("AMT"), "NMU"); //Tax Amount
            addFacetText(Fld_47e7[count], lin.de("MOP"), "UN1"); //Mode of payment 

            if (checkAll) {
                if (lineno > sds_tax.countDocuments()) {
                    sds_tax.addDocument();
                    lin = (DS_Tax) (Object) sds_tax.getDocument(lineno);
                } else {
                    lin = (DS_Tax) (Object) sds_tax.getDataSetAt(0).getDataSetAt(lineno - 1);
                }
            } else {
                lin = (DS_Tax) (Object) sds_tax.at(lineno);
            }
            lineno++;

            addFacetText(Fld_47a8[count], lin.de("COD"), "UN3"); //Tax Code
            addFacetNumeric(Fld_47b8[count], lin.de("BSE"), "NMU"); //Tax base            
            addFacetNumeric(Fld_47c8[count], lin.de("RAT"), "TxnRat"); //Tax Rate
            addFacetNumeric(Fld_47d8[count], lin.de("AMT"), "NMU"); //Tax Amount
            addFacetText(Fld_47e8[count], lin.de("MOP"), "UN1"); //Mode of payment 

            // The per-item total and its payment mode come from TAX itself, not from any LIN
            // entry.
            addFacetNumeric(Fld_47f[count], tax.de("AMT"), "NMU"); //Tax Total Amount            
            addFacetText(Fld_47g[count], tax.de("MOP"), "UN1"); //Tax Total Mode of payment            

        }// end for item          

        // Calculation of taxes over all items.
        KNumberedSubDataSet sds_tax = (KNumberedSubDataSet) sad.ds("AST").ds("ITX");
        DS_AstTax lin2 = null;
        int line = 1;
        while (line <= 8) {
            lin2 = (DS_AstTax) (Object) sds_tax.at(line);
            addFacetText(fld_ItmTax[line - 1], lin2.de("COD"), "UN3");  //Global Tax Code
            addFacetNumericPositive(fld_ItmTaxAmt[line - 1], lin2.de("AMT"), "NMU");  //Global Tax Amount
            addFacetText(fld_ItmTaxMop[line - 1], lin2.de("MOP"), "UN1");  //Global Tax MOP
            line++;
        }       
        addFacetNumericPositive(fld_TotItmTaxes, sad.ds("AST").de("TOT"), "NMU"); //Total Items Taxes


    }

    /**
     * Must run after the slot list is filled: every slot, including slot 0 in the one-item layout,
     * is read from subDocuments, not from the attached data set used by initFacets.
     */
    public void initRules() {
        DataSet itm;
        KNumberedSubDataSet items = (KNumberedSubDataSet) getDocument().ds("ITM");
        int count = 0;
        // number of items in page may vary
        int max = isOneItemPage ? 1 : DS_Itm.getNbrOfItemsInPage();
        for (count = 0; count < max; count++) {
            itm = subDocuments.get(count);
            // supplementary unit code and item number are read-only
            Fcx_41a[count].setEnabled(false);
            Fld_32[count].setEnabled(false);

            // add rule to open appropriate TAR element
            addRule(itm.ds("TAR").ds("HSC").de("NB1"), new R_OpenTar(itm), 130);
            
            // Hides the VIN captions and fields for every slot, so repeating it on each pass gives
            // the same result.
            setVisibleBlackBook(false); // hide the VIN fields
            // hide the container fields
            Ftx_31c1[count].setVisible(false);
            Ftx_31c2[count].setVisible(false);
            Ftx_31c3[count].setVisible(false);
            Ftx_31c4[count].setVisible(false);
            
            //add rule to open appropriate TSC element
            addRule(itm.ds("TAR").ds("HSC").de("NB5"), new R_OpenTsc(itm), 130);

        }
        
        // The declaration-wide tax lines are display-only.
        for (int i = 0; i < 8; i++){ 
        fld_ItmTax[i].setEnabled(false);
        fld_ItmTaxMop[i].setEnabled(false);
        fld_ItmTaxAmt[i].setEnabled(false);
        }

        // The header fields copied from the declaration are display-only on the item pages.
        Fld_Ad.setEnabled(false);
        Fld_Ae.setEnabled(false);
        Fld_Af.setEnabled(false);
        Fcx_1a.setEnabled(false);
        Fld_1b.setEnabled(false);
        Fld_3a.setEnabled(false);
        Fld_3b.setEnabled(false);
        Fcx_Aa.setEnabled(false);
        Fcx_Ab.setEnabled(false);
        Ftx_2b.setEnabled(false);

        // Disable all items when showing the control results.
        D_asysad sad = (D_asysad) getDocument();
        // Compares the operation class name with "Control Results"; on a match, every item in the
        // slots is disabled as a whole rather than field by field.
        if (sad.getOperationClassName().equals("Control Results")) {
            for (count = 0; count < max; count++) {
                itm = subDocuments.get(count);
                itm.setEnabled(false);
            }
        }

    }

    /**
     * Set the visual controls.
     */
    public void initVisualControls() {

        // master document controls are shown only on the 3 items per page view
        if (!isOneItemPage) {
            // The header block, company block and declaration-wide tax block exist only when
            // several items share a page.
            add(654, 8, 220, 18, Lbl_Aa);
            add(654, 27, 70, 18, Fcx_Aa, lng("Customs clearance office - code"));
            add(508, 48, 40, 18, Fcx_1a, lng("Type of Declaration"));
            add(535, 64, 30, 18, lng("C"));
            add(554, 48, 20, 18, Fld_1b, lng("Declaration General Procedure code"));
            add(654, 48, 273, 18, Fcx_Ab, lng("Customs clearance office - name"));

            add(90, 20, 220, 18, lng("Continuation Sheet"));                             //Continuation
            add(510, 23, 140, 20, lng("1             DECLARATION"));                   //Continuation
            add(508, 83, 70, 18, lng("3 Forms"));                                     //FormPnl
            add(510, 102, 20, 18, Fld_3a, lng("Number of the Form"));                 //FormPnl
            add(549, 102, 20, 18, Fld_3b, lng("Total number of Forms"));              //FormPnl
            add(587, 93, 15, 18, "1");                                            //FormPnl
            add(624, 93, 15, 18, "6");                                            //FormPnl
            add(654, 68, 260, 18, lng("Customs Reference"));                          //CustPnl
            add(654, 83, 15, 18, Fld_Ad, lng("Registration - serial number"));              //CustPnl
            add(654, 103, 90, 18, lng("Manifest Ref."));                                //CustPnl
            add(744, 103, 90, 18, Lbl_Manifest);                                         //CustPnl
            add(675, 83, 120, 18, Fld_Ae, lng("Registration - number"));                    //CustPnl
            add(803, 83, 124, 18, Fld_Af, lng("Registration - date"));                      //CustPnl

            // Starts from the default caption; crosscheckCompanyInfo later switches it by flow.
            lbl_Cmp.setText(defaultCmpLabel.intern());
            add(82, 40, 250, 20, lbl_Cmp, lng("Exporter/Consignee - name & address").intern());
            add(100, 60, 396, 62, Ftx_2b, lng("Exporter/Consignee - name & address").intern()); //CompanyNameNumber

            add(508, 1167, 37, 18, lng("Type"));                            //Total items taxes                   
            add(555, 1167, 105, 18, lng("Amount"));                         //Total items taxes
            add(675, 1167, 23, 18, lng("MP"));                              //Total items taxes
            add(715, 1195, 20, 20, lng("1"));                              //Offices
            add(715, 1235, 20, 20, lng("6"));                              //Offices
            add(707, 1270, 200, 18, lng("C OFFICE OF DEPARTURE"));             //Office of departure
            add(508, 1347, 37, 18, lng("GT"));                              //Total items taxes
            add(558, 1347, 105, 18, fld_TotItmTaxes, lng("Total Items Taxes"));      //Total items taxes
            // Row i of the declaration-wide taxes sits at y = 1189 + 19i. Example: row 8 (i = 7)
            // is at 1322, just above the GT total at 1347.
            for (int i = 0; i < 8; i++) {
                add(509, 1189 + i * 19, 36, 18, fld_ItmTax[i], lng("Items Tax " + (i + 1)));            //Total items taxes
                add(558, 1189 + i * 19, 105, 18, fld_ItmTaxAmt[i], lng("Items Tax Amount " + (i + 1)));
                add(678, 1189 + i * 19, 15, 18, fld_ItmTaxMop[i], lng("MP - Method of payment  (tax  " + (i + 1) + ")"));
            }

        

        }

        int count = 0;
        // number of items in page may vary
        int max = isOneItemPage ? 1 : DS_Itm.getNbrOfItemsInPage();
        // Each slot is passed a vertical offset 280 times its index: slot 0 at 0, slot 1 at 280
        // and slot 2 at 560, before the inner method adds 78.
        for (count = 0; count < max; count++) {
            initVisualControls(count * 280, count);
        }
        
        
        
    }

    public void intermediateReinit() {

        // Re-runs the template's i18n setup without touching facets or rules.
        initVisualControlsI18n();

    }

    @Override
    public void languageChanged(Locale locale) {

        // Nothing happens until both the document and its visual document exist.
        D_asysad doc = (D_asysad) getDocument();
        VD_asysad vd = (VD_asysad) getVisualDocument();

        if (vd != null && doc != null) {

            /**
             * *********** Invokes the default method ***********
             */
            super.languageChanged(locale);

            /**
             * *********** Updates the locale ***********
             */
            vd.locale = locale.getLanguage();

            /**
             * *********** Reinitializes the view ***********
             */
            removeAllFacets();
            reinit();
        }

    }

    /**
     * Desktop's properties loading. Reads the item indexes and the page items,
     * then invokes super.loadDesktop()
     *
     * @param inputStream desktop file's input stream
     * @throws IOException
     */
    @Override
    public void loadDesktop(DesktopInputStream inputStream) throws IOException, ClassNotFoundException {

        // The read order must mirror saveDesktop: index list, item list, then the superclass data.
        // The item list read here is replaced by updateSubDoc on the next initFacets run because
        // subDocumentsIndex is now non-null.
        subDocumentsIndex = (ArrayList) inputStream.readObject();
        subDocuments = (ArrayList) inputStream.readObject();
        super.loadDesktop(inputStream);
    }

    /**
     * Desktop's properties persistence. Writes the item indexes and the page
     * items, then invokes super.saveDesktop()
     *
     * @param outputStream desktop file's output stream
     * @throws IOException
     */
    @Override
    public void saveDesktop(DesktopOutputStream outputStream) throws IOException {

        // Builds one rank per slot from keys/RNK, passing -1 as the default, in the current slot
        // order.
        subDocumentsIndex = new ArrayList<Integer>(subDocuments.size());

        DataSet itm = null;
        for (int count = 0; count < subDocuments.size(); count++) {
            itm = subDocuments.get(count);
            subDocumentsIndex.add(itm.ds("keys").de("RNK").getInt(-1));
        }
        // The ranks are written before the item list and the superclass data, matching the order
        // loadDesktop reads them.
        outputStream.writeObject(subDocumentsIndex);
        outputStream.writeObject(subDocuments);
        super.saveDesktop(outputStream);
    }

    /**
     * Toggles the VIN caption and field together for each slot in use.
     */
    public void setVisibleBlackBook(boolean flag) {
        // number of items in page may vary
        int max = isOneItemPage ? 1 : DS_Itm.getNbrOfItemsInPage();
        for (int count = 0; count < max; count++) {
            Lab_vin[count].setVisible(flag);
            Fld_vin[count].setVisible(flag);
        }
    }

    private void initVisualControls(int voffset, int shift) {
        // Every slot's item section is pushed down 78 px. Example: slot 1 starts at 280 + 78 =
        // 358.
        voffset = voffset + 78;

        // supporting code according to one item per page option
        voffset = isOneItemPage ? 0 : voffset;
        // In the one-item layout every item row uses a zero offset and the tax block moves up by
        // 637. In the multi-item layout slots 0 and 1 keep the tax block at its base row and slot
        // 2 moves down 200. Example: the "Type" caption is at y 967 for slots 0 and 1, 1167 for
        // slot 2, and 330 in the one-item layout.
        int v_voffset = isOneItemPage ? -637 : (shift == 0 || shift == 1 ? 0 : 200); // supporting code for Taxes tab + Itm2 voffset
        // Slot 1's tax block moves right by 427 px so it sits beside slot 0's. Example: its "Type"
        // caption is at x 81 + 427 = 508.
        int h_voffset = shift == 1 ? 427 : 0;

        //ITEMS LABELS
        add(1, 52 + voffset, 70, 16, lng("31 Packages"));              //ITEM
        add(82, 50 + voffset, 465, 18, lng("Marks and numbers - Containers No(s) - Number and kind"));         //ITEM
        add(11, 68 + voffset, 70, 16, lng("and"));                     //ITEM
        add(11, 84 + voffset, 70, 16, lng("description"));             //ITEM
        add(11, 100 + voffset, 70, 16, lng("of goods"));              //ITEM
        add(82, 68 + voffset, 97, 17, lng("Marks & no"));             //ITEM
        add(82, 86 + voffset, 97, 17, lng("of packages"));              //ITEM
        add(82, 104 + voffset, 97, 18, lng("Nbr & Kind"));               //ITEM
        add(82, 143 + voffset, 100, 18, lng("Containers No(s)"));       //ITEM
        add(82, 148 + voffset, 120, 18, lng("Tariff Description"));     //ITEM
        add(82, 195 + voffset, 140, 18, lng("Commercial Description"));  //ITEM
        add(1, 232 + voffset, 70, 15, lng("44 Add. info"));              //ITEM
        add(11, 247 + voffset, 70, 15, lng("Documents"));               //ITEM
        add(82, 231 + voffset, 78, 18, lng("Licence No"));              //ITEM
        add(82, 249 + voffset, 80, 18, lng("Valuation Note"));          //ITEM
        add(9, 262 + voffset, 70, 15, lng("Produced"));             //ITEM
        add(9, 277 + voffset, 70, 15, lng("Certificates"));            //ITEM
        add(9, 292 + voffset, 70, 15, lng("and autho-"));              //ITEM
        add(9, 307 + voffset, 70, 15, lng("risations"));               //ITEM
        add(82, 269 + voffset, 37, 18, lng("A.D."));                    //ITEM
        add(82, 289 + voffset, 80, 18, lng("Previous Decl."));          //ITEM
        add(82, 309 + voffset, 80, 18, lng("Additional Info"));         //ITEM
        add(305, 225 + voffset, 40, 18, lng("Ded."));                     //ITEM
        add(305, 235 + voffset, 40, 18, lng("Val"));                     //ITEM
        add(457, 225 + voffset, 40, 18, lng("Ded."));                     //ITEM
        add(457, 235 + voffset, 40, 18, lng("Qty"));                     //ITEM

        // calculation labels for the tax layout (only for the first item)
        if (shift == 0) {
            // The one-item layout lifts these captions by 558. Example: the first caption is at
            // 890 − 558 = 332 instead of 890 + 78.
            int additionalOffset = isOneItemPage ? -558 : 0;
            add(1, 890 + voffset + additionalOffset, 70, 15, lng("47 Calcul-")); //CalcNum   
            add(11, 905 + voffset + additionalOffset, 70, 15, lng("ation of"));         //taxes
            add(11, 920 + voffset + additionalOffset, 70, 15, lng("taxes"));        //taxes
        }
        add(81 + h_voffset, 967 + v_voffset, 37, 18, lng("Type"));                //Tax 
        add(128 + h_voffset, 967 + v_voffset, 122, 18, lng("Tax base"));            //Tax 
        add(248 + h_voffset, 967 + v_voffset, 105, 18, lng("Rate"));                //Tax 

        if (!isOneItemPage) {
            // Picks the total caption by slot; any slot index other than 0 or 1 gets the
            // third-item text.
            String tot = (shift == 0 ? lng("Total first item") : shift == 1 ? lng("Total second item") : lng("Total third item"));
            add(120 + h_voffset, 1147 + v_voffset, 150, 18, tot);   //TotItemAmount    
        }
        if (!isOneItemPage){
            JLabel labTot = labTotalItem[shift];
            // The count label sits 100 px to the right of the total caption. It shows text only
            // after changeTotalLabel updates it.
            add(120 + h_voffset +100, 1147 + v_voffset, 150, 18, labTotalItem[shift]);
        }

        add(366 + h_voffset, 967 + v_voffset, 105, 18, lng("Amount"));              //Tax 
        add(482 + h_voffset, 967 + v_voffset, 23, 18, lng("MP"));                  //Tax 

        // item part labels
        add(552, 50 + voffset, 55, 18, lng("32 Item"));                 //ITEM
        add(612, 50 + voffset, 195, 18, lng("33 Commodity code"));        //ITEM 
        add(757, 50 + voffset, 175, 18, lng("Product Identification"));    //ITEM
        add(588, 68 + voffset, 25, 18, lng("No.."));                    //ITEM
        add(612, 89 + voffset, 104, 18, lng("34 Cty. orig. Code"));             //ITEM
        add(722, 89 + voffset, 135, 18, lng("35 Gross mass (kg)"));            //ITEM
        add(612, 128 + voffset, 102, 18, lng("37 PROCEDURE"));           //ITEM
        add(722, 128 + voffset, 135, 18, lng("38 Net mass (kg)"));             //ITEM
        add(612, 169 + voffset, 320, 18, lng("40 Summary declaration / Previous document"));
        add(885, 169 + voffset, 52, 18, lng("S/L"));                   //ITEM
        add(612, 209 + voffset, 136, 18, lng("41 Supplementary units"));   //ITEM
        add(740, 249 + voffset, 60, 18, lng("A.I. Code"));                   //ITEM
        // The caption text is set before placement because Lab_vin labels start empty.
        Lab_vin[shift].setText(lng("Vin Number"));
        add(625, 289 + voffset, 100, 18, Lab_vin[shift], lng("Vin Number"));  //ITEM
        add(759, 289 + voffset, 175, 18, lng("46 Statistical value"));     //ITEM
        add(865, 89 + voffset, 100, 18, lng("36 Prefer."));                 // Field 36
        add(865, 128 + voffset, 70, 18, lng("39 Rel. Code"));              // Field 39

        // Barcode for One Item Per Page view
        if (isOneItemPage) {
            add(64, 2, 344, 38, Lbl_BarCode, lng("Declaration identification, Barcode"));
            // Barcode settings are applied once, when it is placed in the one-item layout.
            setBarcodeProperties(Lbl_BarCode);
        }

        //ITEM LABELS END    
        add(184, 65 + voffset, 357, 17, Ftx_31b1[shift], lng("Marks and numbers of packages 1"));
        add(553, 65 + voffset, 30, 18, Fld_32[shift], lng("Item number"));
        add(619, 65 + voffset, 90, 18, Fld_33a[shift], lng("Harmonized system commodity code"));
        add(721, 65 + voffset, 30, 18, Fld_33b[shift], lng("Commodity code (national precision # 2"));
        add(760, 65 + voffset, 175, 18, Fld_33e[shift], lng("Product Identification"));
        add(184, 83 + voffset, 357, 19, Ftx_31b2[shift], lng("Marks and numbers of packages 2"));
        add(184, 104 + voffset, 48, 18, Fld_31e[shift], lng("Number of packages - item"));
        add(247, 104 + voffset, 357, 18, Fcx_31f[shift], lng("Kind of packages - code"));
        add(625, 105 + voffset, 40, 18, Fcx_34a[shift], lng("Country of origin - code"));

        add(685, 105 + voffset, 30, 18, Fld_34b[shift], lng("Country of origin - region code"));
        add(724, 105 + voffset, 129, 18, Fld_35[shift], lng("Gross mass"));
        add(863, 105 + voffset, 70, 18, Fcx_36[shift], lng("Trade Agmt"));                     //Field 36

        add(247, 123 + voffset, 357, 18, Fcx_31g[shift], lng("Kind of packages - name"));

        add(184, 143 + voffset, 190, 18, Ftx_31c1[shift], lng("Container Number 1"));
        add(376, 143 + voffset, 190, 18, Ftx_31c2[shift], lng("Container Number 2"));
        add(613, 145 + voffset, 55, 18, Fcx_37a[shift], lng("Extended customs procedure code"));

        add(679, 145 + voffset, 35, 18, Fcx_37b[shift], lng("Additional National code"));
        add(724, 145 + voffset, 129, 18, Fld_38[shift], lng("Net mass"));          //Field 38
        add(863, 145 + voffset, 70, 18, Fld_39[shift], lng("Tax Relief Code"));    //Field 39

        add(184, 162 + voffset, 190, 18, Ftx_31c3[shift], lng("Container Number 3"));
        add(376, 162 + voffset, 190, 18, Ftx_31c4[shift], lng("Container Number 4"));

        add(82, 165 + voffset, 522, 29, Ftx_31j[shift], lng("Description of goods"));
        add(82, 210 + voffset, 522, 17, Ftx_31k[shift], lng("Commercial description  of goods"));

        add(619, 185 + voffset, 275, 18, Fld_40[shift], lng("Summary declaration (Transport document number)"));
        add(897, 185 + voffset, 33, 18, Fld_40s[shift], lng("S/L)"));

        add(613, 225 + voffset, 45, 18, Fcx_41a[shift], lng("Supplementary units, code"));
        add(659, 225 + voffset, 90, 18, Fld_41b[shift], lng("Supplementary units, quantity"));

        add(758, 209 + voffset, 124, 18, Lbl_42[shift]);
        add(760, 225 + voffset, 117, 18, Fld_42[shift], lng("Item price"));
        add(909, 227 + voffset, 30, 15, Lbl_43c[shift]);

        add(884, 209 + voffset, 55, 18, Lbl_43[shift]);
        add(884, 225 + voffset, 23, 18, Fld_43[shift], lng("Valuation method code"));
        add(163, 231 + voffset, 138, 18, Fld_44b[shift], lng("Licence reference number"));
        add(346, 231 + voffset, 105, 18, Fld_44d[shift], lng("Value amount deducted from licence"));
        add(499, 231 + voffset, 105, 18, Fld_44f[shift], lng("Quantity deducted from licence"));
        add(168, 250 + voffset, 435, 18, Fld_44g[shift], lng("Value details - item"));
        add(760, 264 + voffset, 36, 18, Fld_44j[shift], lng("A.I. code"));
        add(805, 249 + voffset, 129, 18, Lbl_45[shift]);
        add(808, 264 + voffset, 124, 18, Fld_45[shift], lng("Rate of adjustment"));
        add(168, 269 + voffset, 435, 18, Fld_44i[shift], lng("Attached documents codes - item"));
        add(168, 289 + voffset, 270, 18, Fld_44k[shift], lng("Previous document reference"));
        add(444, 289 + voffset, 160, 18, Fld_44l[shift], lng("Additional warehouse code"));
        add(168, 307 + voffset, 270, 18, Ftx_44m[shift], lng("Reserved field (use not defined)"));
        add(444, 307 + voffset, 160, 18, Fld_44n[shift], lng("Free text"));
        add(625, 308 + voffset, 100, 18, Fld_vin[shift], lng("Vin Number"));  //ITEM
        add(760, 306 + voffset, 172, 18, Fld_46[shift], lng("Statistical value"));

        // The eight tax rows of a slot are 19 px apart, starting at 989 + v_voffset. Example: row
        // 8 is at 1122, and for slot 2 at 1322.
        add(82 + h_voffset, 989 + v_voffset, 36, 18, Fld_47a1[shift], lng("Duty - Tax code         (tax  1)"));       //Field 47
        add(130 + h_voffset, 989 + v_voffset, 105, 18, Fld_47b1[shift], lng("Duty - Tax base amount  (tax  1)"));  //Field 47
        add(250 + h_voffset, 989 + v_voffset, 104, 18, Fld_47c1[shift], lng("Duty - Tax rate         (tax  1)"));    //Field 47
        add(367 + h_voffset, 989 + v_voffset, 108, 18, Fld_47d1[shift], lng("Duty - Tax amount       (tax  1)"));  //Field 47
        add(484 + h_voffset, 989 + v_voffset, 15, 18, Fld_47e1[shift], lng("MP - Method of payment  (tax  1)"));   //Field 47
        add(82 + h_voffset, 1008 + v_voffset, 36, 18, Fld_47a2[shift], lng("Duty - Tax code         (tax  2)"));     //Field 47
        add(130 + h_voffset, 1008 + v_voffset, 105, 18, Fld_47b2[shift], lng("Duty - Tax base amount  (tax  2)"));//Field 47
        add(250 + h_voffset, 1008 + v_voffset, 104, 18, Fld_47c2[shift], lng("Duty - Tax rate         (tax  2)"));  //Field 47
        add(367 + h_voffset, 1008 + v_voffset, 108, 18, Fld_47d2[shift], lng("Duty - Tax amount       (tax  2)")); //Field 47
        add(484 + h_voffset, 1008 + v_voffset, 15, 18, Fld_47e2[shift], lng("MP - Method of payment  (tax  2)"));  //Field 47
        add(82 + h_voffset, 1027 + v_voffset, 36, 18, Fld_47a3[shift], lng("Duty - Tax code         (tax  3)"));      //Field 47
        add(130 + h_voffset, 1027 + v_voffset, 105, 18, Fld_47b3[shift], lng("Duty - Tax base amount  (tax  3)")); //Field 47
        add(250 + h_voffset, 1027 + v_voffset, 104, 18, Fld_47c3[shift], lng("Duty - Tax rate         (tax  3)"));  //Field 47
        add(367 + h_voffset, 1027 + v_voffset, 108, 18, Fld_47d3[shift], lng("Duty - Tax amount       (tax  3)")); //Field 47
        add(484 + h_voffset, 1027 + v_voffset, 15, 18, Fld_47e3[shift], lng("MP - Method of payment  (tax  3)"));  //Field 47
        add(82 + h_voffset, 1046 + v_voffset, 36, 18, Fld_47a4[shift], lng("Duty - Tax code         (tax  4)"));      //Field 47
        add(130 + h_voffset, 1046 + v_voffset, 105, 18, Fld_47b4[shift], lng("Duty - Tax base amount  (tax  4)")); //Field 47
        add(250 + h_voffset, 1046 + v_voffset, 104, 18, Fld_47c4[shift], lng("Duty - Tax rate         (tax  4)")); //Field 47
        add(367 + h_voffset, 1046 + v_voffset, 108, 18, Fld_47d4[shift], lng("Duty - Tax amount       (tax  4)")); //Field 47
        add(484 + h_voffset, 1046 + v_voffset, 15, 18, Fld_47e4[shift], lng("MP - Method of payment  (tax  4)"));  //Field 47
        add(82 + h_voffset, 1065 + v_voffset, 36, 18, Fld_47a5[shift], lng("Duty - Tax code         (tax  5)"));      //Field 47
        add(130 + h_voffset, 1065 + v_voffset, 105, 18, Fld_47b5[shift], lng("Duty - Tax base amount  (tax  5)")); //Field 47
        add(250 + h_voffset, 1065 + v_voffset, 104, 18, Fld_47c5[shift], lng("Duty - Tax rate         (tax  5)"));  //Field 47
        add(367 + h_voffset, 1065 + v_voffset, 108, 18, Fld_47d5[shift], lng("Duty - Tax amount       (tax  5)")); //Field 47
        add(484 + h_voffset, 1065 + v_voffset, 15, 18, Fld_47e5[shift], lng("MP - Method of payment  (tax  5)"));  //Field 47
        add(82 + h_voffset, 1084 + v_voffset, 36, 18, Fld_47a6[shift], lng("Duty - Tax code         (tax  6)"));      //Field 47
        add(130 + h_voffset, 1084 + v_voffset, 105, 18, Fld_47b6[shift], lng("Duty - Tax base amount  (tax  6)")); //Field 47
        add(250 + h_voffset, 1084 + v_voffset, 104, 18, Fld_47c6[shift], lng("Duty - Tax rate         (tax  6)"));  //Field 47
        add(367 + h_voffset, 1084 + v_voffset, 108, 18, Fld_47d6[shift], lng("Duty - Tax amount       (tax  6)")); //Field 47
        add(484 + h_voffset, 1084 + v_voffset, 15, 18, Fld_47e6[shift], lng("MP - Method of payment  (tax  6)"));  //Field 47
        add(82 + h_voffset, 1103 + v_voffset, 36, 18, Fld_47a7[shift], lng("Duty - Tax code         (tax  7)"));      //Field 47
        add(130 + h_voffset, 1103 + v_voffset, 105, 18, Fld_47b7[shift], lng("Duty - Tax base amount  (tax  7)")); //Field 47
        add(250 + h_voffset, 1103 + v_voffset, 104, 18, Fld_47c7[shift], lng("Duty - Tax rate         (tax  7)"));  //Field 47
        add(367 + h_voffset, 1103 + v_voffset, 108, 18, Fld_47d7[shift], lng("Duty - Tax amount       (tax  7)")); //Field 47
        add(484 + h_voffset, 1103 + v_voffset, 15, 18, Fld_47e7[shift], lng("MP - Method of payment  (tax  7)"));  //Field 47
        add(82 + h_voffset, 1122 + v_voffset, 36, 18, Fld_47a8[shift], lng("Duty - Tax code         (tax  8)"));      //Field 47
        add(130 + h_voffset, 1122 + v_voffset, 105, 18, Fld_47b8[shift], lng("Duty - Tax base amount  (tax  8)")); //Field 47
        add(250 + h_voffset, 1122 + v_voffset, 104, 18, Fld_47c8[shift], lng("Duty - Tax rate         (tax  8)"));  //Field 47
        add(367 + h_voffset, 1122 + v_voffset, 108, 18, Fld_47d8[shift], lng("Duty - Tax amount       (tax  8)")); //Field 47
        add(484 + h_voffset, 1122 + v_voffset, 15, 18, Fld_47e8[shift], lng("MP - Method of payment  (tax  8)"));  //Field 47   

        add(325 + h_voffset, 1144 + v_voffset, 150, 18, Fld_47f[shift], lng("Item amount of Duties and taxes"));      //Field 47
        // The view button is 30×18, the same size the button images are scaled to in initButton.
        add(75 + h_voffset, 1147 + v_voffset, 30, 18, taxDetailButton[shift], lng("Taxes detail"));
        add(484 + h_voffset, 1144 + v_voffset, 15, 18, Fld_47g[shift], lng("Mode of payment for item amount"));  //Field 47
    }

    // Barcode for One Item Per Page view
    private void setBarcodeProperties(KBarCode barCode) {
        // Uses code 128 character set B, no check character, an empty title and a 1 cm bar height
        // with 0.5 cm left and 0.1 cm top margins, in black on white.
        barCode.setBarCodeType(1);
        barCode.setTitle("");
        barCode.setCheckCharacter(false);
        barCode.setCode128Set('B');
        barCode.setUPCESytem('1');
        barCode.setBarHeightCM(1);
        barCode.setLeftMarginCM(0.5);
        barCode.setTopMarginCM(0.1);
        barCode.setBarCodeForeground(Color.black);
        barCode.setBarCodeBackground(Color.white);
    }

    /*Return an integer to indicate which background to use:
    1 when the receipt serial is set, otherwise 0*/
    public int getBackgroundIndex() {
        // Returns 0 when IDE/RCP/SER is empty or yields the "" default from getString, and 1 for
        // any other value.
        D_asysad doc = (D_asysad) getDocument();
        DataSet ds = doc.ds("IDE").ds("RCP");

        boolean confCod = ds.de("SER").getString("").equals("");
        if (confCod) {
            return 0;
        } else {
            return 1;
        }
    }
    
    private KButton[] initButton() {
        // This local array shadows the field of the same name; the constructor assigns the result
        // to the field.
        KButton[] taxDetailButton = new KButton[3];
        taxDetailButton[0] = new KButton() {

            public void actionPerformed() {
                D_asysad doc = (D_asysad) VP_Itm.this.getDocument();
                // Button N fires a KernelEvent whose first argument is N as an Integer (slot index
                // + 1) and whose second is 2059, on the document current at click time.
                doc.fire(new KernelEvent(new Integer(1), 2059));
            }
        };
        taxDetailButton[1] = new KButton() {

            public void actionPerformed() {
                D_asysad doc = (D_asysad) VP_Itm.this.getDocument();
                doc.fire(new KernelEvent(new Integer(2), 2059));
            }
        };
        taxDetailButton[2] = new KButton() {

            public void actionPerformed() {
                D_asysad doc = (D_asysad) VP_Itm.this.getDocument();
                doc.fire(new KernelEvent(new Integer(3), 2059));
            }
        };

        // Normal button image.
        for (int i = 0; i < 3; i++) {
            taxDetailButton[i].setIcon(IconResourcer.getScaledBaseIcon(IconResourcer.getIcon("img/Btn_View_Normal.gif"), 30, 18));

            // Button pressed image.
            taxDetailButton[i].setPressedIcon(IconResourcer.getScaledBaseIcon(IconResourcer.getIcon("img/Btn_View_Pressed.gif"), 30, 18));

            // Mouse over button image.
            taxDetailButton[i].setRolloverIcon(IconResourcer.getScaledBaseIcon(IconResourcer.getIcon("img/Btn_View_Rollover.gif"), 30, 18));

            // Disabled button image.
            taxDetailButton[i].setDisabledIcon(IconResourcer.getScaledBaseIcon(IconResourcer.getIcon("img/Btn_View_Disabled.gif"), 30, 18));

            taxDetailButton[i].setRolloverEnabled(true);

            // Buttons start hidden; only activateTaxDetailButton or changeTotalLabel shows them.
            taxDetailButton[i].setVisible(false);
        }
        return taxDetailButton;
    }

    /**
     * Shows or hides all three slot buttons together, including those of unused slots.
     */
    public void activateTaxDetailButton(boolean vis2) {
        for (int i = 0; i < 3; i++) {
            taxDetailButton[i].setVisible(vis2);
        }
    }
    
    /**
     * itmIndex must be 0, 1 or 2. When flgMore is true, the count label and the button are shown.
     * Example: taxCount 9 gives "(9 " + localized "taxes" + ")". When it is false, both are
     * hidden.
     */
    public void changeTotalLabel(boolean flgMore, int itmIndex, int taxCount) {        
        taxDetailButton[itmIndex].setVisible(flgMore);
        if(flgMore){
            labTotalItem[itmIndex].setText("("+taxCount+" "+lng("taxes")+")");
            labTotalItem[itmIndex].setVisible(true);
            taxDetailButton[itmIndex].setVisible(flgMore);
        }else {
            labTotalItem[itmIndex].setVisible(false);
            taxDetailButton[itmIndex].setVisible(false);
        }        
    }

    /**
     * Returns the live list, not a copy, so any change a caller makes alters the slot order the
     * panel uses.
     */
    public List<KNumberedSubDocument> getSubDocuments() {
        return subDocuments;
    }
}
