/*
 * Stand-in for the ASYCUDA kernel (un.kernel.client): shows the modal
 * end-of-transaction dialog and returns when the user has chosen.
 */
package un.kernel.client;

import javax.swing.SwingUtilities;

import so.kernel.client.KEndOfTransactionDialog;

public final class KEndOfTransactionDialogDisplayer {

    private KEndOfTransactionDialogDisplayer() { }

    public static void showKEndOfTransaction(KEndOfTransactionDialog dlg) {
        if (SwingUtilities.isEventDispatchThread()) {
            dlg.setVisible(true);
            return;
        }
        try {
            SwingUtilities.invokeAndWait(() -> dlg.setVisible(true));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
