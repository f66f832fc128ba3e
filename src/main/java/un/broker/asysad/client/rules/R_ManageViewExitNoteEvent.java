package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;
import un.broker.asysad.D_asysad;

/**
 * Enables the "View exit notes" event (1036) once the declaration is
 * assessed (office and IDE.AST.SER/NBR/DAT, the keys R_ViewExitNote sends);
 * the twin of R_ManageViewRcptEvent for the receipt.
 */
public class R_ManageViewExitNoteEvent extends Rule {
    public void apply(KernelEvent e) {
        // Only focus events update 1036; other events leave it as it was.
        if (!(e instanceof GUIFormGainFocusEvent)) return;
        D_asysad sad = (D_asysad) e.getSource();
        DataSet ast = sad.ds("IDE").ds("AST");
        // All four keys must be set; the values are not trimmed, so a value of spaces counts as
        // set.
        sad.setEnabledOperationEvent(1036, !sad.ds("IDE").ds("CUO").de("COD").getString("").isEmpty()
            && !ast.de("SER").getString("").isEmpty() && !ast.de("NBR").getString("").isEmpty() && !ast.de("DAT").getString("").isEmpty());
    }
}
