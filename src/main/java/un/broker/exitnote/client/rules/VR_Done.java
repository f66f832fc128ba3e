/*
 * Once an exit note operation finishes, this rule copies the server-assigned values from the
 * reply's RES set into the document. For operation 257 it copies the identity year, series and
 * number along with the validation date, time and user. For operation 258 it copies the exit user,
 * date and time. Other operation IDs leave the document unchanged.
 */
package un.broker.exitnote.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Operation;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;

import un.broker.exitnote.C_ExitNote;
import un.broker.exitnote.D_ExitNote;
import un.broker.exitnote.client.VD_ExitNote;

public class VR_Done extends Rule implements C_ExitNote {
    D_ExitNote doc;
    VD_ExitNote vd;
    /**
     * The stored document and view are not read by apply, which takes the document from the event
     * source.
     */
    public VR_Done(D_ExitNote doc, VD_ExitNote vd){
        this.doc=doc;
        this.vd=vd;
    }
    public void apply(KernelEvent e) {
        OperationDoneEvent ev=(OperationDoneEvent)e;
        String message=null;
        String arg=null;
        Operation op=ev.getFinalAction();
        D_ExitNote doc=(D_ExitNote)e.getSource();

        // The server reply nests its values under RES.
        DataSet set=(DataSet)ev.getServerEvent().getDataSet();
        DataSet result=(DataSet)set.ds("RES");

        if(op.getID()==257) {

            doc.ds("IDE").de("YEA").tryToSetContent(result.ds("IDE").de("YEA").getContent());
            doc.ds("IDE").de("SER").tryToSetContent(result.ds("IDE").de("SER").getContent());
            doc.ds("IDE").de("NBR").tryToSetContent(result.ds("IDE").de("NBR").getContent());

            doc.ds("VAL").de("DAT").tryToSetContent(result.ds("VAL").de("DAT").getContent());
            doc.ds("VAL").de("TIM").tryToSetContent(result.ds("VAL").de("TIM").getContent());
            doc.ds("VAL").de("USR").tryToSetContent(result.ds("VAL").de("USR").getContent());
         }
        else if(op.getID()==258) {
            
            doc.ds("EXT").de("USR").tryToSetContent(result.ds("EXT").de("USR").getContent());
        	doc.ds("EXT").de("DAT").tryToSetContent(result.ds("EXT").de("DAT").getContent());
        	doc.ds("EXT").de("TIM").tryToSetContent(result.ds("EXT").de("TIM").getContent());
        	
        }

    }
}
