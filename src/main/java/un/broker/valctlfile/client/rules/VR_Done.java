/*
 * Handles an operation-done event whose final action id is 258 by looking up the RES data set
 * inside the server event's data set. Events with any other final action id are ignored.
 */
package un.broker.valctlfile.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;

import un.broker.valctlfile.C_valctlfile;
import un.broker.valctlfile.D_valctlfile;

public class VR_Done extends Rule implements C_valctlfile {

    D_valctlfile doc;

    public VR_Done(D_valctlfile doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {

        // The cast means this rule must be registered only for OPERATION_DONE events.
        OperationDoneEvent event = (OperationDoneEvent) e;
        if (event.getFinalAction().getID() == 258) {
            DataSet set = event.getServerEvent().getDataSet();
            set.ds("RES");
        }
    }

}
