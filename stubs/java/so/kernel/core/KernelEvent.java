/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): an event with
 * its id and source; rules registered for the id react to it.
 */
package so.kernel.core;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class KernelEvent extends EventObject {

    private final int id;
    private boolean consumed;
    private Object value;
    private final List<KernelEvent> attached = new ArrayList<>();

    private static final Object NO_SOURCE = new Object();

    public KernelEvent(int id) {
        this(null, id);
    }

    public KernelEvent(Object source, int id) {
        super(source == null ? NO_SOURCE : source);
        this.id = id;
    }

    @Override
    public Object getSource() { return source == NO_SOURCE ? null : source; }
    public int getID() { return id; }
    public void consume() { consumed = true; }
    public boolean isConsumed() { return consumed; }

    /** The source as data. */
    public Data getData() { return source instanceof Data ? (Data) source : null; }
    public DataField getDataField() { return source instanceof DataField ? (DataField) source : null; }

    /** The value a DATA_CHANGING event proposes. */
    public void attachValue(Object v) { value = v; }
    public Object getValue() { return value; }

    public void attach(KernelEvent e) { attached.add(e); }
    public KernelEvent[] getAllEvents() { return attached.toArray(new KernelEvent[0]); }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + id + "]"; }

    /** The source as a data set (e.g. the document of a document event). */
    public DataSet getDataSet() { return source instanceof DataSet ? (DataSet) source : null; }
    /** The name of an event's id (its KernelEventConstants name, else the number). */
    public static String getEventName(KernelEvent e) {
        for (java.lang.reflect.Field f : KernelEventConstants.class.getFields()) {
            try {
                if (f.getType() == int.class && f.getInt(null) == e.getID()) return f.getName();
                if (f.getType() == KernelEvent.class && ((KernelEvent) f.get(null)).getID() == e.getID()) return f.getName();
            } catch (IllegalAccessException x) { /* next */ }
        }
        return String.valueOf(e.getID());
    }

    private boolean readOnly;
    /** Marks the event as not to be changed by rules (answers itself). */
    public KernelEvent setReadOnly() { readOnly = true; return this; }
    public boolean isReadOnly() { return readOnly; }

    /** An event of the same id as a kernel event constant (KernelEventConstants). */
    public KernelEvent(Object source, KernelEvent idOf) { this(source, idOf.getID()); }
}
