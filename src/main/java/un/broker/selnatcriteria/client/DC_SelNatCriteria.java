/*
 * Registers the national criteria rules on a D_SelNatCriteria document in two sets. The first
 * binds client checks to final-action, operation-done and verify events. The second also takes the
 * VD_SelNatCriteria view and adds rules for document init, page focus, verify and operation done.
 * R_ChkOpPermitted and R_ChkKeys appear under several events, each time as its own instance.
 */
package un.broker.selnatcriteria.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;

import un.broker.selnatcriteria.C_SelNatCriteria;
import un.broker.selnatcriteria.D_SelNatCriteria;
import un.broker.selnatcriteria.client.rules.R_ChkAuthorisedAdm;
import un.broker.selnatcriteria.client.rules.R_ChkCode;
import un.broker.selnatcriteria.client.rules.R_ChkKeys;
import un.broker.selnatcriteria.client.rules.R_ChkLanguage;
import un.broker.selnatcriteria.client.rules.R_ChkOpPermitted;
import un.broker.selnatcriteria.client.rules.R_DeleteConfirmation;
import un.broker.selnatcriteria.client.rules.R_DirectOperationDone;
import un.broker.selnatcriteria.client.rules.R_EndOfTransaction;
import un.broker.selnatcriteria.client.rules.VR_Done;

public class DC_SelNatCriteria extends ClientDocument implements C_SelNatCriteria {

	/**
	 * init client rules
	 */
	void initRules(D_SelNatCriteria doc) {
		// This rule and the next share FINAL_ACTION_REQUESTED, so a final action triggers both the
		// delete confirmation and the permission check.
		doc.addRule(new R_DeleteConfirmation(), KernelEventConstants.FINAL_ACTION_REQUESTED);
		doc.addRule(new R_ChkOpPermitted(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);
		doc.addRule(new R_DirectOperationDone(doc), KernelEventConstants.OPERATION_DONE);
		// R_ChkKeys runs on two events: here when COD is verified, and below for the whole
		// document. COD also gets R_ChkCode on the same DATA_VERIFY event.
		doc.de("COD").addRule(new R_ChkKeys(doc), KernelEventConstants.DATA_VERIFY);
		doc.addRule(new R_ChkKeys(doc), KernelEventConstants.DOCUMENT_VERIFY);
		// Code Validation
		doc.de("COD").addRule(new R_ChkCode(doc), KernelEventConstants.DATA_VERIFY);

	}

	/* *
	 * Init visual rules
	 */
	void initRules(D_SelNatCriteria doc, VD_SelNatCriteria vd) {
		doc.addRule(new R_ChkLanguage(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);
		// The permission check runs again on page focus and on document verify, in addition to the
		// final-action check registered in the client set.
		doc.addRule(new R_ChkOpPermitted(doc), KernelEventConstants.GUI_PAGE_GAIN_FOCUS);
		doc.addRule(new R_ChkOpPermitted(doc), KernelEventConstants.DOCUMENT_VERIFY);
		// Both rules listen to OPERATION_DONE, alongside R_DirectOperationDone from the client
		// set.
		doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);
		doc.addRule(new VR_Done(doc), KernelEventConstants.OPERATION_DONE);

		// Rule for check authorization
		doc.de("ADM").addRule(new R_ChkAuthorisedAdm(), KernelEventConstants.DATA_VERIFY);
	}
}
