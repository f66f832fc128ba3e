/*
 * Registers the client rules of the SAD registration series. Key checking runs on document verify,
 * delete confirmation on final action requested, and an end-of-transaction rule on operation done.
 * When a visual document is present, two connector rules on data verify keep the customs office
 * code and name in SIT consistent through UN_CUO_TAB.
 */
package un.broker.serial.reg.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.client.rules.KR_EndOfTransaction;
import un.broker.serial.reg.C_Reg;
import un.broker.serial.reg.D_Reg;
import un.broker.serial.reg.client.rules.R_ChkKeys;
import un.broker.serial.reg.client.rules.R_RegDeleteConfirmation;
import un.kernel.core.rules.KR_HTConnectorFactory;

/**
 * @stereotype ClientDocument
 */
public class DC_Reg extends ClientDocument implements C_Reg {

	void initRules(D_Reg document) {
		document.addRule(new R_ChkKeys(document), KernelEventConstants.DOCUMENT_VERIFY);
		document.addRule(new R_RegDeleteConfirmation(), KernelEventConstants.FINAL_ACTION_REQUESTED);
		document.addRule(new KR_EndOfTransaction(1), KernelEventConstants.OPERATION_DONE);
	}

	void initRules(D_Reg document, VD_Reg visual) {
		String cuo_tab = "UN_CUO_TAB";
		// A verified SIT.COD is looked up in UN_CUO_TAB as CUO_COD with argument 0, and the
		// matching CUO_NAM is written into SIT.NAM.
		Rule ruleTarget1 = KR_HTConnectorFactory.getHTConnectorRule(document, cuo_tab, 0, "CUO_COD", document.ds("SIT").de("NAM"), "CUO_NAM");
		document.ds("SIT").de("COD").addRule(ruleTarget1, KernelEventConstants.DATA_VERIFY);
		// The reverse rule looks up a verified SIT.NAM as CUO_NAM with argument 3 and fills
		// SIT.COD from CUO_COD.
		Rule ruleTarget2 = KR_HTConnectorFactory.getHTConnectorRule(document, cuo_tab, 3, "CUO_NAM", document.ds("SIT").de("COD"), "CUO_COD");
		document.ds("SIT").de("NAM").addRule(ruleTarget2, KernelEventConstants.DATA_VERIFY);
	}
}
