package un.broker.selmanlists.client;

import so.kernel.client.ClientDocument;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.client.rules.KR_EndOfTransaction;

import un.broker.selmanlists.C_SelManLists;
import un.broker.selmanlists.D_SelManLists;
import un.broker.selmanlists.client.rules.R_Itm_New;
import un.broker.selmanlists.client.rules.R_ManageVisualEvents;

/**
 * Document client for document D_SelManLists.
 */
public class DC_SelManLists extends ClientDocument implements C_SelManLists {

	/**
	 * Init visual rules
	 */
	void initRules(D_SelManLists doc, VD_SelManLists vd) {
		// new item (the document adds it on 1028)
		doc.addRule(new R_Itm_New(vd), 1027);
		// no new item from the general form
		doc.addRule(R_ManageVisualEvents.sharedInstance(), KernelEventConstants.GUI_FORM_GAIN_FOCUS);
		// Store (New, Modify) is done: the document closes
		doc.addRule(new KR_EndOfTransaction(KEndOfTransactionDialog.EXIT), KernelEventConstants.OPERATION_DONE);
	}
}
