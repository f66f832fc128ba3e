/*
 * Registers the client rules of the assessment series document. Key checking runs on document
 * verify, delete confirmation on final action requested, and an end-of-transaction rule on
 * operation done. When a visual document exists, two more rules on data verify keep the customs
 * office code and name in SIT in step through UN_CUO_TAB.
 */
package un.broker.serial.ast.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.client.rules.KR_EndOfTransaction;
import un.broker.serial.ast.C_Ast;
import un.broker.serial.ast.D_Ast;
import un.broker.serial.ast.client.rules.R_AstDeleteConfirmation;
import un.broker.serial.ast.client.rules.R_ChkKeys;
import un.kernel.core.rules.KR_HTConnectorFactory;

/**
 * @stereotype ClientDocument
 */
public class DC_Ast extends ClientDocument implements C_Ast {

	void initRules(D_Ast doc) {
		doc.addRule(new R_ChkKeys(doc), KernelEventConstants.DOCUMENT_VERIFY);
		doc.addRule(new R_AstDeleteConfirmation(), KernelEventConstants.FINAL_ACTION_REQUESTED);
		doc.addRule(new KR_EndOfTransaction(1), KernelEventConstants.OPERATION_DONE);
	}

	void initRules(D_Ast doc, VD_Ast vd) {
		String cuo_tab = "UN_CUO_TAB";
		// Verifying SIT.COD looks it up in UN_CUO_TAB as CUO_COD with argument 0 and writes the
		// matching CUO_NAM into SIT.NAM.
		Rule ruleTarget1 = KR_HTConnectorFactory.getHTConnectorRule(doc, cuo_tab, 0, "CUO_COD", doc.ds("SIT").de("NAM"), "CUO_NAM");
		doc.ds("SIT").de("COD").addRule(ruleTarget1, KernelEventConstants.DATA_VERIFY);
		// This is the reverse direction: verifying SIT.NAM looks it up as CUO_NAM with argument 3
		// and fills SIT.COD from CUO_COD.
		Rule ruleTarget2 = KR_HTConnectorFactory.getHTConnectorRule(doc, cuo_tab, 3, "CUO_NAM", doc.ds("SIT").de("COD"), "CUO_COD");
		doc.ds("SIT").de("NAM").addRule(ruleTarget2, KernelEventConstants.DATA_VERIFY);
	}
}
