package un.broker.asysad.client.rules;

import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;
import un.broker.asysad.D_asysad;

/**
 * Enables the "View B/L" event (1034) when the declaration names a manifest
 * (IDE.MAN) and item 1 a transport document (LNK.TPT), as R_ViewBol needs
 * them; the twin of R_ManageViewRcptEvent for the receipt.
 */
public class R_ManageViewBolEvent extends Rule {
    public void apply(KernelEvent e) {
        D_asysad sad;
        // On focus the event's source is the declaration; other events reach it through their data
        // field, and an event without one changes nothing.
        if (e instanceof GUIFormGainFocusEvent) sad = (D_asysad) e.getSource();
        else {
            DataField d = e.getDataField();
            if (d == null) return;
            sad = (D_asysad) d.getDocument();
        }
        if (sad == null) return;
        KNumberedSubDataSet itm = (KNumberedSubDataSet) sad.ds("ITM");
        // With no items there is no transport document, so 1034 stays disabled.
        boolean bl = itm.countDocuments() > 0 && !itm.getDocument(1).ds("LNK").de("TPT").getString("").trim().isEmpty();
        sad.setEnabledOperationEvent(1034, !sad.ds("IDE").de("MAN").getString("").trim().isEmpty() && bl);
    }
}
