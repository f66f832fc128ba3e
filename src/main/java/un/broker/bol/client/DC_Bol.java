/*
 * Client document for the bill of lading: the two-argument initRules registers R_ChkLanguage for
 * GUI initialisation, while the one-argument form adds nothing.
 */
package un.broker.bol.client;

import so.kernel.client.ClientDocument;
import so.kernel.client.Zoomable;
import so.kernel.core.KernelEventConstants;

import un.broker.bol.C_Bol;
import un.broker.bol.D_Bol;
import un.broker.bol.client.rules.R_ChkLanguage;

public class DC_Bol extends ClientDocument implements C_Bol, Zoomable
{

	void initRules(D_Bol doc)
	{
	}

	void initRules(D_Bol doc, VD_Bol vd) {
		doc.addRule(new R_ChkLanguage(vd,doc),KernelEventConstants.GUI_DOCUMENT_INIT);
	}
}
