package un.broker.examiners.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.client.rules.KR_PrintWYSIWYG;

import un.broker.examiners.C_Examiners;
import un.broker.examiners.D_Examiners;
import un.broker.examiners.client.rules.R_ChkAuthorisedOffice;
import un.broker.examiners.client.rules.R_ChkKeys;
import un.broker.examiners.client.rules.R_ChkLanguage;
import un.broker.examiners.client.rules.R_ChkSecCod;
import un.broker.examiners.client.rules.R_ChkUserName;
import un.broker.examiners.client.rules.R_DeleteConfirmation;
import un.broker.examiners.client.rules.R_EndOfTransaction;
import un.broker.examiners.client.rules.R_ManageVisualEvents;
import un.broker.examiners.client.rules.VR_Done;

/**
 * This class initializes the document for the <i>Examiners</i> interface.
 */

public class DC_Examiners extends ClientDocument implements C_Examiners
{
	/**
	 * These rules need only the document, while rules that use the visual document go in the
	 * two-argument variant below.
	 */
	void initRules(D_Examiners doc)
	{
		doc.addRule(new R_DeleteConfirmation(), KernelEventConstants.FINAL_ACTION_REQUESTED);

		// R_ChkKeys is attached four times, each time as a new instance: on COD, SEC and CUO.COD
		// for DATA_VERIFY, and on the document for DOCUMENT_VERIFY.
		doc.de("COD").addRule(new R_ChkKeys(doc), KernelEventConstants.DATA_VERIFY);

		// responsible to check for duplication within server
		doc.addRule(new R_ChkKeys(doc), KernelEventConstants.DOCUMENT_VERIFY);
		// responsible to to fill other non-key field content as Examiner Name, Customs office name on change of Examiner code
		doc.ds("CUO").de("COD").addRule(new R_ChkKeys(doc), KernelEventConstants.DATA_VERIFY);

		//Check Document if the current section exists or not in the Sections lookup
		doc.de("SEC").addRule(new R_ChkKeys(doc), KernelEventConstants.DATA_VERIFY);
	}


	/**
	 * Overriding the normal initialization of rules to add specific or high order rules.
	 *
	 * @param doc       Current document.
	 * @param vd        Visual document affiliated with the document.
	 */
	void initRules(D_Examiners doc, VD_Examiners vd)
	{

		// This rule takes vd as well as doc, which is why it is registered in this variant.
		doc.addRule(new R_ChkLanguage(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);
		// display warning if the currently selected user has no access right to the currently selected
		// customs office
		doc.ds("CUO").de("COD").addRule(new R_ChkAuthorisedOffice(), KernelEventConstants.DATA_VERIFY);

		doc.de("SEC").addRule(new R_ChkSecCod(), KernelEventConstants.DATA_VERIFY);

		// COD and NAM each get their own R_ChkUserName, and COD also carries R_ChkKeys from the
		// variant above.
		doc.de("COD").addRule(new R_ChkUserName(), KernelEventConstants.DATA_VERIFY);

		doc.de("NAM").addRule(new R_ChkUserName(), KernelEventConstants.DATA_VERIFY);

		// handle the visualization of warning icon on focus gain
		doc.addRule(R_ManageVisualEvents.sharedInstance(), KernelEventConstants.GUI_FORM_GAIN_FOCUS);

		// all clients must fire an end of transaction event to the server
		doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);

		// This is a second OPERATION_DONE rule alongside R_EndOfTransaction, and both respond to
		// the same event.
		doc.addRule( new VR_Done( doc ),  KernelEventConstants.OPERATION_DONE );

		// The print rule is bound to the raw event code 1034.
		doc.addRule(new KR_PrintWYSIWYG(vd), new KernelEvent(1034) );
	}

}
