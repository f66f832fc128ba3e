/*
 * Builds one page of a declaration form as a Swing panel: it places fixed captions and input
 * fields at absolute pixel positions, binds each field to a data element of the document or of the
 * attached item, and then decides what is shown, hidden or editable. The work is split into phase
 * methods: initVisualControls lays out components, initFacets binds them (mostly as lookups on
 * reference tables whose name columns follow the current language), and initRules locks fields,
 * attaches item rules and sets the assessment status text. The fields come from a shared pool, and
 * two of them are handed to callers by getfieldori and getfieldoriFreeText. A language change
 * drops and rebuilds every facet using the stored locale, and changeTotalLabel toggles the tax
 * count and detail button on the total row.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenuItem;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.DoCloseEvent;
import so.swing.IconResourcer;
import so.swing.KBarCode;
import so.swing.KButton;
import so.swing.KPasswordField;

import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.visual.AbstractAWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.DS_Sup;
import un.broker.asysad.DS_Tax;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.rules.R_OpenTar;
import un.broker.asysad.client.rules.R_OpenTsc;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.client.FormatDictionary;

/**
 * Extends the template that supplies the add and addFacet helpers, the pooled ElfField instances,
 * ds() navigation, lng-free document access and the reinit and removeAllFacets calls used below;
 * all component fields are transient, so Java serialization skips them.
 */
public class VP_Gsg extends AbstractAWVisualTemplate {

    private static final long serialVersionUID = 1L;

    /**
     * Shows a text such as "(12 taxes)" next to the Total caption; it is created empty, hidden in
     * initVisualControls, and only made visible by changeTotalLabel with flgMore true.
     */
    private transient JLabel labTotal = new JLabel("");
    /**
     * Stays null until initVisualControls builds it as an anonymous KButton, so changeTotalLabel
     * must not run before the controls have been laid out.
     */
    private transient KButton taxDetailButton = null;
    /**
     * Barcode shown at the top left; initVisualControls configures it through
     * setBarcodeProperties, and initFacets binds it to the user reference number, the same element
     * Fld_7b edits, so both display one value.
     */
    private transient KBarCode Lbl_BarCode = new KBarCode();
    /**
     * Every ElfField here except Fld_19 is taken from the inherited elfFieldPool when the panel is
     * constructed. The ElfFields prefixed Lbl_ are later bound as labels, Fcx_ ones mostly as
     * table lookups, Ftx_ ones as text or memo facets and Fld_ ones as plain, numeric, date or
     * lookup facets.
     */
    private transient ElfField Lbl_Aa = elfFieldPool.getElfField();
    private transient ElfField Fcx_Aa = elfFieldPool.getElfField();
    private transient ElfField Fld_2a = elfFieldPool.getElfField();
    private transient ElfField Fcx_1a = elfFieldPool.getElfField();
    private transient ElfField Fld_1b = elfFieldPool.getElfField();
    private transient ElfField Fld_1c = elfFieldPool.getElfField();
    private transient ElfField Fcx_Ab = elfFieldPool.getElfField();
    private transient ElfField Ftx_2b = elfFieldPool.getElfField();
    private transient ElfField Fld_Ad = elfFieldPool.getElfField();
    private transient ElfField Fld_Ae = elfFieldPool.getElfField();
    private transient ElfField Fld_Af = elfFieldPool.getElfField();
    private transient ElfField Fld_3a = elfFieldPool.getElfField();
    private transient ElfField Fld_3b = elfFieldPool.getElfField();
    private transient ElfField Fld_4 = elfFieldPool.getElfField();
    private transient ElfField Fld_Ah = elfFieldPool.getElfField();
    private transient ElfField Fld_5 = elfFieldPool.getElfField();
    private transient ElfField Fld_6 = elfFieldPool.getElfField();
    private transient ElfField Fld_7a = elfFieldPool.getElfField();
    private transient ElfField Fld_7b = elfFieldPool.getElfField();
    private transient ElfField Fld_8a = elfFieldPool.getElfField();
    private transient ElfField Fld_9a = elfFieldPool.getElfField();
    private transient ElfField Ftx_9b = elfFieldPool.getElfField();
    private transient ElfField Ftx_8b = elfFieldPool.getElfField();
    private transient ElfField Lbl_10a = elfFieldPool.getElfField();
    private transient ElfField Lbl_10b = elfFieldPool.getElfField();
    private transient ElfField Fcx_10 = elfFieldPool.getElfField();
    private transient ElfField Fcx_11 = elfFieldPool.getElfField();
    private transient ElfField Lbl_12 = elfFieldPool.getElfField();
    private transient ElfField Fld_12 = elfFieldPool.getElfField();
    private transient ElfField Fld_13 = elfFieldPool.getElfField();
    private transient ElfField Fld_14a = elfFieldPool.getElfField();
    private transient ElfField Fld_14c = elfFieldPool.getElfField();
    private transient ElfField Fcx_15a = elfFieldPool.getElfField();
    private transient ElfField Fcx_15b = elfFieldPool.getElfField();
    private transient ElfField Fld_15c = elfFieldPool.getElfField();
    private transient ElfField Fcx_17a = elfFieldPool.getElfField();
    private transient ElfField Fld_17b = elfFieldPool.getElfField();
    private transient ElfField Ftx_14b = elfFieldPool.getElfField();
    private transient ElfField Fld_16 = elfFieldPool.getElfField();
    private transient ElfField Fcx_17c = elfFieldPool.getElfField();
    private transient ElfField Fld_18a = elfFieldPool.getElfField();
    private transient ElfField Lbl_18a = elfFieldPool.getElfField();
    private transient ElfField Fcx_18b = elfFieldPool.getElfField();
    /**
     * Built with new instead of taken from the pool; initFacets binds it as a check box to the
     * transport CTF element, and it is placed as a 15 by 15 square.
     */
    private transient ElfField Fld_19 = new ElfField();
    private transient ElfField Fcx_20a = elfFieldPool.getElfField();
    private transient ElfField Fld_20b = elfFieldPool.getElfField();
    private transient ElfField Fld_20c = elfFieldPool.getElfField();
    private transient ElfField Fld_21a = elfFieldPool.getElfField();
    private transient ElfField Fcx_21b = elfFieldPool.getElfField();
    private transient ElfField Fcx_22a = elfFieldPool.getElfField();
    private transient ElfField Fld_22b = elfFieldPool.getElfField();
    private transient ElfField Fld_23 = elfFieldPool.getElfField();
    private transient ElfField Fld_24a = elfFieldPool.getElfField();
    private transient ElfField Fld_24b = elfFieldPool.getElfField();
    private transient ElfField Fcx_28b = elfFieldPool.getElfField();
    private transient ElfField Fcx_25 = elfFieldPool.getElfField();
    private transient ElfField Fcx_26 = elfFieldPool.getElfField();
    private transient ElfField Lbl_27a = elfFieldPool.getElfField();
    private transient ElfField Fld_27a = elfFieldPool.getElfField();
    private transient ElfField Fld_27b = elfFieldPool.getElfField();
    private transient ElfField Fcx_28d = elfFieldPool.getElfField();
    private transient ElfField Fcx_28e = elfFieldPool.getElfField();
    private transient ElfField Fcx_28f = elfFieldPool.getElfField();
    private transient ElfField Lbl_29a = elfFieldPool.getElfField();
    private transient ElfField Fcx_29a = elfFieldPool.getElfField();
    private transient ElfField Fcx_29b = elfFieldPool.getElfField();
    private transient ElfField Fld_30 = elfFieldPool.getElfField();
    private transient ElfField Fcx_28g = elfFieldPool.getElfField();
    private transient ElfField Fld_28h = elfFieldPool.getElfField();
    private transient ElfField Ftx_31b1 = elfFieldPool.getElfField();
    private transient ElfField Fld_32 = elfFieldPool.getElfField();
    private transient ElfField Fld_33a = elfFieldPool.getElfField();
    private transient ElfField Fld_33b = elfFieldPool.getElfField();
    private transient ElfField Fld_33c = elfFieldPool.getElfField();
    private transient ElfField Fld_33d = elfFieldPool.getElfField();
    private transient ElfField Fld_33e = elfFieldPool.getElfField();
    private transient ElfField Ftx_31b2 = elfFieldPool.getElfField();
    private transient ElfField Fld_31e = elfFieldPool.getElfField();
    private transient ElfField Fcx_31f = elfFieldPool.getElfField();
    private transient ElfField Fcx_34a = elfFieldPool.getElfField();
    private transient ElfField Fld_34b = elfFieldPool.getElfField();
    private transient ElfField Fld_35 = elfFieldPool.getElfField();
    private transient ElfField Fcx_36 = elfFieldPool.getElfField();
    private transient ElfField Fcx_31g = elfFieldPool.getElfField();
    private transient ElfField Ftx_31c1 = elfFieldPool.getElfField();
    private transient ElfField Ftx_31c2 = elfFieldPool.getElfField();
    private transient ElfField Fcx_37a = elfFieldPool.getElfField();
    private transient ElfField Fcx_37b = elfFieldPool.getElfField();
    private transient ElfField Fld_38 = elfFieldPool.getElfField();
    private transient ElfField Fld_39 = elfFieldPool.getElfField();
    private transient ElfField Ftx_31c3 = elfFieldPool.getElfField();
    private transient ElfField Ftx_31c4 = elfFieldPool.getElfField();
    private transient ElfField Ftx_31j = elfFieldPool.getElfField();
    private transient ElfField Ftx_31k = elfFieldPool.getElfField();
    private transient ElfField Fld_40 = elfFieldPool.getElfField();
    private transient ElfField Fld_40s = elfFieldPool.getElfField();
    private transient ElfField Fcx_41a = elfFieldPool.getElfField();
    private transient ElfField Fld_41b = elfFieldPool.getElfField();
    private transient ElfField Lbl_42 = elfFieldPool.getElfField();
    private transient ElfField Fld_42 = elfFieldPool.getElfField();
    private transient ElfField Lbl_43c = elfFieldPool.getElfField();
    private transient ElfField Lbl_43 = elfFieldPool.getElfField();
    private transient ElfField Fld_43 = elfFieldPool.getElfField();
    private transient ElfField Fld_44b = elfFieldPool.getElfField();
    private transient ElfField Fld_44d = elfFieldPool.getElfField();
    private transient ElfField Fld_44f = elfFieldPool.getElfField();
    private transient ElfField Fld_44g = elfFieldPool.getElfField();
    private transient ElfField Fld_44j = elfFieldPool.getElfField();
    private transient ElfField Lbl_45 = elfFieldPool.getElfField();
    private transient ElfField Fld_45 = elfFieldPool.getElfField();
    private transient ElfField Fld_44i = elfFieldPool.getElfField();
    private transient ElfField Fld_44k = elfFieldPool.getElfField();
    private transient ElfField Fld_44l = elfFieldPool.getElfField();
    private transient ElfField Ftx_44m = elfFieldPool.getElfField();
    private transient ElfField Fld_44n = elfFieldPool.getElfField();
    /**
     * Both the VIN field and its JLabel caption are hidden by setVisibleBlackBook(false) in
     * initRules, although the field is still bound to the BLK VIN element in initFacets.
     */
    private transient ElfField Fld_vin = elfFieldPool.getElfField();
    /**
     * A plain JLabel rather than a pooled field, so its text is set explicitly before it is added,
     * and setVisibleBlackBook can hide it together with Fld_vin.
     */
    private transient JLabel Lab_vin = new JLabel();
    private transient ElfField Fld_46 = elfFieldPool.getElfField();
    private transient ElfField Fld_48 = elfFieldPool.getElfField();

    /**
     * Masked input for the prepayment account PIN; initFacets binds it through addFacetPassword to
     * the FIN PIN TMP element.
     */
    private transient KPasswordField Fld_HolPin = new KPasswordField();

