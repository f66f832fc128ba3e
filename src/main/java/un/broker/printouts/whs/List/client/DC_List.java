/*
 * Wires the client rules of the warehouse list request, all in initRules, which needs the document
 * and its visual document together. The warehouse code looks up its name, a finished operation is
 * handed to R_EndOfTransaction with the visual document, and R_ChkLanguage runs when the visual
 * document is initialised.
 */
package un.broker.printouts.whs.List.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.Data;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import un.broker.printouts.whs.List.C_List;
import un.broker.printouts.whs.List.D_List;
import un.broker.printouts.whs.List.client.rules.R_ChkLanguage;
import un.broker.printouts.whs.List.client.rules.R_EndOfTransaction;
import un.kernel.core.rules.KR_HTConnectorFactory;

/**
 * The warehouse list request: its final action sends it to the server, which
 * makes the list; the document then closes.
 */
public class DC_List extends ClientDocument implements C_List {

	void initRules(D_List doc, VD_List vd) {
		// Each entry of targets pairs with the targetsName entry at the same index, so the two
		// arrays must keep the same length and order.
		Data[] targets = {doc.ds("WHS").de("NAM")};
		String[] targetsName = {"WHS_NAM"};
		// Connects the code to table UN_WHS_TAB by WHS_COD, so the name field is filled from
		// column WHS_NAM.
		Rule ruleTarget = KR_HTConnectorFactory.getHTConnectorRule(doc, "UN_WHS_TAB", 0, "WHS_COD", targets, targetsName);
		// The look-up runs on DATA_VERIFY of the code, so the name follows each verified code.
		doc.ds("WHS").de("COD").addRule(ruleTarget, KernelEventConstants.DATA_VERIFY);
		doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);
		doc.addRule(new R_ChkLanguage(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);
	}
}
