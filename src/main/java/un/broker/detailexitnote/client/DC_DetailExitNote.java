/*
 * Registers the exit-note document's rules. The one-argument initRules adds only the source-input
 * rule, and the two-argument form attaches field checks, end-of-operation handlers, GUI-init
 * rules, two print rules and a verify guard. Rules go either on the whole document or on elements
 * reached through ds and de paths, each under a kernel event constant or a numeric event code. The
 * same R_ChkItem instance is registered on several item fields and also on DOCUMENT_VERIFY.
 */
package un.broker.detailexitnote.client;

import so.i18n.IntlObj;
import so.kernel.client.ClientDocument;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.client.rules.KR_PrintWYSIWYG;

import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.D_DetailExitNote;
import un.broker.detailexitnote.client.rule.PR_DetailExitNote;
import un.broker.detailexitnote.client.rule.R_ChkAuthorisedOffice;
import un.broker.detailexitnote.client.rule.R_ChkDec;
import un.broker.detailexitnote.client.rule.R_ChkItem;
import un.broker.detailexitnote.client.rule.R_ChkLabel;
import un.broker.detailexitnote.client.rule.R_ChkLanguage;
import un.broker.detailexitnote.client.rule.R_DoChange;
import un.broker.detailexitnote.client.rule.R_EndOfTransaction;
import un.broker.detailexitnote.client.rule.R_FindWithBarCode;
import un.broker.detailexitnote.client.rule.R_GetBar;
import un.broker.detailexitnote.client.rule.R_SelectDeclarations;
import un.broker.detailexitnote.client.rule.R_delItem;
import un.broker.detailexitnote.client.rule.VR_Done;

public class DC_DetailExitNote extends ClientDocument implements C_DetailExitNote {

	void initRules(D_DetailExitNote doc) {

		/* Rules to handle properly the document's source input */
		doc.addRule(new R_DoChange(doc),1029);
	}
	void initRules(D_DetailExitNote doc, VD_DetailExitNote vd) {
		
		Rule r = null;

		r = new R_FindWithBarCode();
		doc.ds("REG").de("BAR").addRule(r,KernelEventConstants.DATA_VERIFY);
		
		
		//events here for the idetification tab
		r = new R_ChkAuthorisedOffice();	
		doc.ds("IDE").ds("CUO").de("COD").addRule( r,  KernelEventConstants.DATA_VERIFY);
		doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);
		doc.addRule(new VR_Done(doc, vd), KernelEventConstants.OPERATION_DONE);
        
		//events here for the barcode
		r = new R_GetBar();	
		doc.ds("IDE").de("BR1").addRule(r, KernelEventConstants.DATA_VERIFY);
		doc.addRule(new R_ChkLabel(doc, vd), KernelEventConstants.GUI_DOCUMENT_INIT);
		
		//events here for the general tab
		r = new R_ChkDec(doc);
		doc.ds("DEC").de("COD").addRule(r,  KernelEventConstants.DATA_VERIFY);
		r = new R_ChkItem(doc);
		// The item rule is attached item by item at registration time, so only items already
		// present in ITM when initRules runs get the DATA_CHANGING checks on EXT NBR and GRS. The
		// same instance then also runs once for the whole document on DOCUMENT_VERIFY.
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)doc.ds("ITM");
	        for (int j = 1; j <= itm_sds.countDocuments(); ++j) {
	        	DataSet itm = (DataSet) itm_sds.getDocument(j);
	        	itm.ds("SAD").ds("PCK").ds("EXT").de("NBR").addRule(r, KernelEventConstants.DATA_CHANGING);
	        	itm.ds("SAD").ds("PCK").ds("EXT").de("GRS").addRule(r, KernelEventConstants.DATA_CHANGING);
	        	
	        }
		doc.addRule(r, KernelEventConstants.DOCUMENT_VERIFY);

		r = new R_SelectDeclarations();	
		doc.addRule(r, 2031);
		
		r = new R_delItem(doc);	
		doc.addRule(r, 2032);
	
		r = new R_ChkLanguage(vd,doc);
		doc.addRule(r, KernelEventConstants.GUI_DOCUMENT_INIT);

		/* Rule for getting WYSIWYG printing output */
		doc.addRule(new KR_PrintWYSIWYG(vd),new KernelEvent(2025));
		
		/* Rule for getting the real printing output*/
		doc.addRule(new PR_DetailExitNote(doc),new KernelEvent(2024));
		
		/** Rule for not letting check with empty declarations **/
		doc.addRule(new Rule() {
			@Override
			protected void apply(KernelEvent e) {
				// The document is taken from the event rather than from the outer doc parameter,
				// and ITM is looked up under the normal set.
				D_DetailExitNote doc = (D_DetailExitNote) e.getDataSet();
				KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("normal").ds("ITM");
				
				// True when ITM holds no items, or when the first item's SAD ITM element is blank
				// after trimming; later items are not looked at. Example: a single item whose ITM
				// is "  " counts as an empty list.
				boolean doesNotHaveDeclarations = 
						items.countDocuments() == 0 ||
						items.getDocument(1).ds("SAD").de("ITM").getString("").trim().length() == 0;
				
				if (!doesNotHaveDeclarations)
					return;
				
				setError(doc.de("WDE"), lng("List of declarations cannot be empty"),doc.de("WDE"), KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
				doc.setErrorWindowVisible(true);
				e.consume();
			}
		},KernelEventConstants.DOCUMENT_VERIFY);
	}
	
	/**
	 * Builds an internationalised message for the label under the un.asybrk key through
	 * IntlObj.createMessage.
	 */
	private static String lng(String string) {
		return IntlObj.createMessage("un.asybrk", string);
	}
}
