/*
 * Wires the client rules of the goods ownership change document to its fields and events. The
 * two-argument initRules registers the language and company checks at GUI init, and re-runs the
 * company check whenever OWN.COD or NOW.COD changes. It also registers the item search on event
 * 2029 and the handlers for operation done and document verify. Each registration gets its own
 * R_ChkCmp instance. The one-argument overload registers nothing.
 */
package un.broker.whschgowner.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;

import un.broker.whschgowner.C_WhsChgOwner;
import un.broker.whschgowner.D_WhsChgOwner;
import un.broker.whschgowner.client.rules.R_ChkCmp;
import un.broker.whschgowner.client.rules.R_ChkLanguage;
import un.broker.whschgowner.client.rules.R_DocumentVerify;
import un.broker.whschgowner.client.rules.R_GetItems;
import un.broker.whschgowner.client.rules.R_OperationDone;

public class DC_WhsChgOwner extends ClientDocument implements C_WhsChgOwner {

	void initRules(D_WhsChgOwner doc) {
	}

	void initRules(D_WhsChgOwner doc, VD_WhsChgOwner vd) {
		doc.addRule(new R_ChkLanguage(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);
		doc.ds("OWN").de("COD").addRule(new R_ChkCmp(doc),
				KernelEventConstants.DATA_CHANGED);
		
		doc.ds("NOW").de("COD").addRule(new R_ChkCmp(doc),
				KernelEventConstants.DATA_CHANGED);
		
		doc.addRule(new R_ChkCmp(doc), KernelEventConstants.GUI_DOCUMENT_INIT);
		// 2029: warehouse search event fired by the search button
		doc.addRule(new R_GetItems(vd, doc), 2029);
		doc.addRule(new R_OperationDone(doc), KernelEventConstants.OPERATION_DONE);

		doc.addRule(new R_DocumentVerify(doc), KernelEventConstants.DOCUMENT_VERIFY);
	}
}