    private transient ElfField Fcx_49a = elfFieldPool.getElfField();
    private transient ElfField Fld_49b = elfFieldPool.getElfField();
    private transient ElfField Fld_47a1 = elfFieldPool.getElfField();
    private transient ElfField Fld_47b1 = elfFieldPool.getElfField();
    private transient ElfField Fld_47c1 = elfFieldPool.getElfField();
    private transient ElfField Fld_47d1 = elfFieldPool.getElfField();
    private transient ElfField Fld_47e1 = elfFieldPool.getElfField();
    private transient ElfField Fld_Ba = elfFieldPool.getElfField();
    private transient ElfField Fld_47a2 = elfFieldPool.getElfField();
    private transient ElfField Fld_47b2 = elfFieldPool.getElfField();
    private transient ElfField Fld_47c2 = elfFieldPool.getElfField();
    private transient ElfField Fld_47d2 = elfFieldPool.getElfField();
    private transient ElfField Fld_47e2 = elfFieldPool.getElfField();
    private transient ElfField Fld_47a3 = elfFieldPool.getElfField();
    private transient ElfField Fld_47b3 = elfFieldPool.getElfField();
    private transient ElfField Fld_47c3 = elfFieldPool.getElfField();
    private transient ElfField Fld_47d3 = elfFieldPool.getElfField();
    private transient ElfField Fld_47e3 = elfFieldPool.getElfField();
    private transient ElfField Fcx_Bc = elfFieldPool.getElfField();
    private transient ElfField Fld_47a4 = elfFieldPool.getElfField();
    private transient ElfField Fld_47b4 = elfFieldPool.getElfField();
    private transient ElfField Fld_47c4 = elfFieldPool.getElfField();
    private transient ElfField Fld_47d4 = elfFieldPool.getElfField();
    private transient ElfField Fld_47e4 = elfFieldPool.getElfField();
    private transient ElfField Fld_Be = elfFieldPool.getElfField();
    private transient ElfField Fld_Be2 = elfFieldPool.getElfField();
    private transient ElfField Fld_Bg = elfFieldPool.getElfField();
    private transient ElfField Fld_47a5 = elfFieldPool.getElfField();
    private transient ElfField Fld_47b5 = elfFieldPool.getElfField();
    private transient ElfField Fld_47c5 = elfFieldPool.getElfField();
    private transient ElfField Fld_47d5 = elfFieldPool.getElfField();
    private transient ElfField Fld_47e5 = elfFieldPool.getElfField();
    private transient ElfField Fld_Bi = elfFieldPool.getElfField();
    private transient ElfField Fld_Bj = elfFieldPool.getElfField();
    private transient ElfField Fld_Bl = elfFieldPool.getElfField();
    private transient ElfField Fld_47a6 = elfFieldPool.getElfField();
    private transient ElfField Fld_47b6 = elfFieldPool.getElfField();
    private transient ElfField Fld_47c6 = elfFieldPool.getElfField();
    private transient ElfField Fld_47d6 = elfFieldPool.getElfField();
    private transient ElfField Fld_47e6 = elfFieldPool.getElfField();
    private transient ElfField Fld_Bn = elfFieldPool.getElfField();
    private transient ElfField Fld_Bp = elfFieldPool.getElfField();
    private transient ElfField Fld_47a7 = elfFieldPool.getElfField();
    private transient ElfField Fld_47b7 = elfFieldPool.getElfField();
    private transient ElfField Fld_47c7 = elfFieldPool.getElfField();
    private transient ElfField Fld_47d7 = elfFieldPool.getElfField();
    private transient ElfField Fld_47e7 = elfFieldPool.getElfField();
    private transient ElfField Fld_Br = elfFieldPool.getElfField();
    private transient ElfField Fld_47a8 = elfFieldPool.getElfField();
    private transient ElfField Fld_47b8 = elfFieldPool.getElfField();
    private transient ElfField Fld_47c8 = elfFieldPool.getElfField();
    private transient ElfField Fld_47d8 = elfFieldPool.getElfField();
    private transient ElfField Fld_47e8 = elfFieldPool.getElfField();
    private transient ElfField Fld_Bu = elfFieldPool.getElfField();
    /**
     * Both labels show the same VGS DCU element, one beside the fees total row and one beside the
     * total declaration row.
     */
    private transient ElfField Fld_Nat_Cur_Cod_1 = elfFieldPool.getElfField();
    private transient ElfField Fld_Nat_Cur_Cod_2 = elfFieldPool.getElfField();
    private transient ElfField Fld_47f = elfFieldPool.getElfField();
    private transient ElfField Fld_47g = elfFieldPool.getElfField();
    private transient ElfField Fld_54b = elfFieldPool.getElfField();
    private transient ElfField Fld_Da = elfFieldPool.getElfField();
    private transient ElfField Fld_Db = elfFieldPool.getElfField();
    private transient ElfField Fld_Dc = elfFieldPool.getElfField();
    private transient ElfField Fld_Dd = elfFieldPool.getElfField();
    private transient ElfField Fld_De = elfFieldPool.getElfField();
    private transient ElfField Fld_54c = elfFieldPool.getElfField();
    private transient ElfField Fld_50a = elfFieldPool.getElfField();
    private transient ElfField Fld_50b = elfFieldPool.getElfField();
    private transient ElfField Fld_50c = elfFieldPool.getElfField();
    private transient ElfField Fld_50d = elfFieldPool.getElfField();
    private transient ElfField Fld_50e = elfFieldPool.getElfField();
    private transient ElfField Fld_52a = elfFieldPool.getElfField();
    private transient ElfField Fld_53a = elfFieldPool.getElfField();
    private transient ElfField Fld_53b = elfFieldPool.getElfField();
    private transient ElfField Fld_53c = elfFieldPool.getElfField();
    private transient ElfField Fld_NP = elfFieldPool.getElfField();
    
    /**
     * Placed on the form only when Client.AW.DecStd.PERefPrint is Y, yet bound in initFacets and
     * disabled in initRules in every case.
     */
    private transient ElfField Fld_PstNum = elfFieldPool.getElfField();

    private String[] value2;

    private Vector vector;

    private JMenuItem men_itm_add;

    /**
     * Passes two resource keys, the sizes 1011 and 1500, a flag, and two further keys matched by
     * position with two rectangles, both 120 by 110 at y 1270, one at x 735 and one at x 800.
     */
    public VP_Gsg() {
        super(new String[] { "asybrk.SAD.GSG", "asybrk.SAD.GSG.PAI" }, 1011, 1500, true, new String[] { "STM.CUS", "STM.BRO" }, new Rectangle[] {
                new Rectangle(735, 1270, 120, 110), new Rectangle(800, 1270, 120, 110) });
        // Builds the translated visual controls as soon as the panel exists; intermediateReinit
        // repeats the same call later.
        initVisualControlsI18n();
    }

    /**
     * Relabels Fld_44l without moving it: its current x, y, width and height are fed back with the
     * new label. The returned object is the very field placed on this form and bound to the item's
     * previous-document warehouse code, so whatever a caller does with it shows here.
     */
    public ElfField getfieldori(String label) {
        Fld_44l.set(Fld_44l.x, Fld_44l.y, Fld_44l.width, Fld_44l.height,label);
        return Fld_44l;
    }
    
    /**
     * Same relabelling as getfieldori, applied to Fld_44n, which initFacets binds to the item's
     * TXT RSV element; the shared instance is returned, not a copy.
     */
    public ElfField getfieldoriFreeText(String label) {
        Fld_44n.set(Fld_44n.x, Fld_44n.y, Fld_44n.width, Fld_44n.height,label);
        return Fld_44n;
    }    
    
    /**
     * Gives the declaration barcode a fixed look: an empty title, no check character, Code 128
     * character set B, black bars on white, bars 1 cm high, a 0.5 cm left margin and a 0.1 cm top
     * margin. The type code 1 and system character passed to KBarCode are used as they stand.
     */
    private void setBarcodeProperties(KBarCode barCode) {
        barCode.setBarCodeType(1);
        barCode.setTitle("");
        barCode.setCheckCharacter(false);
        barCode.setCode128Set('B');
        barCode.setUPCESytem('1');
        barCode.setBarHeightCM((double) 1.0);
        barCode.setLeftMarginCM((double) 0.5);
        barCode.setTopMarginCM((double) 0.1);
        barCode.setBarCodeForeground(Color.black);
        barCode.setBarCodeBackground(Color.white);
    }

