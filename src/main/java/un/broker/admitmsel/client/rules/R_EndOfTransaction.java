package un.broker.admitmsel.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;

import un.broker.admitmsel.D_AdmItmSel;
import un.broker.admitmsel.client.VD_AdmItmSel;

/**
 * Client rule class for end of transaction: updates the title color from
 * the final action and closes the document.
 */
public class R_EndOfTransaction extends Rule {

    private VD_AdmItmSel vd;

    /**
     * Constructor.
     */
    public R_EndOfTransaction(VD_AdmItmSel vd) {
        this.vd = vd;
    }
    
    public void apply(KernelEvent e) {
        // The cast relies on the rule being registered only for OPERATION_DONE.
        OperationDoneEvent ev = (OperationDoneEvent) e;
        // The title is recoloured before the close is fired. The final action's ID picks the
        // colour through VP_AdmItmSel.initColor(int).
        this.vd.reinitTitle(ev.getFinalAction().getID());
        D_AdmItmSel doc = (D_AdmItmSel)this.vd.getDocument();
        doc.fire(new DoCloseEvent(ev.getDocument()));
        


    }
}
