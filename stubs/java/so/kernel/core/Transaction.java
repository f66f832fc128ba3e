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
}
