/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): the operations
 * a user may start on a binder.
 */
package so.kernel.core;

import java.util.ArrayList;
import java.util.List;

public class Operations {

    private final List<AbstractOperation> list;

    public Operations(List<AbstractOperation> list) {
        this.list = new ArrayList<>(list);
    }

    public int size() { return list.size(); }
    public AbstractOperation getOperationAt(int i) { return list.get(i); }

    public AbstractOperation getOperation(String name) {
        for (AbstractOperation o : list) if (o.getName().equals(name)) return o;
        return null;
    }

    public AbstractOperation get(String name) { return getOperation(name); }

    /** The final action of an id among the operations, or null. */
    public Operation getOperation(int id) {
        for (AbstractOperation o : list) if (o.getFinalAction(id) != null) return o.getFinalAction(id);
        return null;
    }
}
