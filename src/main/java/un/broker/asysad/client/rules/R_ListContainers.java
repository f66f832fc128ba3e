/*
 * Fills the container-identifier choice on the container page when the item number field changes.
 * It finds the item whose rank equals the template container's item number and decodes the
 * declaration's manifest reference with the office code. It adds the item's transport document
 * reference and asks the server for that document. The identifiers of that document's containers
 * become the entries of a combo box that replaces the plain identifier field. When nothing is
 * found the plain field returns and the template container's fields are cleared. The rule does
 * nothing unless the selected page is the container page.
 */
package un.broker.asysad.client.rules;

import java.util.Enumeration;
import java.util.HashMap;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KComboBox;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Ctn;
import un.kernel.util.AWUtil;

public class R_ListContainers
        extends Rule {
    private transient VD_asysad vd;
    private transient D_asysad doc = null;

    public R_ListContainers(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        if (vd.getSelectedForm().getSelectedPage() instanceof VP_Ctn) {
            VP_Ctn vp = (VP_Ctn) vd.getSelectedForm().getSelectedPage();

            KNumberedSubDataSet itm = (KNumberedSubDataSet) doc.ds("ITM");

            DataField d = (DataField) e.getDataField();

            // Without an original content oldValue stays -1, so the early return below cannot fire
            // and the lookup runs.
            int oldValue = -1;
            if (d.getOriginalContent() != null)
                oldValue = ((Integer) d.getOriginalContent()).intValue();

            int newValue = (int) d.getInt(-1);

            // Skips the work when the item number is unchanged, e.g. original 3 and current 3.
            if (oldValue != -1 && newValue != -1 && oldValue == newValue)
                return;

            int c;
            String RnkArt;
            c = d.getInt(0);

            // Item numbers are 1-based: 0 (an empty field) or a number above the item count, e.g.
            // 5 with 4 items, stops the rule.
            if (c == 0 || c > itm.countDocuments())
                return;

            DataSet itm1_ = itm.getDocument(c);

            RnkArt = itm1_.ds("keys").de("RNK").getString("");

            // Only an item whose rank text equals the template's item number text gets the server
            // lookup; any other item falls to the plain field.
            if (RnkArt.equals(doc.ds("TEM").ds("CTN").de("ITN").getString(""))) {
                DataSet criteria = AWUtil.decodeManifest(doc.ds("IDE").de("MAN").getString(
                    "").trim(),
                    doc.ds("IDE").ds("CUO").de("COD").getString(""));

                // In update mode the template values are kept; the event is consumed so later
                // rules do not act on it.
                if (criteria == null || criteria.ds("IDE") == null) {
                    lng("Invalid manifest reference");
                    vp.getFld_CtnIdt2().setVisible(false);
                    vp.getFld_CtnIdt().setVisible(true);
                    vp.getFld_CtnIdt2().removeAllItems();

                    if (!vp.getUpdateMode()) {
                        doc.ds("TEM").ds("CTN").de("IDT").tryToSetContentNull();
                        doc.ds("TEM").ds("CTN").de("TYP").tryToSetContentNull();
                        doc.ds("TEM").ds("CTN").de("FUL").tryToSetContentNull();
                        doc.ds("TEM").ds("CTN").de("WTC").tryToSetContentNull();
                    }
                    e.consume();
                    return;
                }

                String reference = itm1_.ds("normal").ds("LNK").de("TPT").getString(
                    "").trim();

                criteria.ds("IDE").add("REF").tryToSetContent(reference);

                // ask the server for the transport document referenced by the item
                TransactionEvent te = doc.applyMiddleEvent(3099, criteria);
                DataSet manifestKeys = te.getResult();

                if (manifestKeys != null) {
                    // Combo and template fields are cleared before the reply is examined, so a
                    // null item or a type 3 reply below leaves them empty with the visibility
                    // unchanged.
                    vp.getFld_CtnIdt2().removeAllItems();
                    doc.ds("TEM").ds("CTN").de("IDT").tryToSetContentNull();
                    doc.ds("TEM").ds("CTN").de("TYP").tryToSetContentNull();
                    doc.ds("TEM").ds("CTN").de("FUL").tryToSetContentNull();
                    doc.ds("TEM").ds("CTN").de("WTC").tryToSetContentNull();

                    HashMap mapCont = new HashMap();
                    int m = 0;

                    DocumentRead_Item item = (DocumentRead_Item) manifestKeys.getContent();
                    // A type 3 reply is treated like a missing document.
                    if (item == null || item.getType() == 3)
                        return;

                    SubDataSet ctn_from_bl = (SubDataSet) item.getDataSet().ds("CTN");

                    Enumeration enume = ctn_from_bl.getAllElements();
                    while (enume.hasMoreElements()) {
                        DataSet bol_ctn__ = (DataSet) enume.nextElement();
                        SubDataSet bol_ctn_ = (SubDataSet) bol_ctn__.ds("normal").ds(
                            "CTN");

                        // Only the first entry of each container's inner CTN list supplies an
                        // identifier.
                        DataSet bol_ctn = (DataSet) bol_ctn_.getAllAt(0);

                        // Keys run 0, 1, 2 in enumeration order, which the loop below relies on to
                        // insert the identifiers in that order.
                        mapCont.put(m++, bol_ctn.ds("normal").de("IDT").getContentString());
                    }

                    // An empty container list falls back to the plain identifier field.
                    if (mapCont.size() != 0) {
                        int s;

                        KComboBox comb = vp.getFld_CtnIdt2();
                        for (s = 0; s < mapCont.size(); s++) {
                            comb.insertItemAt((String) mapCont.get(s), s);
                        }
                        vp.getFld_CtnIdt2().setVisible(true);
                        vp.getFld_CtnIdt().setVisible(false);
                    } else {
                        vp.getFld_CtnIdt2().setVisible(false);
                        vp.getFld_CtnIdt().setVisible(true);
                        vp.getFld_CtnIdt2().removeAllItems();
                    }
                } else {
                    // No reply from the server: back to the plain field with the template
                    // container cleared.
                    vp.getFld_CtnIdt2().setVisible(false);
                    vp.getFld_CtnIdt().setVisible(true);
                    vp.getFld_CtnIdt2().removeAllItems();
                    doc.ds("TEM").ds("CTN").de("IDT").tryToSetContentNull();
                    doc.ds("TEM").ds("CTN").de("TYP").tryToSetContentNull();
                    doc.ds("TEM").ds("CTN").de("FUL").tryToSetContentNull();
                    doc.ds("TEM").ds("CTN").de("WTC").tryToSetContentNull();
                }

            }

            else {
                // Here the identifier IDT is kept and only type, fullness and weight are cleared.
                vp.getFld_CtnIdt2().setVisible(false);
                vp.getFld_CtnIdt().setVisible(true);
                vp.getFld_CtnIdt2().removeAllItems();
                doc.ds("TEM").ds("CTN").de("TYP").tryToSetContentNull();
                doc.ds("TEM").ds("CTN").de("FUL").tryToSetContentNull();
                doc.ds("TEM").ds("CTN").de("WTC").tryToSetContentNull();
            }
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }

}