    /**
     * Places every caption and component by absolute x, y, width and height. The add form taking a
     * String adds a fixed caption; the form taking a component adds it with a translated
     * description. Positions are in pixels of the page given to the constructor, so moving a field
     * means checking its neighbours by hand.
     */
    public void initVisualControls() {
        add(654, 68, 260, 18, lng("Customs Reference"));
        add(510, 23, 140, 20, lng("1             DECLARATION"));
        add(508, 83, 70, 18, lng("3 Forms"));
        add(577, 83, 70, 18, lng("4. Load List"));
        add(508, 124, 64, 18, lng("5. Items"));
        add(577, 124, 95, 18, lng("6 Nbr packages"));
        add(678, 124, 255, 18, lng("7 Reference number"));
        add(654, 102, 90, 18, lng("Manifest"));
        add(82, 48, 174, 20, lng("2 Exporter"));
        add(270, 48, 35, 20, lng("No."));
        add(82, 168, 170, 18, lng("8 Consignee"));
        add(270, 168, 35, 18, lng("No."));
        add(508, 168, 350, 18, lng("9 Financial"));
        add(801, 168, 35, 18, lng("No."));
        add(590, 242, 81, 18, lng("11 Trading"));
        add(642, 260, 36, 18, lng("cty."));
        add(866, 242, 68, 18, lng("13 C.A.P."));
        add(82, 288, 184, 20, lng("14 Declarant"));
        add(273, 288, 35, 20, lng("No."));
        add(447, 282, 90, 18, lng("Broker ID"));
        add(510, 286, 200, 18, lng("15 Country of export"));
        add(720, 286, 107, 18, lng("15 C.E.         Code"));
        add(510, 325, 200, 18, lng("16 Country of origin"));
        add(720, 325, 230, 18, lng("17 Country of destination"));
        add(828, 286, 127, 18, lng("17 C.D.         Code"));
        // Passed to add without lng, unlike its neighbours; the captions of boxes 27 and 29 and
        // the slash further down are passed raw in the same way.
        add(78, 365, 380, 18, "18 Identity and nationality of active means of transport on arriv/dept.");
        add(460, 366, 40, 18, lng("19 Ctr."));
        add(510, 365, 380, 18, lng("20 Delivery terms"));
        add(78, 405, 429, 18, lng("21 Identity and nationality of active means of transport crossing the border"));
        add(510, 405, 210, 18, lng("22 Currency & total amount invoiced"));
        add(720, 405, 106, 18, lng("23 Exch. rate"));
        add(830, 405, 200, 18, lng("24 Nature of"));
        add(880, 423, 55, 18, lng("transac."));
        add(78, 445, 112, 18, (String) lng("25 Mode transport"));
        add(117, 462, 68, 20, (String) lng("at border"));
        add(188, 445, 105, 18, (String) lng("26 Inland mode"));
        add(225, 462, 60, 20, (String) lng("transport"));
        add(293, 445, 210, 18, "27 Place of Loading/Unloading");
        add(510, 445, 246, 18, (String) lng("28 Financial and Banking data      Bank Code"));
        add(510, 465, 120, 18, (String) lng("Terms of payment"));
        add(510, 485, 80, 18, (String) lng("Bank Name"));
        add(510, 505, 80, 18, (String) lng("Branch"));
        add(78, 485, 220, 18, "29 Office of entry/exit");
        add(293, 485, 210, 18, (String) lng("30 Location of goods"));
        // Multi-line captions such as box 31 are built from one add per line, 16 pixels apart here
        // (527, 543, 559, 575), with the first line at x 1 and the following lines indented to x
        // 10.
        add(1, 527, 70, 16, (String) lng("31 Packages"));
        add(10, 543, 70, 16, (String) lng("and."));
        add(10, 559, 70, 16, (String) lng("description"));
        add(10, 575, 70, 16, (String) lng("of goods"));
        add(82, 525, 465, 18, (String) lng("Marks and numbers - Containers No(s) - Number and kind"));        
        add(82, 543, 97, 17, (String) lng("Marks & no"));
        add(82, 561, 97, 17, (String) lng("of packages"));
        add(82, 579, 97, 18, (String) lng("Nbr & Kind"));
        add(82, 621, 120, 18, (String) lng("Tariff Description"));
        add(82, 672, 140, 18, (String) lng("Commercial Description"));        
        add(82, 618, 100, 18, (String) lng("Containers No(s)"));
        add(552, 525, 55, 18, (String) lng("32 Item"));
        add(587, 543, 25, 18, (String) lng("No.."));
        add(612, 525, 195, 18, (String) lng("33 Commodity code"));
        add(760, 525, 195, 18, (String) lng("Product Identification"));
        add(612, 564, 104, 18, (String) lng("34 Cty. Orig. Code"));
        add(722, 564, 135, 18, (String) lng("35 Gross mass (kg)"));
        add(860, 564, 90, 18, (String) lng("36 Prefer."));
        add(612, 603, 102, 18, (String) lng(" 37 PROCEDURE"));
        add(722, 603, 135, 18, (String) lng("38 Net mass (kg)"));
        add(862, 603, 89, 18, (String) lng("39 Rel. Code"));
        add(612, 644, 320, 18, (String) lng("40 Summary declaration / Previous document"));
        add(885, 644, 72, 18, (String) lng("S/L"));
        add(612, 684, 137, 18, (String) lng("41 Supplementary units"));
        add(1, 707, 70, 15, (String) lng("44 Add. info"));
        add(9, 722, 70, 15, (String) lng("Documents"));
        add(9, 737, 70, 15, (String) lng("Produced"));
        add(9, 752, 70, 15, (String) lng("Certificates"));
        add(9, 766, 70, 15, (String) lng("and autho-"));
        add(9, 782, 70, 15, (String) lng("rization"));
        add(82, 706, 78, 18, (String) lng("Licence No"));
        add(82, 726, 80, 18, (String) lng("Valuation Note"));
        add(82, 746, 80, 18, (String) lng("A.D."));
        add(82, 766, 110, 18, (String) lng("Previous Declar"));        
        add(82, 786, 80, 18, (String) lng("Additional Info"));
        add(305, 701, 40, 18, (String) lng("Ded."));
        add(305, 711, 40, 18, (String) lng("Val"));
        add(457, 701, 40, 18, (String) lng("Ded."));
        add(457, 711, 40, 18, (String) lng("Qty"));
        add(740, 724, 60, 18, (String) lng("A.I. Code"));        
        // The JLabel gets its text set directly and is then added as a component, so it can be
        // hidden with Fld_vin; the other captions are added as plain strings.
        Lab_vin.setText(lng("Vin Number"));
        add(625, 764, 100, 18, Lab_vin,lng("Vin Number"));
        add(759, 764, 175, 18, (String) lng("46 Statistical value"));
        add(1, 807, 70, 16, (String) lng("47 Calcul-"));
        add(9, 823, 70, 16, (String) lng("ation of"));
        add(9, 839, 70, 16, (String) lng("taxes"));        
        add(82, 805, 37, 18, (String) lng("Type"));
        add(129, 805, 122, 18, (String) lng("Tax base"));
        add(248, 805, 105, 18, (String) lng("Rate"));
        add(367, 805, 105, 18, (String) lng("Amount"));
        add(482, 805, 23, 18, (String) lng("MP"));
        // The Total caption shares the row at y 985 with labTotal, the tax detail button at x 75
        // and the item tax total Fld_47f; labTotal is hidden straight after it is placed.
        add(220, 985, 75, 18, (String) lng("Total"));
        add(250, 985, 200, 18, labTotal);
        labTotal.setVisible(false);
        
        // The anonymous button reads the document when it is clicked, not when it is built, and
        // fires the existing event with the Integer 1 as its source.
        taxDetailButton = new KButton() {

            public void actionPerformed() {
                D_asysad doc = (D_asysad) VP_Gsg.this.getDocument();
                // opens the tax exemption details window
                doc.fire(new KernelEvent(new Integer(1), 2059));
            }
        };
        // Each of the four icon states is scaled to 30 by 18, the same size the button is given in
        // the layout call below, so the image fills it exactly.
        taxDetailButton.setIcon(IconResourcer.getScaledBaseIcon(IconResourcer.getIcon("img/Btn_View_Normal.gif"), 30, 18));
        taxDetailButton.setPressedIcon(IconResourcer.getScaledBaseIcon(IconResourcer.getIcon("img/Btn_View_Pressed.gif"), 30, 18));
        taxDetailButton.setRolloverIcon(IconResourcer.getScaledBaseIcon(IconResourcer.getIcon("img/Btn_View_Rollover.gif"), 30, 18));
        taxDetailButton.setDisabledIcon(IconResourcer.getScaledBaseIcon(IconResourcer.getIcon("img/Btn_View_Disabled.gif"), 30, 18));
        taxDetailButton.setRolloverEnabled(true);
        add(75, 985, 30, 18, taxDetailButton, lng("Tax Exemption Details"));
        // Starts hidden; changeTotalLabel(true, n) is the call in this class that shows it.
        taxDetailButton.setVisible(false);
        add(510, 805, 205, 18, (String) lng("48 Deferred payment"));
        add(720, 805, 211, 18, (String) lng("49 Identification of warehouse"));
        add(900, 805, 60, 18, (String) lng("Delay"));
        add(82, 1007, 140, 18, (String) lng("50 Principal"));
        add(270, 1007, 35, 20, (String) lng("NO."));
        add(510, 1007, 136, 18, (String) lng("Signature"));        
        add(82, 1085, 120, 18, (String) lng("Represented by"));
        add(82, 1105, 120, 18, (String) lng("Place and date"));        
        add(1, 1091, 70, 15, (String) lng("51 Intended"));
        add(9, 1106, 70, 15, (String) lng("offices"));
        add(9, 1121, 70, 15, (String) lng("of transit"));
        add(9, 1136, 70, 15, (String) lng("and "));
        add(9, 1151, 70, 15, (String) lng("country"));
        add(1, 1167, 110, 18, (String) lng("52 Guarantee"));
        add(9, 1186, 105, 18, (String) lng("not valid for"));
        add(600, 1168, 45, 18, (String) lng("Code"));
        add(652, 1168, 250, 18, (String) lng("53 Office of destination and country"));
        add(616, 1207, 136, 18, (String) lng("54 Place and date"));
        add(616, 1220, 300, 18, (String) lng("I/We hereby declare all the particulars on this"));
        add(616, 1233, 300, 18, (String) lng("declaration to be true and that all attatched"));
        add(616, 1246, 300, 18, (String) lng("documents refer to the goods as declared."));
        add(652, 1007, 220, 18, (String) lng("APPROVAL STATUS"));
        add(7, 1207, 330, 18, (String) lng("D CONTROL BY OFFICE OF DESTINATION"));
        add(491, 1207, 106, 18, (String) lng("Stamp:"));
        add(79, 1263, 62, 18, (String) lng("Signature"));
        add(510, 844, 150, 18, (String) lng("B ACCOUNTING DETAILS"));
        add(510, 876, 145, 18, (String) lng("Mode of payment"));
        add(510, 897, 145, 18, (String) lng("Assessment - number"));
        add(790, 897, 32, 18, (String) lng("Date"));
        add(510, 918, 145, 18, (String) lng("Receipt number"));
        add(790, 918, 32, 18, (String) lng("Date"));
        add(510, 939, 145, 18, (String) lng("Guarantee"));
        add(790, 939, 32, 18, (String) lng("Date"));
        add(510, 960, 145, 18, (String) lng("Total fees"));
        add(510, 981, 145, 18, (String) lng("Total declaration"));
        
        // When PERefPrint is Y a slash caption sits at x 763, between the narrowed assessment
        // number that ends at 761 and the post-entry number that starts at 768; the same property
        // is read again below to place those two fields.
        if("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))){
            add(763, 897, 3, 18, "/");
        }
        
        // The barcode is placed through this.add with its description like other components, and
        // setBarcodeProperties then fixes its appearance on the same instance.
        this.add(64, 2, 344, 38, Lbl_BarCode, lng("Declaration identification, Barcode"));
        VP_Gsg.this.setBarcodeProperties(Lbl_BarCode);
        // Lbl_Aa is added without a description; initFacets binds it to the LBL CUO CLR label
        // element.
        this.add(654, 7, 300, 18, Lbl_Aa);
        this.add(654, 27, 70, 18, Fcx_Aa, lng("Customs clearance office - code"));
        this.add(306, 48, 120, 18, Fld_2a, lng("Exporter - code"));
        this.add(508, 48, 40, 18, Fcx_1a, lng("Type of Declaration"));
        this.add(554, 48, 20, 18, Fld_1b, lng("Declaration General Procedure code"));
        this.add(582, 48, 60, 18, Fld_1c, lng("Type of Transit document code"));
        this.add(654, 48, 273, 18, Fcx_Ab, lng("Customs clearance office - name"));
        // Multi-line name and address boxes for exporter, consignee and declarant are 396 wide and
        // 80 or 52 high, matching the memo facets bound to them in initFacets.
        this.add(100, 72, 396, 80, Ftx_2b, lng("Exporter - name & address"));
        this.add(654, 83, 15, 18, Fld_Ad, lng("Registration serial"));
        this.add(675, 83, 120, 18, Fld_Ae, lng("Registration number"));
        this.add(803, 83, 124, 18, Fld_Af, lng("Registration date"));
        this.add(510, 102, 20, 18, Fld_3a, lng("Number of the Form"));
        this.add(549, 102, 20, 18, Fld_3b, lng("Total number of Forms"));
        this.add(582, 102, 60, 18, Fld_4, lng("Number of loading lists"));
        this.add(750, 102, 150, 18, Fld_Ah, lng("Manifest reference number"));
        this.add(525, 141, 30, 18, Fld_5, lng("Total number of items"));
        this.add(597, 141, 60, 18, Fld_6, lng("Total number of packages"));
        this.add(684, 141, 64, 18, Fld_7a, lng("User reference - year"));
        this.add(762, 141, 168, 18, Fld_7b, lng("User reference - number"));
        this.add(306, 168, 120, 18, Fld_8a, lng("Consignee - code"));
        this.add(826, 168, 108, 18, Fld_9a, lng("Person resp. for financial settlement - code"));
        this.add(505, 189, 420, 50, Ftx_9b, lng("Person resp. for financial settlement - name & address"));
        this.add(100, 192, 396, 80, Ftx_8b, lng("Consignee - name & address"));
        this.add(506, 242, 83, 18, Lbl_10a);
        this.add(558, 260, 28, 18, Lbl_10b);
        this.add(510, 261, 40, 18, Fcx_10, lng("Country of first destination / last provenance"));
        this.add(595, 261, 40, 18, Fcx_11, lng("Trading country"));
        this.add(676, 242, 179, 18, (String) lng("12 Value details"));
        this.add(678, 261, 175, 18, Fld_12, lng("Value details"));
        this.add(870, 261, 60, 18, Fld_13, lng("Common Agricultural Policy reference"));
        this.add(306, 288, 120, 18, Fld_14a, lng("Declarant - code"));
        this.add(447, 291, 35, 18, Fld_14c, lng("Broker ID"));
        this.add(510, 302, 198, 18, Fcx_15a, lng("Country of export - name"));
        this.add(736, 302, 40, 18, Fcx_15b, lng("Country of export - code"));
        this.add(792, 302, 30, 18, Fld_15c, lng("Country of export - region code"));
        this.add(842, 302, 40, 18, Fcx_17a, lng("Country of destination - code"));
        this.add(900, 302, 30, 18, Fld_17b, lng("Country of destination - region code"));
        this.add(100, 310, 396, 52, Ftx_14b, lng("Declarant - name & address"));
        this.add(510, 342, 198, 18, Fld_16, lng("Country of origin - name"));
        this.add(732, 342, 198, 18, Fcx_17c, lng("Country of destination - name"));
        this.add(102, 383, 298, 18, Fld_18a, lng("Identity and nationality of active means of transport on arrival/depart"));
        this.add(415, 383, 40, 18, Fcx_18b, lng("Nat. of Means of Transport at depart./arrival"));
        // Fld_19 is the only square field; it is bound as a check box, so its 15 by 15 size
        // matches a box rather than text.
        this.add(468, 383, 15, 15, Fld_19, lng("Container flag"));
        this.add(506, 383, 48, 18, Fcx_20a, lng("Delivery terms - code"));
        this.add(564, 383, 324, 18, Fld_20b, lng("Delivery terms - place"));
        this.add(906, 383, 24, 18, Fld_20c, lng("Delivery terms - situation code"));        
        this.add(102, 423, 298, 18, Fld_21a, lng("Identity of Means of Transport at the border"));
        this.add(462, 423, 40, 18, Fcx_21b, lng("Nationality of Means of Transport at the border"));
        this.add(79, 462, 32, 18, Fcx_25, lng("Mode of transport crossing the border"));
        this.add(187, 462, 32, 18, Fcx_26, lng("Inland mode of transport"));
        this.add(300, 462, 55, 18, Fld_27a, lng("Place of loading/unloading - code"));
        this.add(357, 462, 145, 18, Fld_27b, lng("Place of loading/unloading - name"));        
        this.add(79, 503, 60, 18, Fcx_29a, lng("Border customs office - code"));
        this.add(143, 503, 141, 18, Fcx_29b, lng("Border customs office - name"));
        this.add(300, 503, 198, 18, Fld_30, lng("Location of goods"));        
        this.add(183, 543, 357, 17, Ftx_31b1, lng("Marks and numbers of packages 1"));
        this.add(183, 561, 357, 17, Ftx_31b2, lng("Marks and numbers of packages 2"));
        this.add(506, 423, 48, 18, Fcx_22a, lng("Invoice currency - code"));
        this.add(564, 423, 147, 18, Fld_22b, lng("Total amount invoiced"));
        this.add(729, 423, 87, 18, Fld_23, lng("Invoice currency - exchange rate"));
        this.add(827, 423, 20, 18, Fld_24a, lng("Nature of transaction - code 1"));
        this.add(851, 423, 20, 18, Fld_24b, lng("Nature of transaction - code 2"));
        this.add(756, 446, 174, 18, Fcx_28b, lng("Bank - code"));
        this.add(639, 465, 45, 18, Fcx_28d, lng("Terms of payment - code"));
        this.add(687, 465, 243, 18, Fcx_28e, lng("Terms of payment - description"));
        this.add(595, 485, 417, 18, Fcx_28f, lng("Bank - name"));
        this.add(595, 503, 90, 18, Fcx_28g, lng("Bank branch - code"));
        this.add(688, 503, 242, 18, Fld_28h, lng("Bank file number"));
        this.add(552, 543, 30, 18, Fld_32, lng("Item number"));
        this.add(618, 543, 90, 18, Fld_33a, lng("Harmonized system commodity code"));
        this.add(720, 543, 30, 18, Fld_33b, lng("Commodity code (national precision # 2"));        
        this.add(759, 543, 175, 18, Fld_33e, lng("Product Identification Code"));
        this.add(183, 579, 48, 18, Fld_31e, lng("Number of packages - item"));
        this.add(246, 579, 357, 18, Fcx_31f, lng("Kind of packages - code"));
        this.add(624, 581, 40, 18, Fcx_34a, lng("Country of origin - code"));
        this.add(684, 581, 30, 18, Fld_34b, lng("Country of origin - region code"));
        this.add(723, 581, 129, 18, Fld_35, lng("Gross mass"));
        this.add(860, 581, 70, 18, Fcx_36, lng("Trade Agmt"));
        this.add(246, 598, 357, 18, Fcx_31g, lng("Kind of packages - name"));
        this.add(183, 618, 190, 18, Ftx_31c1, lng("Container Number 1"));
        this.add(375, 618, 190, 18, Ftx_31c2, lng("Container Number 2"));
        this.add(612, 621, 55, 18, Fcx_37a, lng("Extended customs procedure code"));
        this.add(678, 621, 35, 18, Fcx_37b, lng("Additional National code"));
        this.add(723, 621, 129, 18, Fld_38, lng("Net mass"));
        this.add(862, 621, 70, 18, Fld_39, lng("Tax Relief Code"));        
        this.add(183, 637, 190, 18, Ftx_31c3, lng("Container Number 3"));
        this.add(375, 637, 190, 18, Ftx_31c4, lng("Container Number 4"));
        this.add(81, 637, 522, 29, Ftx_31j, lng("Description of goods"));        
        this.add(81, 686, 522, 17, Ftx_31k, lng("Commercial Description of goods"));
        this.add(618, 662, 265, 18, Fld_40, lng("AWB / BL / Previous Document"));
        this.add(888, 662, 33, 18, Fld_40s, lng("Split Line)"));
        this.add(612, 702, 45, 18, Fcx_41a, lng("Supplementary units, code"));
        this.add(658, 702, 90, 18, Fld_41b, lng("Supplementary units, quantity"));
        this.add(759, 684, 124, 18, (String) lng("42 Item price"));
        this.add(759, 702, 117, 18, Fld_42, lng("Item price"));
        this.add(909, 702, 30, 15, Lbl_43c);
        this.add(885, 702, 23, 18, Fld_43, lng("Valuation method code"));
        this.add(162, 706, 138, 18, Fld_44b, lng("Licence reference number"));
        this.add(345, 706, 105, 18, Fld_44d, lng("Value amount deducted from licence"));
        this.add(498, 706, 105, 18, Fld_44f, lng("Quantity deducted from licence"));
        this.add(165, 725, 440, 18, Fld_44g, lng("Value details - item"));        
        this.add(759, 741, 36, 18, Fld_44j, lng("A.I. code"));
        this.add(806, 724, 129, 18, Lbl_45);
        this.add(807, 741, 124, 18, Fld_45, lng("Rate of adjustment"));
        this.add(168, 744, 435, 18, Fld_44i, lng("Attached documents codes - item"));
        this.add(168, 764, 250, 18, Fld_44k, lng("Previous document reference"));
        this.add(429, 764, 172, 18, Fld_44l, lng("Additional warehouse code"));
        this.add(168, 783, 250, 18, Ftx_44m, lng("Reserved field (use not defined)"));
        this.add(429, 783, 172, 18, Fld_44n, lng("Free text"));
        this.add(625, 783, 100, 18, Fld_vin,lng("Vin Number"));         
        this.add(759, 783, 172, 18, Fld_46, lng("Statistical value"));
        this.add(513, 822, 100, 18, Fld_48, lng("Deferred payment reference"));
        this.add(618, 822, 90, 18, Fld_HolPin, lng("Prepayment Account PIN"));
        this.add(723, 822, 135, 18, Fcx_49a, lng("Identification of warehouse"));
        this.add(867, 822, 63, 18, Fld_49b, lng("Warehouse time delay"));
        // Eight tax lines, one row each, 19 pixels apart from y 828 to y 961, with five columns
        // for code, base, rate, amount and method of payment at x 81, 129, 249, 366 and 483. The
        // accounting fields on the right are added between these rows but sit at x 660 or beyond,
        // so the two blocks do not meet.
        this.add(81, 828, 36, 18, Fld_47a1, lng("Duty - Tax code         (tax  1)"));
        this.add(129, 828, 105, 18, Fld_47b1, lng("Duty - Tax base amount  (tax  1)"));
        this.add(249, 828, 104, 18, Fld_47c1, lng("Duty - Tax rate         (tax  1)"));
        this.add(366, 828, 108, 18, Fld_47d1, lng("Duty - Tax amount       (tax  1)"));
        this.add(483, 828, 15, 18, Fld_47e1, lng("MP - Method of payment  (tax  1)"));
        // The manual tax total sits in the accounting block at y 846, which lies between tax rows
        // 1 and 2 on the y axis but far to their right.
        this.add(660, 846, 270, 18, Fld_Ba, lng("Total taxes amount by manual input"));        
        this.add(81, 847, 36, 18, Fld_47a2, lng("Duty - Tax code         (tax  2)"));
        this.add(129, 847, 105, 18, Fld_47b2, lng("Duty - Tax base amount  (tax  2)"));
        this.add(249, 847, 104, 18, Fld_47c2, lng("Duty - Tax rate         (tax  2)"));
        this.add(366, 847, 108, 18, Fld_47d2, lng("Duty - Tax amount       (tax  2)"));
        this.add(483, 847, 15, 18, Fld_47e2, lng("MP - Method of payment  (tax  2)"));        
        this.add(81, 866, 36, 18, Fld_47a3, lng("Duty - Tax code         (tax  3)"));
        this.add(129, 866, 105, 18, Fld_47b3, lng("Duty - Tax base amount  (tax  3)"));
        this.add(249, 866, 104, 18, Fld_47c3, lng("Duty - Tax rate         (tax  3)"));
        this.add(366, 866, 108, 18, Fld_47d3, lng("Duty - Tax amount       (tax  3)"));
        this.add(483, 866, 15, 18, Fld_47e3, lng("MP - Method of payment  (tax  3)"));        
        this.add(660, 873, 270, 18, Fcx_Bc, lng("Mode of payment name"));
        this.add(81, 885, 36, 18, Fld_47a4, lng("Duty - Tax code         (tax  4)"));
        this.add(129, 885, 105, 18, Fld_47b4, lng("Duty - Tax base amount  (tax  4)"));
        this.add(249, 885, 104, 18, Fld_47c4, lng("Duty - Tax rate         (tax  4)"));
        this.add(366, 885, 108, 18, Fld_47d4, lng("Duty - Tax amount       (tax  4)"));
        this.add(483, 885, 15, 18, Fld_47e4, lng("MP - Method of payment  (tax  4)"));
        this.add(660, 897, 15, 18, Fld_Be, lng("Assessment - serial number"));
        
        // Two layouts for the assessment number: with PERefPrint Y it is 80 wide to leave room for
        // the slash and Fld_PstNum (768 plus 15), otherwise it is 102 wide; in both cases the
        // block ends at x 783, before the Date caption at 790.
        if("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))){
            this.add(681, 897, 80, 18, Fld_Be2, lng("Assessment - number"));
            this.add(768, 897, 15, 18, Fld_PstNum, lng("Post-entry nb."));
        } else {
            this.add(681, 897, 102, 18, Fld_Be2, lng("Assessment - number"));
        }
        
        this.add(822, 897, 108, 18, Fld_Bg, lng("Assessment - date"));
        this.add(81, 904, 36, 18, Fld_47a5, lng("Duty - Tax code         (tax  5)"));
        this.add(129, 904, 105, 18, Fld_47b5, lng("Duty - Tax base amount  (tax  5)"));
        this.add(249, 904, 104, 18, Fld_47c5, lng("Duty - Tax rate         (tax  5)"));
        this.add(366, 904, 108, 18, Fld_47d5, lng("Duty - Tax amount       (tax  5)"));
        this.add(483, 904, 15, 18, Fld_47e5, lng("MP - Method of payment  (tax  5)"));        
        this.add(660, 918, 15, 18, Fld_Bi, lng("Receipt - serial number"));
        this.add(681, 918, 102, 18, Fld_Bj, lng("Receipt - number"));
        this.add(822, 918, 108, 18, Fld_Bl, lng("Receipt - date"));        
        this.add(81, 923, 36, 18, Fld_47a6, lng("Duty - Tax code         (tax  6)"));
        this.add(129, 923, 105, 18, Fld_47b6, lng("Duty - Tax base amount  (tax  6)"));
        this.add(249, 923, 104, 18, Fld_47c6, lng("Duty - Tax rate         (tax  6)"));
        this.add(366, 923, 108, 18, Fld_47d6, lng("Duty - Tax amount       (tax  6)"));
        this.add(483, 923, 15, 18, Fld_47e6, lng("MP - Method of payment  (tax  6)"));
        this.add(660, 939, 123, 18, Fld_Bn, lng("Guarantee - amount"));
        this.add(822, 939, 108, 18, Fld_Bp, lng("Guarantee - date"));        
        this.add(81, 942, 36, 18, Fld_47a7, lng("Duty - Tax code         (tax  7)"));
        this.add(129, 942, 105, 18, Fld_47b7, lng("Duty - Tax base amount  (tax  7)"));
        this.add(249, 942, 104, 18, Fld_47c7, lng("Duty - Tax rate         (tax  7)"));
        this.add(366, 942, 108, 18, Fld_47d7, lng("Duty - Tax amount       (tax  7)"));
        this.add(483, 942, 15, 18, Fld_47e7, lng("MP - Method of payment  (tax  7)"));
        this.add(660, 960, 123, 18, Fld_Br, lng("Amount of global taxes for the declaration"));
        this.add(81, 961, 36, 18, Fld_47a8, lng("Duty - Tax code         (tax  8)"));
        this.add(129, 961, 105, 18, Fld_47b8, lng("Duty - Tax base amount  (tax  8)"));
        this.add(249, 961, 104, 18, Fld_47c8, lng("Duty - Tax rate         (tax  8)"));
        this.add(366, 961, 108, 18, Fld_47d8, lng("Duty - Tax amount       (tax  8)"));
        this.add(483, 961, 15, 18, Fld_47e8, lng("MP - Method of payment  (tax  8)"));
        // The two currency labels stand beside the fees total at y 960 and the declaration total
        // at y 981, both bound to the same currency element.
        this.add(792, 960, 141, 18, Fld_Nat_Cur_Cod_1, lng("Default national currency code"));
        this.add(792, 981, 141, 18, Fld_Nat_Cur_Cod_2, lng("Default national currency code"));
        this.add(660, 981, 123, 18, Fld_Bu, lng("Total amount of duties & taxes for declaration"));        
        this.add(324, 985, 150, 18, Fld_47f, lng("Item amount of Duties and taxes"));
        this.add(483, 985, 15, 18, Fld_47g, lng("Mode of payment for item amount"));
        this.add(816, 1263, 105, 18, Fld_54b, lng("Date of declaration"));
        this.add(147, 1224, 303, 18, Fld_Da, lng("Results of control"));
        this.add(147, 1243, 42, 18, Fld_Db, lng("Seals affixed - Number"));
        this.add(192, 1243, 153, 18, Fld_Dc, lng("Seals affixed - Identity"));
        this.add(351, 1243, 99, 18, Fld_Dd, lng("Transit time limit (date)"));
        this.add(147, 1263, 198, 18, Fld_De, lng("Customs officer name"));
        this.add(615, 1263, 192, 18, Fld_54c, lng("Name of representative of declarant"));
        this.add(292, 1007, 140, 18, Fld_50a, lng("Principal responsible for transit - code"));
        this.add(82, 1028, 280, 50, Fld_50b, lng("Principal responsible for transit - name"));
        this.add(212, 1085, 280, 18, Fld_50c, lng("Representative of Principal responsible for transit"));
        this.add(212, 1105, 280, 18, Fld_50d, lng("Place of signature of transit"));
        this.add(502, 1105, 99, 18, Fld_50e, lng("Date of signature of transit"));

        // Guarantee reference and the three transit destination fields finish the layout at the
        // bottom of the page, below the declarant statement lines.
        this.add(131, 1167, 220, 18, Fld_52a, lng("Guarantee reference code"));
        this.add(652, 1184, 60, 18, Fld_53a, lng("Customs office of destination for transit - code"));
        this.add(722, 1184, 150, 18, Fld_53b, lng("Customs office of destination for transit - name"));
        this.add(882, 1184, 40, 18, Fld_53c, lng("Country of customs office of destination for transit"));
    }

