/*
 * Stops operation 383 before sending when the declaration has not been selected or was selected
 * green, showing the reason to the user and consuming the event.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

public class R_LodgementChecks
        extends Rule {

    public void apply(KernelEvent e) {
        PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;

        int op = ev.getOperation().getID();

        if (op == 383) {
            ;
        } else
            return;

        D_asysad doc = (D_asysad) ev.getDocument();
        String message = null;

        if (doc.ds("PTY").ds("COL").de("DSC").getString("").trim().equals(
            "")) {
            message = lng("You are not allowed to lodge this declaration!") +
                    "\n" + lng("Declaration is not yet selected !");
        }

        // Checked after the selection test, so an IND of "0" replaces the earlier message.
        if ("0".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim()) &&
                op == 383) {
            message = lng("Declaration is selected green");
        }

        if (message != null) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                message);
            // The event is consumed only when one of the two checks set a message.
            e.consume();
            return;
        }

    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);

    }

}
