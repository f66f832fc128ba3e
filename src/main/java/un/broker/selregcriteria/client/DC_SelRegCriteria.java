/*
 * Registers the selectivity regional criteria rules on the document and its elements, each tied to
 * a kernel event. The one-argument initRules adds rules that need only the document: delete
 * confirmation and operation permission on the final action, key and code checks, and a completion
 * message when an operation is done. The overload adds rules that also need the visual document or
 * GUI events, such as setting the language and ending the transaction.
 */
package un.broker.selregcriteria.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;

import un.broker.selregcriteria.C_SelRegCriteria;
import un.broker.selregcriteria.D_SelRegCriteria;
import un.broker.selregcriteria.client.rules.R_ChkAuthorisedAdm;
import un.broker.selregcriteria.client.rules.R_ChkCode;
import un.broker.selregcriteria.client.rules.R_ChkKeys;
import un.broker.selregcriteria.client.rules.R_ChkLanguage;
import un.broker.selregcriteria.client.rules.R_ChkOpPermitted;
import un.broker.selregcriteria.client.rules.R_DeleteConfirmation;
import un.broker.selregcriteria.client.rules.R_DirectOperationDone;
import un.broker.selregcriteria.client.rules.R_EndOfTransaction;
import un.broker.selregcriteria.client.rules.VR_Done;

/**
 * Document class for rules.
 */

public class DC_SelRegCriteria extends ClientDocument implements C_SelRegCriteria {

    void initRules(D_SelRegCriteria doc) {
    	doc.addRule(new R_DeleteConfirmation(),KernelEventConstants.FINAL_ACTION_REQUESTED);    	
    	doc.addRule(new R_ChkOpPermitted(doc),KernelEventConstants.FINAL_ACTION_REQUESTED);
    	// The key check is registered twice, on the COD element's data verification and on the
    	// whole document's verification, so duplicate codes are reported both when the field is
    	// edited and when the document is verified.
    	doc.de("COD").addRule(new R_ChkKeys(doc),KernelEventConstants.DATA_VERIFY);
        doc.addRule(new R_ChkKeys(doc),KernelEventConstants.DOCUMENT_VERIFY);
        doc.addRule(new R_DirectOperationDone(doc), KernelEventConstants.OPERATION_DONE);        	
        doc.de("COD").addRule(new R_ChkCode(doc),KernelEventConstants.DATA_VERIFY);
    }
    void initRules(D_SelRegCriteria doc,VD_SelRegCriteria vd) {
        doc.addRule(new R_ChkLanguage(vd,doc),KernelEventConstants.GUI_DOCUMENT_INIT);
        doc.addRule(new R_ChkOpPermitted(doc),KernelEventConstants.GUI_PAGE_GAIN_FOCUS);
        doc.addRule(new R_ChkOpPermitted(doc),KernelEventConstants.DOCUMENT_VERIFY);
        doc.addRule(new R_EndOfTransaction(vd),KernelEventConstants.OPERATION_DONE);
        doc.addRule(new VR_Done(doc),KernelEventConstants.OPERATION_DONE);

        // Whether the administration is authorised is checked only when the ADM element's data is
        // verified.
        doc.de("ADM").addRule(new R_ChkAuthorisedAdm(),KernelEventConstants.DATA_VERIFY);
    }
}
