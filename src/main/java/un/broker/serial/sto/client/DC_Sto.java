/*
 * Wires client rules for the validation series document in two stages, one for the data document
 * alone and one that also needs the visual document. The first stage adds the key uniqueness check
 * on document verify, delete confirmation on final action, end of transaction on operation done
 * and locale setup on document init. The second stage adds a language check at GUI init and links
 * the customs office code and name through UN_CUO_TAB, so that verifying one fills the other. It
 * also checks the declarant code both per field and at document verify.
 */
package un.broker.serial.sto.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.client.rules.KR_EndOfTransaction;

import un.broker.serial.sto.C_Sto;
import un.broker.serial.sto.D_Sto;
import un.broker.serial.sto.client.rules.R_ChkDec;
import un.broker.serial.sto.client.rules.R_ChkKeys;
import un.broker.serial.sto.client.rules.R_ChkLanguage;
import un.broker.serial.sto.client.rules.R_SetLocale;
import un.broker.serial.sto.client.rules.R_StoDeleteConfirmation;
import un.kernel.core.rules.KR_HTConnectorFactory;

/**
 * @stereotype ClientDocument
 */
public class DC_Sto extends ClientDocument implements C_Sto {
	void initRules(D_Sto document) {
		document.addRule(new R_ChkKeys(document),KernelEventConstants.DOCUMENT_VERIFY);
		document.addRule(new R_StoDeleteConfirmation(),KernelEventConstants.FINAL_ACTION_REQUESTED);
		document.addRule(new KR_EndOfTransaction(1),KernelEventConstants.OPERATION_DONE);
		document.addRule(new R_SetLocale(),KernelEventConstants.DOCUMENT_INIT);
	}	
	
	void initRules(D_Sto document, VD_Sto visual) {
	
		// The suffix is empty, so the table name stays UN_CUO_TAB.
		String languageSuffix = "";

		String cuo_tab = "UN_CUO_TAB".concat(languageSuffix);

		document.addRule(new R_ChkLanguage(visual,document),KernelEventConstants.GUI_DOCUMENT_INIT);

		// Verifying the code looks it up by column 0 and writes the CUO_NAM value into SIT.NAM.
		// The next rule works the other way, from the name at column 3 into SIT.COD.
		Rule ruleTarget1 = KR_HTConnectorFactory.getHTConnectorRule(document, cuo_tab, 0,"CUO_COD", document.ds("SIT").de("NAM"),"CUO_NAM"	);
		document.ds("SIT").de("COD").addRule(ruleTarget1, KernelEventConstants.DATA_VERIFY );
		Rule ruleTarget2 = KR_HTConnectorFactory.getHTConnectorRule(document, cuo_tab,3,"CUO_NAM", document.ds("SIT").de("COD"),"CUO_COD"	);
		document.ds("SIT").de("NAM").addRule(ruleTarget2, KernelEventConstants.DATA_VERIFY );
		
		// One instance serves both the field-level check and the document-level check.
		Rule r_ChkDec = new R_ChkDec(document);
		document.ds("DEC").de("COD").addRule( r_ChkDec, KernelEventConstants.DATA_VERIFY);
		document.addRule(r_ChkDec, KernelEventConstants.DOCUMENT_VERIFY);
	}
	
}