    /**
     * Binds the placed fields to data. Declaration-level fields are reached through ds() and the
     * document, item fields through getAttachedDataSet(). Lookup fields get a table model from
     * DHMMapManager plus a column format whose name columns follow the language index from
     * sadUtil.getLngIndexes. Before that, a stamp image is added when the stamp feature is on and
     * the receipt date is late enough.
     */
    @Override
    public void initFacets() {
        super.initFacets();
        D_asysad sad = (D_asysad) getDocument();
        VD_asysad vd = (VD_asysad) getVisualDocument();
        // The stamp branch runs only when ActivateSADStamp equals Y in any letter case and the
        // receipt date element has content.
        String activateSADStamp = GlobalConfigUtilities.getProperty("Client.AW.asysad.ActivateSADStamp");
        if(activateSADStamp!=null && activateSADStamp.equalsIgnoreCase("Y") && sad.ds("IDE").ds("RCP").de("DAT").getContent()!=null){
            try {
                String activeComStmpSig = GlobalConfigUtilities.getProperty("Client.AW.asysad.ActiveComSignatureAndStamp");
                // Formatting the receipt date as dd/MM/yyyy and parsing it back drops the time of
                // day, so a receipt at 14:30 is compared as midnight of its own day.
                DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                Calendar cal = Calendar.getInstance();
                Date dateRcpDat = (Date)sad.ds("IDE").ds("RCP").de("DAT").getContent();
                cal.setTime(formatter.parse(formatter.format(dateRcpDat)));
                
                // Calendar.set(year, month, day) keeps the current clock time from getInstance, so
                // the threshold is the configured day at the present time. A receipt on that same
                // day, taken at midnight, is therefore not after it; only receipts dated on a
                // later day pass the test.
                Calendar stampedRcpDate = Calendar.getInstance(); 
                // Each of the three calls to getActiveStampDate parses the property again and
                // returns the year, the zero-based month and the day.
                stampedRcpDate.set(getActiveStampDate(1), getActiveStampDate(2), getActiveStampDate(3));
                
                // All of these must hold: receipt date, serial and number present, a receipt day
                // later than the threshold, and an image name configured; the image is then drawn
                // at 660, 1000 from img/ followed by that name.
                if (sad.ds("IDE").ds("RCP").de("DAT").getContent() != null
                        && sad.ds("IDE").ds("RCP").de("SER").getContent() != null
                        && sad.ds("IDE").ds("RCP").de("NBR").getContent() != null 
                        && cal.after(stampedRcpDate) && activeComStmpSig != null) {
                    addImage(660, 1000, IconResourcer.getIcon("img/" + activeComStmpSig));
                }
            } catch (Exception e) {
                System.out.println("Exception :"+e);
            }
        }
        
        if (sad == null)
            return;
        // The locale stored on the visual document wins, which is how a language chosen through
        // languageChanged reaches these bindings; otherwise the panel's own locale language is
        // used. getLngIndexes turns it into an int index and a string suffix used throughout the
        // rest of the method.
        String lng = vd.locale == null ? getLocale().getLanguage() : vd.locale;
        Object[] idPic = sadUtil.getLngIndexes(sad, lng);
        int lngPic = ((Integer) idPic[0]).intValue();
        String lngPicStr = (String) idPic[1];
        // Data set handles for the declaration-level segments, resolved once and reused by the
        // bindings below; several are reassigned later for the item part.
        DataSet pty = ds("PTY");
        DataSet frm = pty.ds("FRM");
        DataSet nbr = pty.ds("NBR");
        DataSet ide = ds("IDE");
        DataSet cuo = ide.ds("CUO");
        DataSet typ = ide.ds("TYP");
        DataSet reg = ide.ds("REG");
        DataSet cmp = ds("CMP");
        DataSet exp = cmp.ds("EXP");
        DataSet con = cmp.ds("CON");
        DataSet fis = cmp.ds("FIS");
        DataSet dec = ds("DEC");
        DataSet ref = dec.ds("REF");
        DataSet gen = ds("GEN");
        DataSet cty = gen.ds("CTY");
        DataSet ept = cty.ds("EPT");
        DataSet des = cty.ds("DES");
        DataSet tpt = ds("TPT");
        DataSet lop = tpt.ds("LOP");
        DataSet mot = tpt.ds("MOT");
        DataSet tod = tpt.ds("TOD");
        DataSet dpa = mot.ds("DPA");
        DataSet brd = mot.ds("BRD");
        DataSet fin = ds("FIN");
        DataSet tra = fin.ds("TRA");
        DataSet bnk = fin.ds("BNK");
        DataSet top = fin.ds("TOP");
        String[] value = null;
        this.addFacetLabel(Lbl_Aa, sad.ds("LBL").ds("CUO").de("CLR"));
        // data receives the authorised office codes as its content when the server returns any;
        // otherwise it stays empty and is not used.
        Data data = new Data();
        DataSet itm = getAttachedDataSet();
        // The authorised offices are only requested when the office code is editable and the
        // document has a transaction.
        if (cuo.de("COD").isEnabled() && sad.getTransaction() != null) {
            // customs offices the user is authorized for
            TransactionEvent te = getDocument().applyMiddleEvent(3054, new DataSet());
            DataSet result = te.getResult();
            if (result != null) {                    
                // The result is a comma-separated list; a blank or empty string leaves value null,
                // while for example two codes separated by one comma yield an array of two.
                String usrAuthorizedCuos = result.de("User authorized customs offices").getString("").trim();
                if (!usrAuthorizedCuos.equals("")){
                     value = usrAuthorizedCuos.split(",");
                }                    
                if (value != null && value.length > 0) {
                    data.tryToSetContent(value);
                }
            }
        }
        // Column formats for the office and declaration-type lookups. By default the name or
        // description column carries the language suffix, so suffix 2 turns the first format into
        // "CUO_COD * 75; CUO_NAM2 320". Suffixes 4 and 5 instead list the unsuffixed column
        // followed by its 2 variant, and also its 3 variant for suffix 5.
        String restricted1 = "CUO_COD * 75; CUO_NAM" + lngPicStr + " 320";
        String restricted2 = "CUO_COD 75; CUO_NAM" + lngPicStr + " * 320";
        String multiple1 = "MOD_COD [U3] * 30; CP1_COD [N1] 15; MOD_DSC" + lngPicStr + " 300";
        String index2_ = lngPicStr;
        if ("4".equals(lngPicStr)) {
            restricted1 = "CUO_COD * 75; CUO_NAM 320; CUO_NAM2 320";
            restricted2 = "CUO_COD 75; CUO_NAM * 320; CUO_NAM2 320";
            multiple1 = "MOD_COD [U3] * 30; CP1_COD [N1] 15; MOD_DSC 300; MOD_DSC2 300";
            index2_ = "";
        }
        if ("5".equals(lngPicStr)) {
            restricted1 = "CUO_COD * 75; CUO_NAM 320; CUO_NAM2 320; CUO_NAM3 320";
            restricted2 = "CUO_COD * 75; CUO_NAM * 320; CUO_NAM2 320; CUO_NAM3 320";
            multiple1 = "MOD_COD [U3] * 30; CP1_COD [N1] 15; MOD_DSC 300; MOD_DSC2 300; MOD_DSC3 300";
            index2_ = "";
        }
        // With an authorised list, the office code becomes a restricted combo built from that list
        // and the full office model, keyed on CUO_COD; without a list it is a plain historized
        // lookup showing the CODNAM column. The office name facet is identical in both branches.
        if (cuo.de("COD").isEnabled() && value != null) {
            addFacetHistorizeRestrictedMultipleData(Fcx_Aa,
                                                    cuo.de("COD"),
                                                    RestrictComboBoxModelMultipleDataFactory.getComponent(data,
                                                                                                          DHMMapManager.getModel(sad,
                                                                                                                                 "UN_CUO_TAB",
                                                                                                                                 0),
                                                                                                          FormatDictionary.getInstance().getLookupFormat(restricted1),
                                                                                                          "CUO_COD"),
                                                    restricted1,
                                                    null);
            // Code lookups pass 0 as the model argument with a CODNAM format, while name lookups
            // pass 3 + lngPic with a NAM format plus the suffix; for lngPic 1 that is 4. The same
            // pairing recurs for countries, places, banks, payment terms and package kinds below.
            addFacetHistorize(Fcx_Ab,
                              cuo.de("NAM"),
                              DHMMapManager.getModel(sad, "UN_CUO_TAB", 3 + lngPic),
                              "CUO_NAM" + lngPicStr);
        } else {
            addFacetHistorize(Fcx_Aa,
                              cuo.de("COD"),
                              DHMMapManager.getModel(sad, "UN_CUO_TAB", 0),
                              "CUO_CODNAM" + lngPicStr);
            addFacetHistorize(Fcx_Ab,
                              cuo.de("NAM"),
                              DHMMapManager.getModel(sad, "UN_CUO_TAB", 3 + lngPic),
                              "CUO_NAM" + lngPicStr);
        }
        // The declaration type uses one multiple-data lookup on UN_MOD_TAB that is given both
        // Fcx_1a and Fld_1b, together with multiple1, whose first two columns are MOD_COD and
        // CP1_COD.
        addFacetHistorizeMultipleData(Fcx_1a,
                                      typ.de("SAD"),
                                      DHMMapManager.getModel(sad, "UN_MOD_TAB", 1),
                                      0,
                                      multiple1,
                                      new ElfField[] { Fcx_1a, Fld_1b });
        // Fld_1b is also bound on its own to typ PRC; the extended procedure lookup further down
        // takes this same element as its restriction.
        addFacetText(Fld_1b, typ.de("PRC"), "N1");
        addFacetText(Fld_1c, typ.de("TRS"), "A5");
        addFacetText(Fld_3a, frm.de("NBR"), "N3");
        addFacetNumericPositive(Fld_3b, frm.de("TOT"), "Forms_Nbr");
        addFacetNumericPositive(Fld_5, nbr.de("ITM"), "Nbr_of_Items");
        // Exporter, consignee, declarant and financial party codes use text facets with a
        // separately named history list each, while their names and addresses go to memo facets.
        addFacetTextHistory(Fld_2a, exp.de("COD"), "CmpCod", "history_2a");
        addFacetMemo(Ftx_2b, exp.de("NAM"));
        addFacetTextHistory(Fld_8a, con.de("COD"), "CmpCod", "history_8a");
        addFacetMemo(Ftx_8b, con.de("NAM"));
        addFacetTextHistory(Fld_14a, dec.de("COD"), "DecCod", "history_14a");
        addFacetMemo(Ftx_14b, dec.de("NAM"));
        addFacetText(Fld_14c, dec.de("LIC"), "X15");
        addFacetNumericPositive(Fld_4, nbr.de("LDL"), "Ldl_Nbr");
        addFacetText(Fld_Ad, reg.de("SER"), "UN1");
        addFacetText(Fld_Ae, reg.de("NBR"), "X11");
        addFacetDate(Fld_Af, reg.de("DAT"), "Date");
        addFacetText(Fld_Ah, ide.de("MAN"), "X28");        
        addFacetNumericPositive(Fld_6, nbr.de("PCK"), "Pack_Nbr");
        addFacetText(Fld_7a, ref.de("YER"), "N4");
        // The user reference number feeds both Fld_7b and the barcode, so the two always show the
        // same element.
        addFacetText(Fld_7b, ref.de("NBR"), "AN17[-/]");
        addFacet(Lbl_BarCode, ref.de("NBR"));
        addFacetTextHistory(Fld_9a, fis.de("COD"), "CmpCod", "history_9a");
        addFacetMemo(Ftx_9b, fis.de("NAM"), "X179*5*35");
        // Label fields take their text from the LBL segment of the document, so captions such as
        // box 10 and box 12 come from data rather than from lng.
        this.addFacetLabel(Lbl_10a, sad.ds("LBL").ds("FLT").de("FL1"));
        this.addFacetLabel(Lbl_10b, sad.ds("LBL").ds("FLT").de("FL2"));
        addFacetHistorize(Fcx_10, cty.de("FLT"), DHMMapManager.getModel(sad, "UN_CTY_TAB", 0), "CTY_CODNAM" + lngPicStr);
        addFacetHistorize(Fcx_11, cty.de("TRD"), DHMMapManager.getModel(sad, "UN_CTY_TAB", 0), "CTY_CODNAM" + lngPicStr);
        this.addFacetLabel(Lbl_12, sad.ds("LBL").de("VDT"));
        addFacetNumericPositive(Fld_12, gen.de("VDT"), "NMU");
        addFacetHistorize(Fld_13, gen.de("CAP"), DHMMapManager.getModel(sad, "UN_CAP_TAB", 0), "CAP_CODNAM" + lngPicStr);
        addFacetHistorize(Fcx_15a,
                          ept.de("NAM"),
                          DHMMapManager.getModel(sad, "UN_CTY_TAB", 3 + lngPic),
                          "CTY_NAM" + lngPicStr);
        addFacetHistorize(Fcx_15b,
                          ept.de("COD"),
                          DHMMapManager.getModel(sad, "UN_CTY_TAB", 0),
                          "CTY_CODNAM" + lngPicStr);
        addFacetText(Fld_15c, ept.de("CRG"), "UN4");
        addFacetHistorize(Fcx_17a, des.de("COD"), DHMMapManager.getModel(sad, "UN_CTY_TAB", 0), "CTY_CODNAM" + lngPicStr);
        addFacetText(Fld_17b, des.de("CRG"), "UN4");
        addFacetText(Fld_16, cty.de("ORG"), "X35");
        addFacetHistorize(Fcx_17c,
                          des.de("NAM"),
                          DHMMapManager.getModel(sad, "UN_CTY_TAB", 3 + lngPic),
                          "CTY_NAM" + lngPicStr);
        addFacetLabel(Lbl_18a, sad.ds("LBL").de("DPA"));
        addFacetText(Fld_18a, dpa.de("NAM"), "UX27");
        addFacetHistorize(Fcx_18b, dpa.de("CTY"), DHMMapManager.getModel(sad, "UN_CTY_TAB", 0), "CTY_CODNAM" + lngPicStr);
        addFacetCheckBox(Fld_19, tpt.de("CTF"));
        addFacetText(Fld_21a, brd.de("NAM"), "UX27");
        addFacetHistorize(Fcx_21b, brd.de("CTY"), DHMMapManager.getModel(sad, "UN_CTY_TAB", 0), "CTY_CODNAM" + lngPicStr);
        addFacetHistorize(Fcx_25, brd.de("COD"), DHMMapManager.getModel(sad, "UN_MOT_TAB", 0), "MOT_CODNAM" + lngPicStr);
        addFacetHistorize(Fcx_26, mot.de("INL"), DHMMapManager.getModel(sad, "UN_MOT_TAB", 0), "MOT_CODNAM" + lngPicStr);
        this.addFacetLabel(Lbl_27a, sad.ds("LBL").de("LOP"));
        addFacetHistorize(Fld_27a, lop.de("COD"), DHMMapManager.getModel(sad, "UN_LOC_TAB", 0), "LOC_CODNAM" + lngPicStr);
        addFacetHistorize(Fld_27b,
                          lop.de("NAM"),
                          DHMMapManager.getModel(sad, "UN_LOC_TAB", 3 + lngPic),
                          "LOC_NAM" + lngPicStr);        
        this.addFacetLabel(Lbl_29a, sad.ds("LBL").ds("CUO").de("BRD"));
        addFacetHistorize(Fcx_29a,
                          tpt.ds("CUO").de("COD"),
                          DHMMapManager.getModel(sad, "UN_CUO_TAB", 0),
                          "CUO_CODNAM" + lngPicStr);
        addFacetHistorize(Fcx_29b,
                          tpt.ds("CUO").de("NAM"),
                          DHMMapManager.getModel(sad, "UN_CUO_TAB", 3 + lngPic),
                          "CUO_NAM" + lngPicStr);  
        String restrictedCuo="SHD_COD [X17] * 75; SHD_NAM 300;";
        // The location of goods lookup is restricted by the customs office code element, the one
        // Fcx_Aa edits; its format string carries the language suffix.
        addFacetHistorizeRestricted(Fld_30, tpt.de("LOC"), DHMMapManager.getModel(sad, "UNA_SHD_TAB", 0), "SHD_CUOCODNAM" + lngPicStr,cuo.de("COD")); 
        addFacetHistorize(Fcx_20a,
                          tod.de("COD"),
                          DHMMapManager.getModel(sad, "UN_TOD_TAB", 0),
                          "TOD_CODNAM" + lngPicStr);
        addFacetText(Fld_20b, tod.de("PLC"), "X35");
        addFacetText(Fld_20c, tod.de("SIT"), "UN2");
        // Invoice currency, amount and exchange rate are read from VGS INV rather than from the
        // FIN segment used for banking and transaction data.
        DataSet inv = ds("VGS").ds("INV");
        addFacetHistorize(Fcx_22a,
                          inv.ds("CUR").de("COD"),
                          DHMMapManager.getModel(sad, "UN_CUR_TAB", 0),
                          "CUR_CODNAM" + lngPicStr);
        addFacetNumericPositive(Fld_22b, inv.ds("AMT").de("FCX"), "OthCurVal");
        addFacetNumericPositive(Fld_23, inv.ds("CUR").de("RAT"), "RAT");
        addFacetHistorize(Fld_24a, tra.de("NA1"), DHMMapManager.getModel(sad, "UN_TR1_TAB", 0), "TR1_CODNAM" + lngPicStr);
        // Same suffix rule as the office formats, applied to the second transaction-nature code:
        // suffix 4 and 5 list two or three description columns instead of one suffixed column.
        String restricted3 = "TR1_COD [N1] 15; TR2_COD [N1] * 15; TR2_DSC" + lngPicStr + " 300";
        if ("4".equals(lngPicStr))
            restricted3 = "TR1_COD [N1] 15; TR2_COD [N1] * 15; TR2_DSC 300; TR2_DSC2 300";
        if ("5".equals(lngPicStr))
            restricted3 = "TR1_COD [N1] 15; TR2_COD [N1] * 15; TR2_DSC 300; TR2_DSC2 300; TR2_DSC3 300";
        // When the UN_TR2_TAB model exists, the second nature code is restricted by NA1, the
        // element Fld_24a edits; otherwise it is bound as an unrestricted historized facet with
        // the same format.
        if (DHMMapManager.getModel(sad, "UN_TR2_TAB") != null) {
            addFacetHistorizeRestricted(Fld_24b,
                                        tra.de("NA2"),
                                        DHMMapManager.getModel(sad, "UN_TR2_TAB", 1),
                                        restricted3,
                                        tra.de("NA1"));
        } else
            addFacetHistorize(Fld_24b, tra.de("NA2"), DHMMapManager.getModel(sad, "UN_TR2_TAB", 1), restricted3);
        addFacetHistorize(Fcx_28b, bnk.de("COD"), DHMMapManager.getModel(sad, "UN_BNK_TAB", 0), "BNK_CODNAM" + lngPicStr);
        addFacetHistorize(Fcx_28d,
                          top.de("COD"),
                          DHMMapManager.getModel(sad, "UN_TOP_TAB", 0),
                          "TOP_CODNAM" + lngPicStr);
        addFacetHistorize(Fcx_28e,
                          top.de("NAM"),
                          DHMMapManager.getModel(sad, "UN_TOP_TAB", 3 + lngPic),
                          "TOP_NAM" + lngPicStr);
        // The bank name is a plain text facet rather than a lookup, and initRules disables it.
        addFacetText(Fcx_28f, bnk.de("NAM"), "X35");
        // Bank branch choices are restricted by the bank code element when UN_BRA_TAB exists, the
        // same fallback pattern as the nature code.
        if (DHMMapManager.getModel(sad, "UN_BRA_TAB") != null) {
            addFacetHistorizeRestricted(Fcx_28g,
                                        bnk.de("BRA"),
                                        DHMMapManager.getModel(sad, "UN_BRA_TAB", 1),
                                        "BRA_CODNAM" + lngPicStr,
                                        bnk.de("COD"));
        } else
            addFacetHistorize(Fcx_28g, bnk.de("BRA"), DHMMapManager.getModel(sad, "UN_BRA_TAB", 1), "BRA_CODNAM" + lngPicStr);
        addFacetText(Fld_28h, bnk.de("FRE"), "X35");

        // From here on the bindings target the attached item data set instead of the declaration;
        // typ is reassigned to point at the item's package type.
        DataSet pck = itm.ds("PCK"), tar = itm.ds("TAR"), hsc = tar.ds("HSC"), gds = itm.ds("GDS"), org = gds.ds("ORG"), wgt = itm.ds("VIT").ds("WGT"),
                prc = tar.ds("PRC"), lnk = itm.ds("LNK");
        typ = pck.ds("TYP");
        DataSet lic = itm.ds("LIC");
        addFacetNumericPositive(Fld_32, itm.de("RNK"), "Itm_Nbr");
        DataSet mrk = pck.ds("MRK");
        addFacetText(Ftx_31b1, mrk.de("MK1"), "X35");
        addFacetText(Ftx_31b2, mrk.de("MK2"), "X35");
        addFacetNumericPositive(Fld_31e, pck.de("NBR"), "Pack_Nbr");
        addFacetHistorize(Fcx_31f, typ.de("COD"), DHMMapManager.getModel(sad, "UN_PKG_TAB", 0), "PCK_CODNAM" + lngPicStr);
        addFacetHistorize(Fcx_31g,
                          typ.de("NAM"),
                          DHMMapManager.getModel(sad, "UN_PKG_TAB", 3 + lngPic),
                          "PCK_NAM" + lngPicStr);
        addFacetText(Fld_33a, hsc.de("NB1"), "HS_Code");
        addFacetText(Fld_33b, hsc.de("NB2"), "N3");
        addFacetText(Fld_33c, hsc.de("NB3"), "N4");
        addFacetText(Fld_33d, hsc.de("NB4"), "N4");
        addFacetText(Fld_33e, hsc.de("NB5"), "UX17");       
        addFacetHistorize(Fcx_34a, org.de("CTY"), DHMMapManager.getModel(sad, "UN_CTY_TAB", 0), "CTY_CODNAM" + lngPicStr);
        addFacetText(Fld_34b, org.de("CRG"), "UN2");
        addFacetNumericPositive(Fld_35, wgt.de("GRS"), "WGT");
        addFacetHistorize(Fcx_36, tar.de("PRF"), DHMMapManager.getModel(sad, "UN_PRF_TAB", 0), "PRF_CODNAM" + lngPicStr);
        // The procedure codes form a chain: the extended code is restricted by the declaration's
        // IDE TYP PRC, and the national code below is restricted by the extended code, each
        // falling back to an unrestricted facet when its model is missing.
        if (DHMMapManager.getModel(sad, "UN_CP4_TAB") != null) {
            addFacetHistorizeRestricted(Fcx_37a,
                                        prc.de("EXT"),
                                        DHMMapManager.getModel(sad, "UN_CP4_TAB", 0),
                                        "CP4_CODNAM" + lngPicStr,
                                        ds("IDE").ds("TYP").de("PRC"));
        } else
            addFacetHistorize(Fcx_37a, prc.de("EXT"), DHMMapManager.getModel(sad, "UN_CP4_TAB", 0), "CP4_CODNAM" + lngPicStr);
        if (DHMMapManager.getModel(sad, "UN_CP4_CP3") != null) {
            addFacetHistorizeRestricted(Fcx_37b,
                                        prc.de("NAT"),
                                        DHMMapManager.getModel(sad, "UN_CP4_CP3", 1),
                                        "CP4_CP3NAM",
                                        prc.de("EXT"));
        } else
            addFacetHistorize(Fcx_37b, prc.de("NAT"), DHMMapManager.getModel(sad, "UN_CP4_CP3", 1), "CP4_CP3NAM");
        addFacetNumericPositive(Fld_38, wgt.de("NET"), "NETMASS");
        addFacetHistorize(Fld_39, tar.de("QUO"), DHMMapManager.getModel(sad, "UN_QUO_TAB", 0), "QUO_CODNAM" + lngPicStr);
        DataSet ctn = gds.ds("CTN");
        addFacetText(Ftx_31c1, ctn.de("CT1"), "X17");
        addFacetText(Ftx_31c2, ctn.de("CT2"), "X17");
        addFacetText(Ftx_31c3, ctn.de("CT3"), "X17");
        addFacetText(Ftx_31c4, ctn.de("CT4"), "X17");        
        addFacetMemo(Ftx_31j, gds.de("DSC"), "X90*2*88");        
        addFacetText(Ftx_31k, gds.de("DS3"), "X50");                
        addFacetText(Fld_40, lnk.de("TPT"), "X40");        
        addFacetText(Fld_40s, lnk.de("SLN"), "X4");
        // Only the first supplementary-unit entry is shown here; KNumberedSubDataSet.at counts
        // from 1.
        KNumberedSubDataSet sds_sup = (KNumberedSubDataSet) tar.ds("SUP");
        DS_Sup sup = null;
        sup = (DS_Sup) sds_sup.at(1);
        addFacetHistorize(Fcx_41a, sup.de("COD"), DHMMapManager.getModel(sad, "UN_UOM_TAB", 0), "UOM_CODNAM" + lngPicStr);
        addFacetNumericPositive(Fld_41b, sup.de("QTY"), "SUP");
        this.addFacetLabel(Lbl_42, itm.ds("LBL").de("PRI"));
        addFacetNumericPositive(Fld_42, tar.de("PRI"), "NMU");
        this.addFacetLabel(Lbl_43c, itm.ds("LBL").de("VMC"));
        this.addFacetLabel(Lbl_43, itm.ds("LBL").de("VTM"));
        // The valuation method lookup uses a VAM_CODNAM format without the language suffix, unlike
        // most code lookups in this method.
        addFacetHistorize(Fld_43, tar.de("VTM"), DHMMapManager.getModel(sad, "UN_VAM_TAB", 0), "VAM_CODNAM");
        addFacetText(Fld_44b, lic.de("COD"), "UN17");
        DataSet amt = lic.ds("AMT");
        addFacetNumericPositive(Fld_44d, amt.de("VAL"), "NMU");
        addFacetNumericPositive(Fld_44f, amt.de("QTY"), "INT");
        addFacetText(Fld_44g, tar.de("VDT"), "X56");
        addFacetText(Fld_44i, tar.de("ATT"), "X56");
        DataSet prv = lnk.ds("PRV");
        addFacetText(Fld_44k, prv.de("DOC"), "X35");
        addFacetHistorize(Fld_44l, prv.de("WHS"), DHMMapManager.getModel(sad, "UN_WHS_TAB", 0), "WHS_CODNAM" + lngPicStr);
        DataSet txt = itm.ds("TXT");
        addFacetText(Ftx_44m, txt.de("FRE"), "X35");
        addFacetText(Fld_44n, txt.de("RSV"), "X20");
        addFacetText(Fld_44j, tar.de("AIC"), "UN3");
        addFacetNumericPositive(Fld_45, itm.ds("VIT").de("ADJ"), "ADJRAT");
        this.addFacetLabel(Lbl_45, itm.ds("LBL").de("ADJ"));
        addFacetNumericPositive(Fld_46, itm.ds("VIT").de("STV"), "NMU");
        // The VIN is bound to the declaration-level BLK segment, not to the item, although the
        // field sits among the item boxes; initRules hides it.
        addFacetText(Fld_vin, ds("BLK").de("VIN"), "UN11");         
        
        DataSet tax = itm.ds("TAX");
        KNumberedSubDataSet sds_tax = (KNumberedSubDataSet) tax.ds("LIN");
        DS_Tax lin = null;
        lin = (DS_Tax) sds_tax.at(1);
        addFacetText(Fld_47a1, lin.de("COD"), "UN3");
        addFacetNumericPositive(Fld_47b1, lin.de("BSE"), "NMU");
        addFacetNumericPositive(Fld_47c1, lin.de("RAT"), "TxnRat");
        addFacetNumericPositive(Fld_47d1, lin.de("AMT"), "NMU");
        addFacetText(Fld_47e1, lin.de("MOP"), "UN1");
        lin = (DS_Tax) sds_tax.at(2);
        addFacetText(Fld_47a2, lin.de("COD"), "UN3");
        addFacetNumericPositive(Fld_47b2, lin.de("BSE"), "NMU");
        addFacetNumericPositive(Fld_47c2, lin.de("RAT"), "TxnRat");
        addFacetNumericPositive(Fld_47d2, lin.de("AMT"), "NMU");
        addFacetText(Fld_47e2, lin.de("MOP"), "UN1");
        lin = (DS_Tax) sds_tax.at(3);
        addFacetText(Fld_47a3, lin.de("COD"), "UN3");
        addFacetNumericPositive(Fld_47b3, lin.de("BSE"), "NMU");
        addFacetNumericPositive(Fld_47c3, lin.de("RAT"), "TxnRat");
        addFacetNumericPositive(Fld_47d3, lin.de("AMT"), "NMU");
        addFacetText(Fld_47e3, lin.de("MOP"), "UN1");
        lin = (DS_Tax) sds_tax.at(4);
        addFacetText(Fld_47a4, lin.de("COD"), "UN3");
        addFacetNumericPositive(Fld_47b4, lin.de("BSE"), "NMU");
        addFacetNumericPositive(Fld_47c4, lin.de("RAT"), "TxnRat");
        addFacetNumericPositive(Fld_47d4, lin.de("AMT"), "NMU");
        addFacetText(Fld_47e4, lin.de("MOP"), "UN1");
        lin = (DS_Tax) sds_tax.at(5);
        addFacetText(Fld_47a5, lin.de("COD"), "UN3");
        addFacetNumericPositive(Fld_47b5, lin.de("BSE"), "NMU");
        addFacetNumericPositive(Fld_47c5, lin.de("RAT"), "TxnRat");
        addFacetNumericPositive(Fld_47d5, lin.de("AMT"), "NMU");
        addFacetText(Fld_47e5, lin.de("MOP"), "UN1");
        lin = (DS_Tax) sds_tax.at(6);
        addFacetText(Fld_47a6, lin.de("COD"), "UN3");
        addFacetNumericPositive(Fld_47b6, lin.de("BSE"), "NMU");        
        addFacetNumericPositive(Fld_47c6, lin.de("RAT"), "TxnRat");
        addFacetNumericPositive(Fld_47d6, lin.de("AMT"), "NMU");
        addFacetText(Fld_47e6, lin.de("MOP"), "UN1");
        lin = (DS_Tax) sds_tax.at(7);
        addFacetText(Fld_47a7, lin.de("COD"), "UN3");
        addFacetNumericPositive(Fld_47b7, lin.de("BSE"), "NMU");
        addFacetNumericPositive(Fld_47c7, lin.de("RAT"), "TxnRat");
        addFacetNumericPositive(Fld_47d7, lin.de("AMT"), "NMU");
        addFacetText(Fld_47e7, lin.de("MOP"), "UN1");
        lin = (DS_Tax) sds_tax.at(8);
        addFacetText(Fld_47a8, lin.de("COD"), "UN3");
        addFacetNumericPositive(Fld_47b8, lin.de("BSE"), "NMU");
        addFacetNumericPositive(Fld_47c8, lin.de("RAT"), "TxnRat");
        addFacetNumericPositive(Fld_47d8, lin.de("AMT"), "NMU");
        addFacetText(Fld_47e8, lin.de("MOP"), "UN1");
        // The item's total tax amount and its payment mode go to the fields on the Total row, next
        // to labTotal and the detail button.
        addFacetNumericPositive(Fld_47f, tax.de("AMT"), "NMU");
        addFacetText(Fld_47g, tax.de("MOP"), "UN1");
        DataSet whs = ds("WHS");

        // amt is reused for the declaration totals under FIN AMT: the manual tax amount, the fees
        // and the duties below.
        amt = fin.ds("AMT");
        DataSet ast = ide.ds("AST"), rcp = ide.ds("RCP"), gty = fin.ds("GTY");
        DataSet trs = ds("TRS"), rsp = trs.ds("RSP"), sgt = trs.ds("SGT");
        addFacetText(Fld_48, fin.de("ACC"), "AccHolCod");
        addFacetPassword(Fld_HolPin, fin.ds("PIN").de("TMP"), "X35");
        addFacetText(Fcx_Bc, fin.de("MPN"), "UN35");
        D_asysad doc = (D_asysad) getDocument();
        addFacetHistorize(Fcx_49a,
                          whs.de("COD"),
                          DHMMapManager.getModel(doc, "UN_WHS_TAB", 0),
                          "WHS_CODNAM" + lngPicStr);
        addFacetNumericPositive(Fld_49b, whs.de("TIM"), "INT");
        addFacetNumericPositive(Fld_Ba, amt.de("MNL"), "NMU");
        addFacetText(Fld_Be, ast.de("SER"), "UN1");
        addFacetText(Fld_Be2, ast.de("NBR"), "X11");
        // The post-entry number is read through the document root, IDE PST, and bound whether or
        // not PERefPrint placed its field.
        addFacetText(Fld_PstNum, sad.ds("IDE").ds("PST").de("NBR"), "N2");
        addFacetDate(Fld_Bg, ast.de("DAT"), "Date");
        addFacetText(Fld_Bi, rcp.de("SER"), "UN1");
        addFacetText(Fld_Bj, rcp.de("NBR"), "X11");
        addFacetDate(Fld_Bl, rcp.de("DAT"), "Date");
        addFacetNumericPositive(Fld_Bn, gty.de("AMT"), "NMU");
        addFacetDate(Fld_Bp, gty.de("DAT"), "Date");
        addFacetNumericPositive(Fld_Br, amt.de("FEE"), "NMU");
        addFacetNumericPositive(Fld_Bu, amt.de("DTY"), "NMU");
        // Both currency labels are bound to the same VGS DCU element, so they always match.
        addFacetLabel(Fld_Nat_Cur_Cod_1, sad.ds("VGS").de("DCU"));
        addFacetLabel(Fld_Nat_Cur_Cod_2, sad.ds("VGS").de("DCU"));
        addFacetText(Fld_Da, trs.de("CTL"), "UN11");        
        DataSet sls = trs.ds("SLS");
        addFacetText(Fld_Db, sls.de("NBR"), "N5");
        addFacetText(Fld_Dc, sls.de("IDE"), "UN17");
        addFacetDate(Fld_Dd, trs.de("LIM"), "Date");
        addFacetText(Fld_De, trs.de("COF"), "X35");
        addFacetDate(Fld_54b, pty.de("CDE"), "Date"); 
       
        addFacetText(Fld_54c, dec.de("REP"), "X35");
        addFacetTextHistory(Fld_50a, rsp.de("COD"), "UX17", "history_50a");
        addFacetMemo(Fld_50b, rsp.de("NAM"), "X105*3*35");
        addFacetText(Fld_50c, rsp.de("REP"), "UX35");
        addFacetText(Fld_50d, sgt.de("PLC"), "AN17");
        addFacetDate(Fld_50e, sgt.de("DAT"), "Date");
        addFacetText(Fld_52a, fin.ds("GTY").de("NAM"), "X17");
        // The office of destination fields use formats without the language suffix and the fixed
        // name argument 3, so they stay on the base columns whatever the language index.
        addFacetHistorize(Fld_53a,
                          trs.ds("DES").de("CUO"),
                          DHMMapManager.getModel(sad, "UN_CUO_TAB", 0),
                          "CUO_CODNAM");
        addFacetHistorize(Fld_53b,
                          trs.ds("DES").de("NAM"),
                          DHMMapManager.getModel(sad, "UN_CUO_TAB", 3),
                          "CUO_NAM");
        addFacetHistorize(Fld_53c,
                          trs.ds("DES").de("CTY"),
                          DHMMapManager.getModel(sad, "UN_CTY_TAB", 0),
                          "CTY_CODNAM");
    }
    
