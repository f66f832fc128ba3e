/*
 * Sets translated labels on a document and its items according to the document's flow. For a "New"
 * operation it only fills the customs office name from the UN_CUO_TAB lookup and stops. Otherwise
 * it stores the current locale, then writes header and item labels for flow 0 or flow 1, calling
 * changeOriginalContent on each label section after writing. Other flow values leave the labels
 * unchanged.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;

public class R_DynamicLabels extends Rule {

    @Override
    public void apply(KernelEvent e) {
       D_asysad doc = (D_asysad)e.getSource();
       if (doc == null)return;

        if (doc.getOperationClassName().equals("New")) {
            // The office name is looked up by office code in UN_CUO_TAB through its CUO_COD and
            // CUO_NAM columns, and changeOriginalContent is then called on the office section.
            doc.ds("IDE").ds("CUO").de("NAM").setString(sadUtil.getName(doc, "UN_CUO_TAB", "CUO_COD", "CUO_NAM", doc.ds("IDE").ds("CUO").de("COD").getContentString()));
            doc.ds("IDE").ds("CUO").changeOriginalContent();
            return;
        }


        /*
         * Put current locale
         */
        doc.de("LNG").tryToSetContent(DesktopMain.currentLocale());

        // 0 selects the export labels and 1 the import labels.
        int typ = sadUtil.getSADFlow(doc);

        if (typ == 0) {
// Cas de l'export
            doc.ds("LBL").ds("FLT").de("FL1").setString(lng("10 Cty. first"));
            doc.ds("LBL").ds("FLT").de("FL2").setString(lng("dest."));

            doc.ds("LBL").de("DPA").setString(lng("18 Identity and nationality of means of transport at departure"));
            // The export branch blanks the value details label and the VTM, VMC and ADJ item
            // labels, which the import branch fills.
            doc.ds("LBL").de("VDT").setString("");
            doc.ds("LBL").de("LOP").setString(lng("27 Place of loading"));
            doc.ds("LBL").ds("CUO").de("BRD").setString(lng("29 Office of exit"));
            doc.ds("LBL").ds("CUO").de("CLR").setString(lng("A OFFICE OF DISPATCH/EXPORT"));
            doc.ds("LBL").changeOriginalContent();

            DataSet itm;
            KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");

            // Items are numbered from 1 to countDocuments, and each one gets the same labels.
            for (int j = 1; j <= itm_sds.countDocuments(); j++) {
                itm = itm_sds.getDocument(j);
                itm.ds("LBL").de("PRI").setString(lng("42 Item Price"));
                itm.ds("LBL").de("VTM").setString("");
                itm.ds("LBL").de("VMC").setString("");
                itm.ds("LBL").de("ADJ").setString("");
                itm.ds("LBL").changeOriginalContent();
            }

        } else if (typ == 1) {
// Cas de l'import
            doc.ds("LBL").ds("FLT").de("FL1").setString(lng("Cty.s last"));
            doc.ds("LBL").ds("FLT").de("FL2").setString(lng("con."));

            doc.ds("LBL").de("DPA").setString(lng("18 Identity and nationality of means of transport at arrival"));
            doc.ds("LBL").de("VDT").setString(lng("12 Value details"));
            doc.ds("LBL").de("LOP").setString(lng("27 Place of discharge"));
            doc.ds("LBL").ds("CUO").de("BRD").setString(lng("29 Office of entry"));
            doc.ds("LBL").ds("CUO").de("CLR").setString(lng("A OFFICE OF DESTINATION / DISPATCH"));
            doc.ds("LBL").changeOriginalContent();

            DataSet itm;
            KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");

            // Same item walk as for export, but with the import texts.
            for (int j = 1; j <= itm_sds.countDocuments(); j++) {
                itm = itm_sds.getDocument(j);
                itm.ds("LBL").de("PRI").setString(lng("42 Item Price"));
                itm.ds("LBL").de("VTM").setString(lng("43 V.M."));
                itm.ds("LBL").de("VMC").setString(lng("code."));
                itm.ds("LBL").de("ADJ").setString(lng("45 Adjustment"));
                itm.ds("LBL").changeOriginalContent();
            }

        }
    }

    //............................ TOOLS ...............................
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
