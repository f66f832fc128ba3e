/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.events):
 * FINAL_ACTION_REQUESTED; a rule that consumes it stops the final action.
 * From a finder it carries the chosen result.
 */
package so.kernel.core.events;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Operation;

public class PrepareDocumentToSendEvent extends KernelEvent {

    private final Operation operation;
    private final DataSet finderSelectedDocument;

    public PrepareDocumentToSendEvent(Document doc, Operation operation, DataSet finderSelectedDocument) {
        super(doc, KernelEventConstants.FINAL_ACTION_REQUESTED);
        this.operation = operation;
        this.finderSelectedDocument = finderSelectedDocument;
    }

    public Document getDocument() { return (Document) getSource(); }
    public Operation getOperation() { return operation; }
    public Operation getFinalAction() { return operation; }
    public DataSet getFinderSelectedDocument() { return finderSelectedDocument; }

    private boolean haveResult;
    /** The data sent to the server: the document itself. */
    public Document getResult() { return getDocument(); }
    public boolean isHaveResult() { return haveResult; }
    public void setHaveResult(boolean b) { haveResult = b; }
}
