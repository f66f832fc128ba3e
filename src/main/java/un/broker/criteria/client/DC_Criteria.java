/*
 * Registers client rules on a criteria document. The two-argument initRules adds a print rule
 * bound to the visual document for event 1034 and a language-check rule for GUI document
 * initialisation.
 */
package un.broker.criteria.client;

import so.kernel.client.ClientDocument;
import so.kernel.client.Zoomable;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.client.rules.KR_PrintWYSIWYG;

import un.broker.criteria.C_Criteria;
import un.broker.criteria.D_Criteria;
import un.broker.criteria.client.rules.R_ChkLanguage;

public class DC_Criteria extends ClientDocument implements C_Criteria, Zoomable  {
	/**
	 * This overload registers nothing.
	 */
	void initRules( D_Criteria doc ) {
	}
	
	void initRules( D_Criteria doc, VD_Criteria vd) {
	
		doc.addRule( new KR_PrintWYSIWYG( vd), new KernelEvent(1034));
		doc.addRule(	new R_ChkLanguage( vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT );

	}
}
