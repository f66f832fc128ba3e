/*
 * Registers the client-side rules of the selectivity local criteria document. The first initRules
 * overload adds rules that need only the document: delete confirmation and an operation check on
 * final action, a handler on operation done, and a COD check on data verify. The second adds rules
 * tied to the view: language at GUI init, the office name lookup, more operation checks,
 * end-of-transaction handling and the administration check.
 */
package un.broker.selloccriteria.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

import un.broker.selloccriteria.C_SelLocCriteria;
import un.broker.selloccriteria.D_SelLocCriteria;
import un.broker.selloccriteria.client.rules.R_ChkAuthorisedAdm;
import un.broker.selloccriteria.client.rules.R_ChkCode;
import un.broker.selloccriteria.client.rules.R_ChkLanguage;
import un.broker.selloccriteria.client.rules.R_ChkOpPermitted;
import un.broker.selloccriteria.client.rules.R_DeleteConfirmation;
import un.broker.selloccriteria.client.rules.R_DirectOperationDone;
import un.broker.selloccriteria.client.rules.R_EndOfTransaction;
import un.broker.selloccriteria.client.rules.VR_Done;
import un.kernel.core.rules.KR_HTConnectorFactory;

public class DC_SelLocCriteria extends ClientDocument implements C_SelLocCriteria {

	void initRules(D_SelLocCriteria doc) {
		doc.addRule(new R_DeleteConfirmation(), KernelEventConstants.FINAL_ACTION_REQUESTED);
		doc.addRule(new R_ChkOpPermitted(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);
		doc.addRule(new R_DirectOperationDone(doc), KernelEventConstants.OPERATION_DONE);

		doc.de("COD").addRule(new R_ChkCode(doc), KernelEventConstants.DATA_VERIFY);
	}

	void initRules(D_SelLocCriteria doc, VD_SelLocCriteria vd) {
		doc.addRule(new R_ChkLanguage(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);
		
		// Fill in the office name from the office code
		Rule ruleTarget = KR_HTConnectorFactory.getHTConnectorRule(doc, "UN_CUO_TAB", 0, "CUO_COD", doc.ds("CUO").de("NAM"), "CUO_NAM");
		// The connector is triggered by verification of CUO.COD, not of the name field.
		doc.ds("CUO").de("COD").addRule(ruleTarget, KernelEventConstants.DATA_VERIFY);
		// R_ChkOpPermitted is registered again here, as separate instances, for page focus and
		// document verify, on top of the final-action check in the other overload.
		doc.addRule(new R_ChkOpPermitted(doc), KernelEventConstants.GUI_PAGE_GAIN_FOCUS);
		doc.addRule(new R_ChkOpPermitted(doc), KernelEventConstants.DOCUMENT_VERIFY);

		doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);
		doc.addRule(new VR_Done(doc), KernelEventConstants.OPERATION_DONE);
		// Check that administration is authorised for this user
		doc.de("ADM").addRule(new R_ChkAuthorisedAdm(), KernelEventConstants.DATA_VERIFY);
	}
}
