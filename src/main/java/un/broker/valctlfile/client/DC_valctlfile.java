/*
 * Registers the valuation control file's rules on the document. The first overload attaches a
 * delete confirmation to final action requests. The second attaches a formula check on FOR.COD and
 * two handlers for operation completion, one of which is given the visual document.
 */
package un.broker.valctlfile.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;

import un.broker.valctlfile.C_valctlfile;
import un.broker.valctlfile.D_valctlfile;
import un.broker.valctlfile.client.rules.R_ChkFormula;
import un.broker.valctlfile.client.rules.R_DeleteConfirmation;
import un.broker.valctlfile.client.rules.R_EndOfTransaction;
import un.broker.valctlfile.client.rules.VR_Done;

public class DC_valctlfile extends ClientDocument implements C_valctlfile {

    void initRules(D_valctlfile doc) {
        doc.addRule(new R_DeleteConfirmation(),KernelEventConstants.FINAL_ACTION_REQUESTED);
    }
    
    void initRules(D_valctlfile doc, VD_valctlfile vd) {   
        // The formula check runs when FOR.COD data is verified.
        doc.ds("FOR").de("COD").addRule(new R_ChkFormula(),KernelEventConstants.DATA_VERIFY);
        doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);
        doc.addRule(new VR_Done(doc), KernelEventConstants.OPERATION_DONE);
  }

}
