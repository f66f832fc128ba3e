/*
 * Wires the extraction document to its client rules: on completion a closing message, on event
 * 2050 the file save, and on data verification the period check. Only the two-argument initRules
 * registers anything; the one-argument form adds none.
 */
package un.broker.eurotrace.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;

import un.broker.eurotrace.client.rules.R_ChkPeriod;
import un.broker.eurotrace.client.rules.R_EndOfTransaction;
import un.broker.eurotrace.client.rules.R_GetExtraction;
import un.eurotrace.extractions.C_EuroTrace;
import un.eurotrace.extractions.D_Eurotrace;

/**
 * This class initializes Eurotrace's document.
 * 
 */
public class DC_Eurotrace extends ClientDocument implements C_EuroTrace
{
	void initRules(D_Eurotrace doc)
	{
	}
	void initRules(D_Eurotrace doc, VD_Eurotrace vd)
	{
		doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);
		doc.addRule(new R_GetExtraction(), 2050);
		doc.addRule(new R_ChkPeriod(doc,vd), KernelEventConstants.DATA_VERIFY);
	}
	
}
