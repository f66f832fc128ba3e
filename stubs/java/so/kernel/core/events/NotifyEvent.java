/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.events): a
 * notification the server pushes to an open document (e.g. the progress of a
 * print job), with its data.
 */
package so.kernel.core.events;

import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;

public class NotifyEvent extends KernelEvent {

    private final DataSet data;

    public NotifyEvent(Object source, int id, DataSet data) {
        super(source, id);
        this.data = data;
    }

    @Override
    public Data getData() { return data; }
}
