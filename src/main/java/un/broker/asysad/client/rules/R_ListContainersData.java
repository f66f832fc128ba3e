/*
 * Copies the details of the container picked in the identifier combo box into the template
 * container on the container page. For each item whose rank matches the template's item number, it
 * repeats the manifest lookup that filled the combo. It then finds the container whose identifier
 * equals the chosen entry. That container's type, fullness and weight are copied, plus package
 * count, package type, goods description and gross weight from the item. When the combo has no
 * selection but a typed identifier IDT1 exists, the details come from the declaration's own
 * container list instead. The rule does nothing unless the selected page is the container page.
 */
package un.broker.asysad.client.rules;

import java.util.Enumeration;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.asysad.DS_Ctn;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Ctn;
import un.kernel.util.AWUtil;

public class R_ListContainersData
        extends Rule {
    private transient VD_asysad vd;
    private transient D_asysad doc = null;

    public R_ListContainersData(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        int c;
        String RnkArt;

        if (vd.getSelectedForm().getSelectedPage() instanceof VP_Ctn) {
            VP_Ctn vp = (VP_Ctn) vd.getSelectedForm().getSelectedPage();
            // A combo selection means the identifiers came from the server lookup, so the details
            // are fetched the same way.
            if (vp.getFld_CtnIdt2().getSelectedItem() != null) {
                KNumberedSubDataSet itm = (KNumberedSubDataSet) doc.ds("ITM");

                // Items are numbered from 1 to countDocuments inclusive.
                for (c = 1; c <= itm.countDocuments(); c++) {
                    DataSet itm1_ = itm.getDocument(c);

                    RnkArt = itm1_.ds("keys").de("RNK").getString("");

                    if (RnkArt.equals(doc.ds("TEM").ds("CTN").de("ITN").getString(""))) {
                        DataSet criteria = AWUtil.decodeManifest(doc.ds("IDE").de("MAN").getString(
                            "").trim(),
                            doc.ds("IDE").ds("CUO").de("COD").getString(""));

                        // The event is consumed so that later rules skip it.
                        if (criteria == null || criteria.ds("IDE") == null) {
                            lng("Invalid manifest reference");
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

                            int m = 0;

                            DocumentRead_Item item = (DocumentRead_Item) manifestKeys.getContent();
                            // A missing document or a type 3 reply ends the rule with the template
                            // unchanged.
                            if (item == null || item.getType() == 3)
                                return;

                            SubDataSet ctn_from_bl = (SubDataSet) item.getDataSet().ds(
                                "CTN");

                            Enumeration enume = ctn_from_bl.getAllElements();
                            while (enume.hasMoreElements()) {
                                DataSet bol_ctn__ = (DataSet) enume.nextElement();
                                SubDataSet bol_ctn_ = (SubDataSet) bol_ctn__.ds("normal").ds(
                                    "CTN");

                                DataSet bol_ctn = (DataSet) bol_ctn_.getAllAt(0);

                                // Empty identifiers never match; the selected entry is compared
                                // through its toString text.
                                if (!bol_ctn.ds("normal").de("IDT").getString(
                                    "").equals("") &&
                                    vp.getFld_CtnIdt2().getSelectedItem() != null
                                        &&
                                        bol_ctn.ds("normal").de("IDT").getContentString().equals(
                                        vp.getFld_CtnIdt2().
                                        getSelectedItem().toString())) {
                                    doc.ds("TEM").ds("CTN").de("TYP").tryToSetContent(bol_ctn.
                                        ds("normal").de("TYP").getContentString());

                                    doc.ds("TEM").ds("CTN").de("FUL").tryToSetContent(bol_ctn.
                                        ds("normal").de("FUL").getContentString());

                                    // The container's EWG value is stored unconverted as the
                                    // template weight WTC.
                                    doc.ds("TEM").ds("CTN").de("WTC").tryToSetContent(bol_ctn.
                                        ds("normal").de("EWG").getContent());

                                    KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)
                                                                  doc.ds("ITM");
                                    // The item is picked using the template's item number as an
                                    // index, the same number its rank text was matched against
                                    // above.
                                    KNumberedSubDocument sub_Itm = itm_sds.at(doc.ds(
                                        "TEM").ds("CTN").de("ITN").getInt());

                                    DataSet itm_doc = sub_Itm.ds("normal");

                                    doc.ds("TEM").ds("CTN").ds("PKG").
                                            de("NBR").tryToSetContent(itm_doc.ds("PCK").
                                                                      de("NBR").getContent());

                                    doc.ds("TEM").ds("CTN").ds("PKG").
                                            de("TYP").tryToSetContent(itm_doc.ds(
                                        "PCK").ds("TYP").de("COD").getContentString());

                                    doc.ds("TEM").ds("CTN").
                                            de("GDS").tryToSetContent(itm_doc.ds("GDS").
                                                                      de("DS3").getContentString());

                                    doc.ds("TEM").ds("CTN").ds("PKG").
                                            de("WGT").tryToSetContent(itm_doc.ds("VIT").ds(
                                        "WGT").de("GRS").getContent());
                                    // Returns after the first matching container, so later
                                    // containers with the same identifier are ignored.
                                    return;
                                }
                            }
                        }

                    }
                }
            }

            // Also reached when no container matched, but it acts only if the combo has no
            // selection and IDT1 is set.
            if (vp.getFld_CtnIdt2().getSelectedItem() == null &&
                    !doc.ds("TEM").ds("CTN").de("IDT1").getString("").equals("")) {
                SubDataSet sds_ctn = (SubDataSet) doc.ds("CTN");
                findCtnInList(sds_ctn, (DataSet) doc.ds("TEM").ds("CTN"));
            }
        }
    }

    /**
     * Scans the declaration's containers in enumeration order and copies type, fullness and weight
     * from the first one whose IDT content equals the template's IDT1; with no match the template
     * is left unchanged.
     */
    private void findCtnInList(SubDataSet sds_ctn, DataSet tmp_ctn) {
        Enumeration enume = sds_ctn.getAllElements();
        while (enume.hasMoreElements()) {
            DataSet bol_ctn = (DataSet) enume.nextElement();
            DataSet ctn = ((DS_Ctn) bol_ctn).ds("normal");

            if (tmp_ctn.de("IDT1").getContent().equals(ctn.de("IDT").getContent())) {
                tmp_ctn.de("TYP").tryToSetContent(ctn.de("TYP").getContent());
                tmp_ctn.de("FUL").tryToSetContent(ctn.de("FUL").getContent());

                // The weight text is parsed into a Double, e.g. "12.5" becomes 12.5; text that is
                // not a number makes new Double throw NumberFormatException.
                tmp_ctn.de("WTC").tryToSetContent(
                    new Double(ctn.de("WTC").getString("0")));
                break;
            }
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);

    }

}
