/*
 * Attaches the client rules of the delay-extension document, each tied to a kernel event. The
 * overload without a visual document registers nothing. The one taking VD_WhsExtDly hands it to
 * R_ChkLanguage and R_GetItems.
 */
package un.broker.whsextdly.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;

import un.broker.whsextdly.C_WhsExtDly;
import un.broker.whsextdly.D_WhsExtDly;
import un.broker.whsextdly.client.rules.R_ChkCmp;
import un.broker.whsextdly.client.rules.R_ChkLanguage;
import un.broker.whsextdly.client.rules.R_DocumentVerify;
import un.broker.whsextdly.client.rules.R_GetItems;
import un.broker.whsextdly.client.rules.R_OperationDone;

public class DC_WhsExtDly extends ClientDocument implements C_WhsExtDly {

    void initRules(D_WhsExtDly doc) {
        
    }

    void initRules(D_WhsExtDly doc, VD_WhsExtDly vd) {
        doc.addRule(new R_ChkLanguage(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);
        // Two separate R_ChkCmp instances are used: this one reruns on every change to OWN/COD,
        // and the next one runs once when the screen opens.
        doc.ds("OWN").de("COD").addRule(new R_ChkCmp(doc), KernelEventConstants.DATA_CHANGED);
        doc.addRule(new R_ChkCmp(doc), KernelEventConstants.GUI_DOCUMENT_INIT);
        // 2029 is the same event code the Search button in VP_WhsExtDly fires, so R_GetItems runs
        // on each search.
        doc.addRule(new R_GetItems(vd, doc), 2029);
        doc.addRule(new R_OperationDone(doc), KernelEventConstants.OPERATION_DONE);
        doc.addRule(new R_DocumentVerify(doc), KernelEventConstants.DOCUMENT_VERIFY);
    }

}
