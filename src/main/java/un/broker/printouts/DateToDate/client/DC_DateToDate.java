/*
 * Attaches the date-to-date report's behaviour to its document as rules keyed by kernel events.
 * The first initRules registers the report rule on event 1042, the flag check on document verify
 * and locale setup on document init. The second initRules also needs the visual document. It adds
 * a customs-office lookup on data verify, closing and end-of-transaction rules on operation done,
 * and a language check at GUI init.
 */
package un.broker.printouts.DateToDate.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.Data;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.client.rules.KR_Close;

import un.broker.printouts.DateToDate.C_DateToDate;
import un.broker.printouts.DateToDate.D_DateToDate;
import un.broker.printouts.DateToDate.client.rules.R_ChkLanguage;
import un.broker.printouts.DateToDate.client.rules.R_DateToDate;
import un.broker.printouts.DateToDate.client.rules.R_DocumentVerify;
import un.broker.printouts.DateToDate.client.rules.R_EndOfTransaction;
import un.broker.printouts.DateToDate.client.rules.R_SetLocale;
import un.kernel.core.rules.KR_HTConnectorFactory;

/**
 * When extending Simple Document you must put the code that initializes the rules for your document into initRules. 
 */
public class DC_DateToDate extends ClientDocument implements C_DateToDate {
    public DC_DateToDate() {
    }
    
    /**
     * Use this method to initialize the rules of your document.
     */
    public void initRules(D_DateToDate doc) {
    	// 2044 is the middle event that R_DateToDate applies to the document once the user
    	// confirms the report dialog.
    	R_DateToDate report=new R_DateToDate(2044,doc);
    	doc.addRule(report, 1042);
    	doc.addRule(new R_DocumentVerify(doc), KernelEventConstants.DOCUMENT_VERIFY); 
    	doc.addRule(new R_SetLocale(), KernelEventConstants.DOCUMENT_INIT);
    }
    
    void initRules(D_DateToDate doc, VD_DateToDate vd) {
    	// cuo
    	{
	    	String cuo_tab="UN_CUO_TAB";
	    	Data[] targets={doc.ds("CUO").de("NAM")};
		    String[] targetsName={"CUO_NAM"};
		    // Finds the entered code under the CUO_COD key of UN_CUO_TAB and copies the CUO_NAM
		    // column into CUO.NAM; targets and targetsName pair up by index.
		    Rule ruleTarget = KR_HTConnectorFactory.getHTConnectorRule(doc,cuo_tab,0,	"CUO_COD",targets,targetsName);
		    // Bound to the code element's DATA_VERIFY, so the name refreshes whenever a code is
		    // verified.
		    doc.ds("CUO").de("COD").addRule(ruleTarget,KernelEventConstants.DATA_VERIFY);
    	}
    	doc.addRule(new KR_Close(), KernelEventConstants.OPERATION_DONE);
    	doc.addRule(new R_EndOfTransaction(vd),KernelEventConstants.OPERATION_DONE);
    	doc.addRule(new R_ChkLanguage(vd,doc),KernelEventConstants.GUI_DOCUMENT_INIT);
    }
}