    /**
     * Reads ActiveSADStampDate as year, month and day separated by hyphens and returns one part: 1
     * gives the year, 2 the month shifted to Calendar's zero-based numbering, 3 the day, any other
     * value gives -1. A missing property, fewer than three parts or a non-integer part throws, and
     * initFacets catches that.
     */
    private int getActiveStampDate(int part){
        String activateStampDate = GlobalConfigUtilities.getProperty("Client.AW.asysad.ActiveSADStampDate");
        String[] actStmpDateString = activateStampDate.split("-");
        int actYear = Integer.parseInt(actStmpDateString[0]);
        int actMonth = Integer.parseInt(actStmpDateString[1]);
        int actDay = Integer.parseInt(actStmpDateString[2]);
        int actMonth2 = 0;
        int returner = -1;
        if(part==1){
            returner = actYear;
        } else if(part==2){
            // Maps months 1 to 12 onto 0 to 11, so month 3 returns 2, the value Calendar uses for
            // the third month; a month outside 1 to 12 leaves actMonth2 at 0.
            if(actMonth==1){
                actMonth2 = 0;
            } else if(actMonth==2){
                actMonth2 = 1;
            }else if(actMonth==3){
                actMonth2 = 2;
            }else if(actMonth==4){
                actMonth2 = 3;
            }else if(actMonth==5){
                actMonth2 = 4;
            }else if(actMonth==6){
                actMonth2 = 5;
            }else if(actMonth==7){
                actMonth2 = 6;
            }else if(actMonth==8){
                actMonth2 = 7;
            }else if(actMonth==9){
                actMonth2 = 8;
            }else if(actMonth==10){
                actMonth2 = 9;
            }else if(actMonth==11){
                actMonth2 = 10;
            }else if(actMonth==12){
                actMonth2 = 11;
            }
            returner = actMonth2;
        } else if(part==3){
            returner = actDay;
        }
        return returner;
    }

