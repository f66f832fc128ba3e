/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): the answer of a
 * server call, with its result data or its exception.
 */
package so.kernel.core;

public class TransactionEvent extends KernelEvent {

    private final DataSet result;
    private final Exception exception;
    private Object destination;

    public TransactionEvent(Object source, int id, DataSet result, Exception exception) {
        super(source, id);
        this.result = result;
        this.exception = exception;
    }

    public DataSet getResult() { return result; }
    public Exception getException() { return exception; }
    public Object getDestination() { return destination; }
    public void setDestination(Object d) { destination = d; }
}
