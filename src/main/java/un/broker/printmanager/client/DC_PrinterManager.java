/*
 * Registers one print rule on the client document, so the same rule runs on event 2027 and on GUI
 * document initialisation.
 */
package un.broker.printmanager.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

import un.broker.printmanager.C_PrinterManager;
import un.broker.printmanager.D_PrinterManager;
import un.broker.printmanager.client.rules.R_PrintFromSAD;

public class DC_PrinterManager extends ClientDocument implements C_PrinterManager {
	void initRules(D_PrinterManager doc, VD_PrinterManager vd){
		R_PrintFromSAD r_PrintFromSAD = new R_PrintFromSAD (doc, vd);
		// The rule's perform reads event 2027 through the event's own data and every other trigger
		// through the parent shortcut.
		doc.addRule(r_PrintFromSAD, new KernelEvent(2027));
		doc.addRule(r_PrintFromSAD, KernelEventConstants.GUI_DOCUMENT_INIT);
	}
}
