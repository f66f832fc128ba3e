/*
 * For declarations whose flow is not 1 and when Client.AW.DecStd.PHYTO is Y, requires at least one
 * attached document on any item to carry the code held in attDocCer; otherwise an error is set on
 * the template attached-document code field.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_CheckPhytoLink extends Rule implements C_asysad {
    D_asysad doc;

    public R_CheckPhytoLink(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        // get from global config
        String phyto = GlobalConfigUtilities.getProperty("Client.AW.DecStd.PHYTO");

        // checked only for flows other than 1 when the option is enabled
        if (sadUtil.getSADFlow(doc) == 1 || !"Y".equals(phyto))
            return;

        KNumberedSubDataSet sds_itm = (KNumberedSubDataSet) doc.ds("ITM");
        KNumberedSubDocument itm = null;

        // Both loops share found: the inner break leaves the item's documents, and the outer test
        // then stops the item scan at the first match.
        boolean found = false;
        String attDocCer = "U002";

        // looping for items
        for (int i = 1; i <= sds_itm.countDocuments(); i++) {
            itm = sds_itm.at(i);

            // item attached document details
            KNumberedSubDataSet atd_sds = (KNumberedSubDataSet) itm.ds("ATD").ds("DOC");
            for (int j = 1; j <= atd_sds.countDocuments(); j++) {
                KNumberedSubDocument att = atd_sds.getDocument(j);
                // The code is trimmed before comparison, so padded values still match.
                if (attDocCer.equals(att.de("COD").getString("").trim())) {
                    found = true;
                    break;
                }
            }
            if (found)
                break;
        }

        // With no items at all, or no item carrying the code, the error is raised with
        // DOCUMENT_VERIFY.
        if (!found)
            setError(doc.ds("TEM").ds("ATD").de("COD"), lng("Please put the phyto-sanitary certificate attached document code"),
                    KernelEventConstants.DOCUMENT_VERIFY);

    }

    public static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
