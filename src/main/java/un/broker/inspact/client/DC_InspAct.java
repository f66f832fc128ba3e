package un.broker.inspact.client;

import so.kernel.client.ClientDocument;
import so.kernel.client.Zoomable;
import so.kernel.core.AbstractOperation;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.client.rules.KR_PrintWYSIWYG;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;
import un.broker.inspact.client.rules.R_AutoReRouteSAD;
import un.broker.inspact.client.rules.R_ChkAuthorisedOffice;
import un.broker.inspact.client.rules.R_ChkDec;
import un.broker.inspact.client.rules.R_ChkKeys;
import un.broker.inspact.client.rules.R_ChkLanguage;
import un.broker.inspact.client.rules.R_CloseDocument;
import un.broker.inspact.client.rules.R_EndOfTransaction;
import un.broker.inspact.client.rules.R_FraudCodes;
import un.broker.inspact.client.rules.R_ManageViewSadEvent;
import un.broker.inspact.client.rules.R_OCRetrieve;
import un.broker.inspact.client.rules.R_SADOperationDone;
import un.broker.inspact.client.rules.R_VerifyInput;
import un.broker.inspact.client.rules.R_ViewSad;

/**
 * Document control class.
 * The rules at document level are defined here.
 * For controlling the full document, the method <code>initRules</code> will add rules to the Document object (<code>D_InspAct</code>).
 */

public class DC_InspAct extends ClientDocument implements C_InspAct, Zoomable {
	
	/**
	 * Registers document-level rules that need no visual document. Rules that need the visual
	 * document are added in the two-argument overload below.
	 */
	void initRules(D_InspAct doc) {
	// document control rules
		doc.addRule(new R_CloseDocument(doc),KernelEventConstants.DOCUMENT_CLOSED);
	// document control rules
		doc.addRule(new R_SADOperationDone(doc),KernelEventConstants.OPERATION_DONE);	

		// This rule and R_SADOperationDone are both attached to OPERATION_DONE. Keep both
		// registrations together when changing either.
		doc.addRule(new R_AutoReRouteSAD(doc),KernelEventConstants.OPERATION_DONE);

		// document Control
		doc.ds("SAD").ds("DEC").de("COD").addRule(new R_ChkDec(doc), KernelEventConstants.DATA_VERIFY);
		
		//Verify if the values entered are listed in the codification tables
		
		doc.ds("FRD").ds("FR1").de("COD").addRule(R_FraudCodes.sharedInstance(), KernelEventConstants.DATA_VERIFY);
		// FR1 above and FR2 to FR6 here all share one R_FraudCodes instance. A new fraud-code
		// field needs a line here and a matching combo in VP_InspAct.
		doc.ds("FRD").ds("FR2").de("COD").addRule(R_FraudCodes.sharedInstance(), KernelEventConstants.DATA_VERIFY);
		doc.ds("FRD").ds("FR3").de("COD").addRule(R_FraudCodes.sharedInstance(), KernelEventConstants.DATA_VERIFY);
		doc.ds("FRD").ds("FR4").de("COD").addRule(R_FraudCodes.sharedInstance(), KernelEventConstants.DATA_VERIFY);
		doc.ds("FRD").ds("FR5").de("COD").addRule(R_FraudCodes.sharedInstance(), KernelEventConstants.DATA_VERIFY);
		doc.ds("FRD").ds("FR6").de("COD").addRule(R_FraudCodes.sharedInstance(), KernelEventConstants.DATA_VERIFY);
		
	}
	
	/**
	 * Defines and adds rules responsible for document iteraction with the client.
	 * In this method, special rules related to the client environment are implemented.
	 * @param doc document instance
	 * @param vd visual document instance
	 */
	
	void initRules(D_InspAct doc, VD_InspAct vd) {
		// initialize transaction-dependent rules
		AbstractOperation ope = doc.getStartedOperation();
		// With no started operation, R_VerifyInput is never registered.
		if(ope != null) {
			String name = ope.getName();
			// Exact, case-sensitive name match. Only these three operations get document-level
			// input verification.
			if(name.equals("System Retrieve") || name.equals("Selectivity Retrieve") || name.equals("Hidden New"))
				doc.addRule(new R_VerifyInput(doc),KernelEventConstants.DOCUMENT_VERIFY);
		}
		
		//initialise GUI initialise rules
		doc.addRule( new R_ViewSad(doc), 2526);
		
		//Language chooser rule
		doc.addRule( new R_ChkLanguage(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);	
		// Initialization of rules
		Rule eventMgmtRule = new R_ManageViewSadEvent(doc);
		//initialise the SAD_REF Rules
		doc.ds("SAD").ds("DEC").de("COD").addRule(eventMgmtRule, KernelEventConstants.DATA_VERIFY);
		// The same R_ManageViewSadEvent instance serves the declarant code, both reference parts,
		// the office code and form focus.
		doc.ds("SAD").ds("DEC").ds("REF").de("YEA").addRule(eventMgmtRule, KernelEventConstants.DATA_VERIFY);
		doc.ds("SAD").ds("DEC").ds("REF").de("NBR").addRule(eventMgmtRule, KernelEventConstants.DATA_VERIFY);
		//initialise the CUO Rule
		doc.ds("IDE").ds("CUO").de("COD").addRule(eventMgmtRule, KernelEventConstants.DATA_VERIFY);
		
		// The same instance also runs when the form gains focus, alongside R_OCRetrieve.
		doc.addRule(eventMgmtRule, KernelEventConstants.GUI_FORM_GAIN_FOCUS);
		doc.addRule(new R_OCRetrieve(doc), KernelEventConstants.GUI_FORM_GAIN_FOCUS);
		// Instantiation of the needed rules
		// Associate a rule with specific SAD_REG fields
		Rule chkKeysRule = new R_ChkKeys(doc);
		// One R_ChkKeys instance checks the three registration fields and the office code. These
		// fields stay editable in VP_InspAct.
		doc.ds("SAD").ds("REG").de("SER").addRule(chkKeysRule, KernelEventConstants.DATA_VERIFY);
		doc.ds("SAD").ds("REG").de("NBR").addRule(chkKeysRule, KernelEventConstants.DATA_VERIFY);
		doc.ds("SAD").ds("REG").de("DAT").addRule(chkKeysRule, KernelEventConstants.DATA_VERIFY);
		
		// The office code ends up with three DATA_VERIFY rules: event management, key check and
		// authorised office.
		doc.ds("IDE").ds("CUO").de("COD").addRule(chkKeysRule,KernelEventConstants.DATA_VERIFY);
		doc.ds("IDE").ds("CUO").de("COD").addRule(new R_ChkAuthorisedOffice(),KernelEventConstants.DATA_VERIFY);
		

		//End of transaction rule

		doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);
		
		// WYSIWYG printing rule
		doc.addRule(new KR_PrintWYSIWYG(vd), new KernelEvent(2525));
	}
}
