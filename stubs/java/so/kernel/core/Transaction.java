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

    /**
     * Runs a middle event of the document's binder within the transaction. A document holding a text a field refused
     * (a word in a number field) is not sent: the answer refuses it, naming the fields, as the server does (RES.Err_flg 2).
     */
    public TransactionEvent runMiddleEvent(Document doc, so.kernel.core.events.ServerEvent e) {
        java.util.List<String> refused = new java.util.ArrayList<>();
        for (DataField f : doc.allFields()) if (f.isRefused()) refused.add(so.kernel.client.ErrorWindow.line(f));
        if (refused.isEmpty()) return doc.applyMiddleEvent(e.getID(), e.getDataSet());
        DataSet res = new DataSet();
        res.seg("RES").add("Err_flg", "2");
        res.ds("RES").add("Err_msg", String.join("\n", refused));
        return new TransactionEvent(doc, e.getID(), res, null);
    }
}
