/*
 * Registers the client rules of the valuation formula document in two steps. One overload adds the
 * delete confirmation for final-action requests. The other needs the visual document and adds the
 * end-of-transaction dialog and the done rule for operation-done events.
 */
package un.broker.valctlformula.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;

import un.broker.valctlformula.C_valctlformula;
import un.broker.valctlformula.D_valctlformula;
import un.broker.valctlformula.client.rules.R_DeleteConfirmation;
import un.broker.valctlformula.client.rules.R_EndOfTransaction;
import un.broker.valctlformula.client.rules.VR_Done;

public class DC_valctlformula extends ClientDocument implements C_valctlformula {

    void initRules(D_valctlformula doc) {
        doc.addRule(new R_DeleteConfirmation(), KernelEventConstants.FINAL_ACTION_REQUESTED);
    }

    void initRules(D_valctlformula doc, VD_valctlformula vd) {
        // Both of these rules listen to OPERATION_DONE and are added in this order, dialog first.
        doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);
        doc.addRule(new VR_Done(doc), KernelEventConstants.OPERATION_DONE);
    }
}
