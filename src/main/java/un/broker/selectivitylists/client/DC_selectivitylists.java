/*
 * Registers the selectivity-lists rules on the data document, each bound to the kernel event that
 * triggers it. The one-argument initRules attaches data checks: delete confirmation on the final
 * action, key and code checks on COD, and a key check over the whole document. The two-argument
 * overload also takes the visual document, for rules that drive the screen: language setup at GUI
 * init, a country lookup, the add and remove entry handlers, company, declarant and administration
 * code checks, end-of-operation handling and printing.
 */
package un.broker.selectivitylists.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.client.rules.KR_PrintWYSIWYG;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;
import un.broker.selectivitylists.client.rules.R_ChkAuthorisedAdm;
import un.broker.selectivitylists.client.rules.R_ChkCmp;
import un.broker.selectivitylists.client.rules.R_ChkCode;
import un.broker.selectivitylists.client.rules.R_ChkDec;
import un.broker.selectivitylists.client.rules.R_ChkKeys;
import un.broker.selectivitylists.client.rules.R_ChkLanguage;
import un.broker.selectivitylists.client.rules.R_Cmp_Del;
import un.broker.selectivitylists.client.rules.R_Cmp_New;
import un.broker.selectivitylists.client.rules.R_DeleteConfirmation;
import un.broker.selectivitylists.client.rules.R_EndOfTransaction;
import un.broker.selectivitylists.client.rules.R_ManageVisualEvents;
import un.broker.selectivitylists.client.rules.VR_Done;
import un.kernel.core.rules.KR_HTConnectorFactory;

public class DC_selectivitylists extends ClientDocument implements
C_selectivitylists {

  void initRules(D_selectivitylists doc) {
    doc.addRule(new R_DeleteConfirmation(),
        KernelEventConstants.FINAL_ACTION_REQUESTED);
    // R_ChkKeys is registered twice, with a separate instance each time: here for edits of COD,
    // and below for verification of the whole document.
    doc.de("COD").addRule(new R_ChkKeys(doc),
        KernelEventConstants.DATA_VERIFY);
    doc.addRule(new R_ChkKeys(doc),
        KernelEventConstants.DOCUMENT_VERIFY);
	doc.de("COD").addRule(new R_ChkCode(doc),
		KernelEventConstants.DATA_VERIFY);
  }

  void initRules(D_selectivitylists doc, 
                 VD_selectivitylists vd) {
 	doc.addRule(new R_ChkLanguage(vd,doc),
			KernelEventConstants.GUI_DOCUMENT_INIT);
 	// Verification of TMP.CTY.COD runs a connector rule on UN_CTY_TAB that is given CTY_COD, the
 	// element TMP.CTY.NAM and CTY_DSC.
 	doc.ds("TMP").ds("CTY").de("COD").addRule(
 			KR_HTConnectorFactory.getHTConnectorRule(doc, 
 					"UN_CTY_TAB", 0 , "CTY_COD", 
 					doc.ds("TMP").ds("CTY").de("NAM"),"CTY_DSC"), 
 					KernelEventConstants.DATA_VERIFY);

    doc.addRule(R_ManageVisualEvents.sharedInstance(),
            KernelEventConstants.GUI_FORM_GAIN_FOCUS);
    // add / remove entries of the selectivity tables
    doc.addRule(new R_Cmp_New(vd), 1044);
    doc.addRule(new R_Cmp_Del(vd), 1045);
    Rule r1,r2;
    r1 = new R_ChkCmp();
    doc.ds("TMP").ds("CMP").de("COD").addRule(r1, KernelEventConstants.DATA_VERIFY);

    r2 = new R_ChkDec();
    doc.ds("TMP").ds("DEC").de("COD").addRule(r2, KernelEventConstants.DATA_VERIFY);

    doc.addRule(new R_EndOfTransaction(vd),
        KernelEventConstants.OPERATION_DONE);
    doc.addRule(new VR_Done(doc), KernelEventConstants.OPERATION_DONE);
    // print request
    doc.addRule(new KR_PrintWYSIWYG(vd), new KernelEvent(1034));
    doc.de("ADM").addRule(new R_ChkAuthorisedAdm(), KernelEventConstants.DATA_VERIFY);
    }

}
