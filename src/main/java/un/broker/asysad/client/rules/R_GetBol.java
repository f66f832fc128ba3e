package un.broker.asysad.client.rules;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KLookupModel;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.ht.DefaultHistorizeModel;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KComboBox;
import un.adtcommons.client.swing.models.ComboBoxTableViewModelFactory;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.kernel.util.AWUtil;

/**
 * Takes the data of the item's bill of lading (4124): the manifest (IDE.MAN)
 * and the transport document of item 1 (LNK.TPT) are looked up (middle event
 * 3099, as R_ViewBol does) and the B/L's packages (number, kind), gross
 * weight, marks and goods fill item 1, its vessel the means of transport.
 * Also the combo box helper of the reference-table lookups used by other
 * rules (the same as the private helpers of R_ExecSuspProc and
 * R_ExportRelease).
 */
public class R_GetBol extends Rule {

    private final D_asysad doc;
    private final VD_asysad vd;

    public R_GetBol(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    private static String lng(String s) { return IntlObj.createMessage("un.asybrk", s); }

    public void apply(KernelEvent e) {
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        DataSet criteria = AWUtil.decodeManifest(doc.ds("IDE").de("MAN").getString("").trim(), doc.ds("IDE").ds("CUO").de("COD").getString(""));
        // Only item 1's transport document is used to find the B/L.
        String ref = items.countDocuments() == 0 ? "" : items.getDocument(1).ds("LNK").de("TPT").getString("").trim();
        // A null from decodeManifest means the manifest reference could not be read.
        if (criteria == null || ref.isEmpty()) {
            DesktopMain.showError(lng("Invalid manifest reference"));
            return;
        }
        criteria.ds("IDE").add("REF").tryToSetContent(ref);
        TransactionEvent te = doc.applyMiddleEvent(3099, criteria);
        DataSet res = te.getResult();
        DocumentRead_Item item = res == null ? null : (DocumentRead_Item) res.getContent();
        // No answer, not found and no data all give the same message.
        if (item == null || item.getType() == DocumentRead_Item.NOT_FOUND || item.getDataSet() == null) {
            DesktopMain.showError(lng("Cannot find the B/L"));
            return;
        }
        DataSet bl = item.getDataSet();
        // Item 1 exists here: an empty item list left ref empty and returned above.
        DataSet itm = items.getDocument(1);
        copy(bl, "BOL.PKG.NBR", itm.ds("PCK").de("NBR"));
        copy(bl, "BOL.PKG.COD", itm.ds("PCK").ds("TYP").de("COD"));
        copy(bl, "BOL.GRO", itm.ds("VIT").ds("WGT").de("GRS"));
        copy(bl, "BOL.MRK.M01", itm.ds("PCK").ds("MRK").de("MK1"));
        copy(bl, "BOL.DSC.G01", itm.ds("GDS").de("DSC"));
        copy(bl, "GEN.TRP.NAM", doc.ds("TPT").ds("MOT").ds("DPA").de("NAM"));
        copy(bl, "GEN.TRP.NAT.COD", doc.ds("TPT").ds("MOT").ds("DPA").de("CTY"));
    }

    private static void copy(DataSet from, String path, DataField to) {
        DataField f = from.findDataField(path);
        // Missing or empty B/L values never overwrite what the item already has.
        if (f != null && to != null && !f.isEmpty()) to.tryToSetContent(f.getContent());
    }

    /** The codes of a reference table in a combo box (code and name columns when the lookup has both). */
    public static void setComboBoxModel(KComboBox box, DataField field, DefaultHistorizeModel model, KLookupModel lookup, int length) {
        if (model == null) {
            Object v = field == null ? null : field.getContent();
            // Without a model the box holds one entry: the field's value, or "n/a" when it has
            // none.
            box.setModel(new DefaultComboBoxModel(new String[] {v != null ? v.toString() : lng("n/a")}));
            return;
        }
        ComboBoxModel view = ComboBoxTableViewModelFactory.getViewModel(model, lookup);
        box.setModel(view);
        // The table popup is only used when the lookup has more than one column. Each column gets
        // its width as both its minimum and maximum.
        if (lookup.size() > 1) {
            box.setPreferredPopupSize(new Dimension(lookup.getWidth(), 100));
            for (int i = 0; i < lookup.size(); i++) box.setRangeAt(i, lookup.getColWidth(i), lookup.getColWidth(i));
            box.setTableViewInPopup(true);
        }
    }
}
