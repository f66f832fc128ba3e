/*
 * Stand-in for the ASYCUDA kernel (un.kernel.client): makes and shows the
 * end-of-transaction dialog (modal, on the Swing thread).
 */
package un.kernel.client;

import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import so.kernel.client.KEndOfTransactionDialog;

public final class KEndOfTransactionDialogDisplayer {

    private KEndOfTransactionDialogDisplayer() { }

    public static KEndOfTransactionDialog createKEndOfTransactionDialog(Frame owner, String msg, JComponent info) {
        KEndOfTransactionDialog[] d = new KEndOfTransactionDialog[1];
        onEdt(() -> d[0] = new KEndOfTransactionDialog(owner, msg, info));
        return d[0];
    }

    /** Shows the dialog and returns when the user has answered. */
    public static void showKEndOfTransaction(KEndOfTransactionDialog dlg) {
        onEdt(() -> { dlg.pack(); dlg.setLocationRelativeTo(dlg.getOwner()); dlg.setVisible(true); });
    }

    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) r.run();
        else try { SwingUtilities.invokeAndWait(r); } catch (Exception e) { throw new IllegalStateException(e); }
    }
}
