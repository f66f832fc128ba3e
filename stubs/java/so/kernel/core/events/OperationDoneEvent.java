/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.events): a final
 * action has been done by the server; carries its answer.
 */
package so.kernel.core.events;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Operation;

public class OperationDoneEvent extends KernelEvent {

    private final Operation finalAction;
    private final ServerEvent serverEvent;

    public OperationDoneEvent(Document doc, Operation finalAction, ServerEvent serverEvent) {
        super(doc, KernelEventConstants.OPERATION_DONE);
        this.finalAction = finalAction;
        this.serverEvent = serverEvent;
    }

    public Document getDocument() { return (Document) getSource(); }
    public Operation getFinalAction() { return finalAction; }
    public ServerEvent getServerEvent() { return serverEvent; }

    /** The operation the document was started for. */
    public so.kernel.core.AbstractOperation getStartOperation() { return getDocument().getStartedOperation(); }
}