    /**
     * Sets the editable state and behaviour once the facets exist: it locks several fields,
     * registers two item rules, hides the VIN and container fields, adds a close-on-double-click
     * listener, restricts editing in the Control Results operation and prepares the assessment
     * status text.
     */
    public void initRules() {
        // Broker ID, office name, supplementary unit code, reference year, item number, bank name
        // and post-entry number are made read-only on this page.
        Fld_14c.setEnabled(false);
        DataSet itm = getAttachedDataSet();
        Fcx_Ab.setEnabled(false);
        Fcx_41a.setEnabled(false);
        Fld_7a.setEnabled(false);
        Fld_32.setEnabled(false);
        Fcx_28f.setEnabled(false);
        Fld_PstNum.setEnabled(false);
        // Changes to the commodity code NB1 run R_OpenTar and changes to the product
        // identification NB5 run R_OpenTsc; both rules receive the item data set and are
        // registered with 130.
        addRule(itm.ds("TAR").ds("HSC").de("NB1"), new R_OpenTar(itm), 130);
        addRule(itm.ds("TAR").ds("HSC").de("NB5"), new R_OpenTsc(itm), 130);
        setVisibleBlackBook(false); 
        
        // The four container number fields stay bound in initFacets but are hidden here, so their
        // data is kept without being shown.
        Ftx_31c1.setVisible(false);
        Ftx_31c2.setVisible(false);
        Ftx_31c3.setVisible(false);
        Ftx_31c4.setVisible(false);
        // A double-click anywhere on the panel fires a close event for the document, but only
        // while the started operation is View; single clicks and other operations do nothing.
        this.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent event) {
                if (event.getClickCount() == 2 && "View".equals(VP_Gsg.this.getDocument().getStartedOperation()))
                    VP_Gsg.this.getDocument().fire(new DoCloseEvent(VP_Gsg.this.getDocument()));
            }
        });
        D_asysad sad = (D_asysad) getDocument();
        // In the Control Results operation the whole document and the item are disabled, and the
        // SEC segment is enabled again afterwards.
        if (sad.getOperationClassName().equals("Control Results")) {
            sad.setEnabled(false);
            itm.setEnabled(false);
            sad.ds("SEC").setEnabled(true);
        }

        // The status text is only prepared when no operation has started. TBP drives it: blank
        // clears SIT; a leading minus, as in -120.00, gives a refund text; any other value, as in
        // 120.00, gives a payment text. Each non-blank case uses the past wording when the receipt
        // number is filled and the "to be" wording when it is empty.
        if (sad.getStartedOperation() == null) {
            if ("".equals(sad.ds("FIN").ds("AMT").de("TBP").getString("").trim())) {
                sad.ds("AST").de("SIT").setString("");
                // changeOriginalContent is called after each setString so that the text just set
                // is recorded as the original content of SIT.
                sad.ds("AST").de("SIT").changeOriginalContent();
            } else if (sad.ds("FIN").ds("AMT").de("TBP").getString("").trim().length() >= 1
                    && "-".equals(sad.ds("FIN").ds("AMT").de("TBP").getString("").substring(0, 1))) {
                if ("".equals(sad.ds("IDE").ds("RCP").de("NBR").getString("")))
                    sad.ds("AST").de("SIT").setString((String) lng("to be refunded:") + "  ");
                else
                    sad.ds("AST").de("SIT").setString((String) lng("refunded:") + "  ");
                sad.ds("AST").de("SIT").changeOriginalContent();
            } else {
                if ("".equals(sad.ds("IDE").ds("RCP").de("NBR").getString("")))
                    sad.ds("AST").de("SIT").setString((String) lng("to be paid:") + "  ");
                else
                    sad.ds("AST").de("SIT").setString((String) lng("paid:") + "  ");
                sad.ds("AST").de("SIT").changeOriginalContent();
            }
        }
    }

    /**
     * Rebuilds the translated visual controls by making the same call as the constructor.
     */
    public void intermediateReinit() {
        this.initVisualControlsI18n();
    }

    /**
     * Does nothing unless both the document and the visual document exist. It stores the new
     * language in vd.locale, drops every facet, re-defines the reference data rules for the
     * general segment and each item, then calls reinit; since initFacets prefers vd.locale, facets
     * bound afterwards use the new language's lookup columns.
     */
    @Override
    public void languageChanged(Locale l) {
        D_asysad doc = (D_asysad) getDocument();
        VD_asysad vd = (VD_asysad) this.getVisualDocument();
        if (vd != null && doc != null) {
            super.languageChanged(l);

            vd.locale = l.getLanguage();
            removeAllFacets();

            DC_asysad.define_ReferenceDataRulesGS(doc, vd, true);
            KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
            // Items are numbered from 1 to countDocuments. After the last item's rules are
            // defined, an event with code 17 is fired on that item's origin country element,
            // reached through its "normal" data set; with no items the loop body never runs and no
            // event is fired.
            for (int j = 1; j <= itm_sds.countDocuments(); j++) {
                DataSet itm = itm_sds.getDocument(j);
                DC_asysad.define_ReferenceDataRulesItem(doc, vd, itm, true);
                if (j == itm_sds.countDocuments())
                    itm.ds("normal")
                            .ds("GDS")
                            .ds("ORG")
                            .de("CTY")
                            .fire(new KernelEvent(itm.ds("normal").ds("GDS").ds("ORG").de("CTY"), 17));
            }
            // reinit comes last, after the locale has been stored and the rules defined again.
            reinit();
        }
    }

    /**
     * Shows or hides the VIN caption and field together; initRules calls it with false.
     */
    public void setVisibleBlackBook(boolean visible) {
        Lab_vin.setVisible(visible);
        Fld_vin.setVisible(visible);
    }

    /**
     * Returns 1 when the receipt serial RCP SER is non-empty and 0 otherwise; an absent value
     * counts as empty through the "" default.
     */
    public int getBackgroundIndex() {
        D_asysad doc = (D_asysad) getDocument();
        if (!doc.ds("IDE").ds("RCP").de("SER").getString("").equals(""))
            return 1;
        return 0;
    }

    /**
     * With flgMore true it shows the detail button and a count text such as "(12 taxes)", with the
     * word taxes translated; false hides both. nbr is only used in that text, and setting the
     * button visible twice has no further effect.
     */
    public void changeTotalLabel(boolean flgMore, int nbr) {
        if (flgMore) {
            taxDetailButton.setVisible(true);
            labTotal.setText("(" + nbr + " " + lng("taxes") + ")");
            labTotal.setVisible(true);
            taxDetailButton.setVisible(true);} 
        else {
            this.labTotal.setVisible(false);
            taxDetailButton.setVisible(false);
        }
    }
    
   /**
    * Resolves every caption, description and status word on this page through IntlObj against the
    * un.asybrk message key.
    */
   private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
   

}
