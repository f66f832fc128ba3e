/*
 * Registers the client rules of the item exit note document. A language check runs at GUI init,
 * and an authorised office check verifies the customs office code. End-of-transaction and done
 * rules run when an operation completes. Declarant checks and item selection are tied to the
 * declarant fields, and two print rules are bound to kernel events 2025 and 2024.
 */
package un.broker.itemexitnote.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.client.rules.KR_PrintWYSIWYG;

import un.broker.itemexitnote.C_ItemExitNote;
import un.broker.itemexitnote.D_ItemExitNote;
import un.broker.itemexitnote.client.rules.PR_ItemExitNote;
import un.broker.itemexitnote.client.rules.R_ChkAuthorisedOffice;
import un.broker.itemexitnote.client.rules.R_ChkDec;
import un.broker.itemexitnote.client.rules.R_ChkLanguage;
import un.broker.itemexitnote.client.rules.R_EndOfTransaction;
import un.broker.itemexitnote.client.rules.R_SelectItems;
import un.broker.itemexitnote.client.rules.VR_Done;

public class DC_ItemExitNote extends ClientDocument implements C_ItemExitNote {

    /**
     * This variant registers no rules; only the variant that also receives the visual document
     * wires anything.
     */
    void initRules(D_ItemExitNote doc) {
    }
    
    void initRules(D_ItemExitNote doc, VD_ItemExitNote vd) {
    	doc.addRule(new R_ChkLanguage(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);
    	doc.ds("IDE").ds("CUO").de("COD").addRule(new R_ChkAuthorisedOffice(), KernelEventConstants.DATA_VERIFY);
    	doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);
    	
    	doc.addRule(new VR_Done(doc, vd), KernelEventConstants.OPERATION_DONE);
    	
    	// R_ChkDec checks the declarant code on DATA_VERIFY, alongside the item selection rule
    	// registered on the same element below.
    	final Rule r_ChkDec = new R_ChkDec(doc);
    	doc.ds("DEC").de("COD").addRule(r_ChkDec, KernelEventConstants.DATA_VERIFY);
    	
    	// One R_SelectItems instance is shared by the declarant code and the reference year and
    	// number, so verifying any of the three runs the same item selection.
    	final Rule r_selectItems = new R_SelectItems();
    	doc.ds("DEC").de("COD").addRule(r_selectItems, KernelEventConstants.DATA_VERIFY);
    	doc.ds("DEC").ds("REF").de("YEA").addRule(r_selectItems, KernelEventConstants.DATA_VERIFY);
    	doc.ds("DEC").ds("REF").de("NBR").addRule(r_selectItems, KernelEventConstants.DATA_VERIFY);

    	
    	// the button to print the Item Exit Note
		doc.addRule(new KR_PrintWYSIWYG(vd), new KernelEvent(2025));
    	
		// Event 2024 runs the item exit note print rule on the document, while 2025 above prints
		// the visual document as shown.
		doc.addRule(new PR_ItemExitNote(doc), new KernelEvent(2024));
    }	    
}
