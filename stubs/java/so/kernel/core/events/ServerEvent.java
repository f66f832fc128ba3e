/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.events): an event
 * sent to or answered by the server, with its data.
 */
package so.kernel.core.events;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;

public class ServerEvent extends KernelEvent {

    public ServerEvent(DataSet data, int id) {
        super(data, id);
    }

    public DataSet getDataSet() { return (DataSet) getSource(); }

    private Object destination;
    /** The binder that answered (null when none did). */
    public Object getDestination() { return destination; }
    public void setDestination(Object d) { destination = d; }
}
