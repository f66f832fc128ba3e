package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;
import un.broker.asysad.D_asysad;

/**
 * Enables the "View inspection act" event (1038) once the declaration is
 * registered (office and IDE.REG.SER/NBR/DAT, the keys R_ViewInspAct sends);
 * the twin of R_ManageViewRcptEvent for the receipt.
 */
public class R_ManageViewInspActEvent extends Rule {
    public void apply(KernelEvent e) {
        // Only focus events update 1038; other events leave it as it was.
        if (!(e instanceof GUIFormGainFocusEvent)) return;
        D_asysad sad = (D_asysad) e.getSource();
        DataSet reg = sad.ds("IDE").ds("REG");
        // All four keys must be set; the values are not trimmed, so a value of spaces counts as
        // set.
        sad.setEnabledOperationEvent(1038, !sad.ds("IDE").ds("CUO").de("COD").getString("").isEmpty()
            && !reg.de("SER").getString("").isEmpty() && !reg.de("NBR").getString("").isEmpty() && !reg.de("DAT").getString("").isEmpty());
    }
}
