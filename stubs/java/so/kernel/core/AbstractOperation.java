/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): an operation of
 * a binder ("New", "View", "Find"...) with the final actions it offers.
 */
package so.kernel.core;

import java.util.ArrayList;
import java.util.List;

public class AbstractOperation {

    private final String name;
    private final List<Operation> finalActions = new ArrayList<>();

    public AbstractOperation(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public List<Operation> getFinalActions() { return finalActions; }

    public Operation getFinalAction(int id) {
        for (Operation o : finalActions) if (o.getID() == id) return o;
        return null;
    }

    /** Whether the document is read from the server (not a new one). */
    public boolean isKnownIED() { return !creates && !name.contains("New") && !name.equals("Find"); }

    /** An operation equals its own name. */
    @Override
    public boolean equals(Object o) {
        if (o instanceof String) return name.equals(o);
        return o instanceof AbstractOperation && name.equals(((AbstractOperation) o).name);
    }

    @Override
    public int hashCode() { return name.hashCode(); }

    @Override
    public String toString() { return name; }

    /** An operation that makes a new document though its name does not say "New" (binder setting <op>.new=true). */
    private boolean creates;

    public void setCreatesDocument(boolean b) { creates = b; }
}
