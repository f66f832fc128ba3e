/*
 * Registers the client rules of the historic write-off document: locale setup at document init
 * and, given the visual document, a language check at GUI init.
 */
package un.broker.writeoff.historic.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.Document;
import so.kernel.core.KernelEventConstants;

import un.broker.writeoff.historic.D_HisWriteOff;
import un.broker.writeoff.historic.client.rule.R_ChkLanguage;
import un.broker.writeoff.historic.client.rule.R_SetLocale;

public class DC_HisWriteOff extends ClientDocument {

	protected void initRules(Document doc) {
		doc.addRule(new R_SetLocale(), KernelEventConstants.DOCUMENT_INIT);
	}
	
	/**
	 * Package-private overload; it needs the visual document because the language rule reads its
	 * locale.
	 */
	void initRules(D_HisWriteOff doc,VD_HisWriteOff vDoc) {
		doc.addRule(new R_ChkLanguage(vDoc,doc), KernelEventConstants.GUI_DOCUMENT_INIT);
	}

}
