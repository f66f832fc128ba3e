package un.broker.serial.exi.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.client.rules.KR_EndOfTransaction;

import un.broker.serial.exi.C_Exi;
import un.broker.serial.exi.D_Exi;
import un.broker.serial.exi.client.rules.R_ChkKeys;
import un.broker.serial.exi.client.rules.R_ChkLanguage;
import un.broker.serial.exi.client.rules.R_ExiDeleteConfirmation;
import un.broker.serial.exi.client.rules.R_SetLocale;
import un.kernel.core.rules.KR_HTConnectorFactory;

/**
 * Builds the exit-note serial document. View-independent rules are added in one overload, rules
 * tied to the visual form in the other.
 */
public class DC_Exi extends ClientDocument implements C_Exi {

	
	/* initRules(D_Exi doc)
	 * adds rules which are independent from view
	 */
	void initRules(D_Exi doc) {
		// Key uniqueness is checked on document verify. Delete confirmation runs separately, when
		// the final action is requested.
		doc.addRule (new R_ChkKeys (doc), KernelEventConstants.DOCUMENT_VERIFY);
		
		//Add confirmation dialog (Do you really want to delete this record?)
		doc.addRule(new R_ExiDeleteConfirmation(), KernelEventConstants.FINAL_ACTION_REQUESTED);

		doc.addRule (new KR_EndOfTransaction (1), KernelEventConstants.OPERATION_DONE);
		doc.addRule(new R_SetLocale(), KernelEventConstants.DOCUMENT_INIT);
	}
	/* initRules(D_Exi doc, VD_Exi vd)
	 * adds rules which need the presence of a visual form to be triggered by GUI events
	 */
	void initRules(D_Exi doc, VD_Exi vd) {

		// The language result is discarded and languageSuffix stays empty, so cuo_tab is always
		// "UN_CUO_TAB".
		vd.getLocale().getLanguage();
		String languageSuffix = "";
		String cuo_tab = "UN_CUO_TAB".concat(languageSuffix);
		doc.addRule (new R_ChkLanguage(vd,doc), KernelEventConstants.GUI_DOCUMENT_INIT);

		// Code and name fill each other from the same table. Verifying the code sets the office
		// name, and verifying the name sets the code.
		Rule ruleTarget1 = KR_HTConnectorFactory.getHTConnectorRule(doc, cuo_tab, 0, "CUO_COD", doc.ds("SIT").de("NAM"), "CUO_NAM");
		doc.ds ("SIT").de ("COD").addRule (ruleTarget1, KernelEventConstants.DATA_VERIFY);
		Rule ruleTarget2 = KR_HTConnectorFactory.getHTConnectorRule(doc, cuo_tab, 3, "CUO_NAM", doc.ds("SIT").de("COD"), "CUO_COD");
		doc.ds ("SIT").de ("NAM").addRule (ruleTarget2, KernelEventConstants.DATA_VERIFY);
	}
}
