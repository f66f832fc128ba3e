/*
 * Asks for confirmation before a delete is sent. When the operation id is 260 and the finder has a
 * selected document, it shows a dialog that names that document's COD. The event is consumed
 * unless the answer is 0. Other operation ids, and a missing selection, pass through untouched.
 */
package un.broker.valctlfile.client.rules;

import java.text.MessageFormat;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.valctlfile.C_valctlfile;

public class R_DeleteConfirmation extends Rule implements C_valctlfile {

    public void apply(KernelEvent e) {

        // The cast means this rule must only receive PrepareDocumentToSendEvent instances. Any
        // other event type would throw a ClassCastException here.
        PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;
        int op = ev.getOperation().getID();
        DataSet doc = null;

        switch (op) {

            case 260: {
                doc = ev.getFinderSelectedDocument();
                if (doc != null) {
                    MessageFormat formater = new MessageFormat(lng("Do you want to delete valuation control file: {0}? please confirm..."));
                    int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
                            formater.format(new Object[]{
                        doc.de("COD").getString("")
                    }),
                            lng("Confirmation"),
                            2,
                            3,
                            null);
                    // Only answer 0 lets the event continue; every other returned value consumes
                    // it.
                    if (answer != 0) {
                        ev.consume();
                    }
                }
                break;
            }
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
