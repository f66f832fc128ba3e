/*
 * Attaches the client rules of the selectivity parameters in two steps. initRules(doc) holds the
 * checks that need no window: R_ChkKeys on the office code, the export flag, the import flag and
 * the whole document, plus R_ChkUsrAccessRights on the office code. initRules(doc, vd) holds the
 * visual ones: R_ChkLanguage at GUI init, the office name look-up, R_EndOfTransaction after an
 * operation and a WYSIWYG print on event 1026.
 */
package un.broker.selectivityparam.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.client.rules.KR_PrintWYSIWYG;
import un.kernel.core.rules.KR_HTConnectorFactory;

import un.broker.selectivityparam.C_SelectivityParam;
import un.broker.selectivityparam.D_SelectivityParam;
import un.broker.selectivityparam.client.rules.R_ChkKeys;
import un.broker.selectivityparam.client.rules.R_ChkLanguage;
import un.broker.selectivityparam.client.rules.R_ChkUsrAccessRights;
import un.broker.selectivityparam.client.rules.R_EndOfTransaction;

/**
 * Document client for document D_SelectivityParam.
 */
public class DC_SelectivityParam extends ClientDocument implements C_SelectivityParam {

	/**
	 * init client rules
	 */
	void initRules(D_SelectivityParam doc) {
		// keys: office and flow
		doc.ds("CUO").de("COD").addRule(new R_ChkKeys(doc), KernelEventConstants.DATA_VERIFY);
		// EXP and IMP are keys of D_SelectivityParam along with CUO, so changing either flag
		// reruns the key check; each addRule gets its own R_ChkKeys bound to the same document.
		doc.de("EXP").addRule(new R_ChkKeys(doc), KernelEventConstants.DATA_VERIFY);
		doc.de("IMP").addRule(new R_ChkKeys(doc), KernelEventConstants.DATA_VERIFY);
		// Also runs the key check when the whole document is verified, not only when a key field
		// changes.
		doc.addRule(new R_ChkKeys(doc), KernelEventConstants.DOCUMENT_VERIFY);
		// office access rights
		doc.ds("CUO").de("COD").addRule(new R_ChkUsrAccessRights(), KernelEventConstants.DATA_VERIFY);
	}

	/**
	 * Init visual rules
	 */
	void initRules(D_SelectivityParam doc, VD_SelectivityParam vd) {
		// R_ChkLanguage gets both the visual document and the document.
		doc.addRule(new R_ChkLanguage(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);
		// office name
		doc.ds("CUO").de("COD").addRule(KR_HTConnectorFactory.getHTConnectorRule(doc, "UN_CUO_TAB", 0, "CUO_COD",
				doc.ds("CUO").de("NAM"), "CUO_NAM"), KernelEventConstants.DATA_VERIFY);
		// After a finished operation, R_EndOfTransaction works with the visual document.
		doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);
		// print hardcopy
		doc.addRule(new KR_PrintWYSIWYG(vd), new KernelEvent(1026));
	}
}
