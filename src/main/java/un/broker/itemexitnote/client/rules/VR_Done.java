/*
 * Copies server-assigned values back into an item exit note after an operation finishes. apply
 * takes the finished operation and the RES part of the server event's data set. For operation ID
 * 257 it fills the note's identification year, series and number and the validation date, time and
 * user. For 258 it fills the exit user, date and time, and any other ID changes nothing.
 */
package un.broker.itemexitnote.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Operation;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;

import un.broker.itemexitnote.C_ItemExitNote;
import un.broker.itemexitnote.D_ItemExitNote;
import un.broker.itemexitnote.client.VD_ItemExitNote;

public class VR_Done extends Rule implements C_ItemExitNote {

    D_ItemExitNote doc;
    VD_ItemExitNote vd;

    public VR_Done(D_ItemExitNote doc, VD_ItemExitNote vd) {
        this.doc = doc;
        this.vd = vd;

    }

    public void apply(KernelEvent e) {
        OperationDoneEvent ev = (OperationDoneEvent) e;
        String message = null;
        String arg = null;
        Operation op = ev.getFinalAction();
        // The note that gets updated is taken from the event source, not from the doc passed to
        // the constructor.
        D_ItemExitNote doc = (D_ItemExitNote) e.getSource();
        DataSet set = ev.getServerEvent().getDataSet();
        DataSet result = set.ds("RES");

        if (op.getID() == 257) {
            doc.ds("IDE").de("YEA").tryToSetContent(result.ds("IDE").de("YEA").getContent());
            doc.ds("IDE").de("SER").tryToSetContent(result.ds("IDE").de("SER").getContent());
            doc.ds("IDE").de("NBR").tryToSetContent(result.ds("IDE").de("NBR").getContent());
            doc.ds("VAL").de("DAT").tryToSetContent(result.ds("VAL").de("DAT").getContent());
            doc.ds("VAL").de("TIM").tryToSetContent(result.ds("VAL").de("TIM").getContent());
            doc.ds("VAL").de("USR").tryToSetContent(result.ds("VAL").de("USR").getContent());

        } else if (op.getID() == 258) {
            doc.ds("EXT").de("USR").tryToSetContent(result.ds("EXT").de("USR").getContent());
            doc.ds("EXT").de("DAT").tryToSetContent(result.ds("EXT").de("DAT").getContent());
            doc.ds("EXT").de("TIM").tryToSetContent(result.ds("EXT").de("TIM").getContent());
        }


    }
}
