/*
 * Stand-in for the ASYCUDA desktop framework: the end-of-transaction dialog
 * offering the given options (KEndOfTransactionDialog EXIT 1, CONTINUE 2,
 * REPEAT 4): Exit closes the document, Repeat closes it and starts the same
 * operation again, Continue keeps it open.
 */
package so.kernel.core.client.rules;

import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.StartOperationEvent;

public class KR_EndOfTransaction extends Rule {

    private final int options;

    public KR_EndOfTransaction(int options) {
        this.options = options;
    }

    @Override
    protected void apply(KernelEvent e) {
        OperationDoneEvent ev = (OperationDoneEvent) e;
        Document doc = ev.getDocument();
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),
                ev.getFinalAction().getHumanName() + " is done.", options, null);
        dlg.setVisible(true);
        int option = dlg.getOption();
        if (option == KEndOfTransactionDialog.EXIT || option == KEndOfTransactionDialog.REPEAT) doc.fire(new DoCloseEvent(doc));
        if (option == KEndOfTransactionDialog.REPEAT) {
            doc.fire(new StartOperationEvent(doc.getBinderName(), doc, doc.getOperationClassName(), null));
        }
    }
}
