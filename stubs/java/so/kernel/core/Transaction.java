/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): the server
 * transaction of a document's final action.
 */
package so.kernel.core;

public class Transaction {

    private final int finalAction;
    private boolean commited;

    public Transaction(int finalAction) {
        this.finalAction = finalAction;
    }

    public int getFinalAction() { return finalAction; }
    public boolean isCommited() { return commited; }
    public void setCommited(boolean b) { commited = b; }

    /** Runs a middle event of the document's binder within the transaction. */
    public TransactionEvent runMiddleEvent(Document doc, so.kernel.core.events.ServerEvent e) {
        return doc.applyMiddleEvent(e.getID(), e.getDataSet());
    }
}
