/*
 * Registers the section document's rules on kernel events. The one-argument initRules needs only
 * the data document: it adds a delete confirmation, key checks at field and document verification,
 * and a code check. The two-argument initRules adds the rules that need the visual document:
 * language setup at GUI init, the authorised-office check, focus handling, location add and
 * remove, end-of-transaction handling and printing.
 */
package un.broker.sections.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.client.rules.KR_PrintWYSIWYG;

import un.broker.sections.C_Sections;
import un.broker.sections.D_Sections;
import un.broker.sections.client.rules.R_ChkAuthorisedOffice;
import un.broker.sections.client.rules.R_ChkCode;
import un.broker.sections.client.rules.R_ChkKeys;
import un.broker.sections.client.rules.R_ChkLanguage;
import un.broker.sections.client.rules.R_DeleteConfirmation;
import un.broker.sections.client.rules.R_EndOfTransaction;
import un.broker.sections.client.rules.R_Loc_Del;
import un.broker.sections.client.rules.R_Loc_New;
import un.broker.sections.client.rules.R_ManageVisualEvents;
import un.broker.sections.client.rules.VR_Done;

public class DC_Sections extends ClientDocument implements C_Sections {

	void initRules(D_Sections doc) {
		doc.addRule(new R_DeleteConfirmation(), KernelEventConstants.FINAL_ACTION_REQUESTED);
		doc.de("COD").addRule(new R_ChkKeys(doc), KernelEventConstants.DATA_VERIFY);
		doc.addRule(new R_ChkKeys(doc), KernelEventConstants.DOCUMENT_VERIFY);
		doc.ds("CUO").de("COD").addRule(new R_ChkKeys(doc), KernelEventConstants.DATA_VERIFY);
		doc.de("COD").addRule(new R_ChkCode(doc), KernelEventConstants.DATA_VERIFY);
	}
	
	void initRules(D_Sections doc, VD_Sections vd){
        doc.addRule(new R_ChkLanguage(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);
        
        doc.ds("CUO").de("COD").addRule(new R_ChkAuthorisedOffice(), KernelEventConstants.DATA_VERIFY);
        doc.addRule(R_ManageVisualEvents.sharedInstance(), KernelEventConstants.GUI_FORM_GAIN_FOCUS);
        // 1044 and 1045 are raw event ids; 1045 is the id that VP_SectionsLoc fires from its
        // Remove popup item, so R_Loc_Del receives that menu action.
        doc.addRule(new R_Loc_New(vd), 1044);
        doc.addRule(new R_Loc_Del(vd), 1045);
        // Two rules are attached to OPERATION_DONE, the end-of-transaction rule and VR_Done, and
        // both get the same event.
        doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);
        doc.addRule(new VR_Done(doc), KernelEventConstants.OPERATION_DONE);
        
        doc.addRule(new KR_PrintWYSIWYG(vd), new KernelEvent(1034));
    }
}
