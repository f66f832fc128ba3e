/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.search): one
 * result of a finder search: the found document's data and keys, the texts
 * shown for it, and the operations the user may run on it.
 */
package so.kernel.core.search;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import so.kernel.core.DataSet;

public class ResultItem implements java.io.Serializable {
    private final DataSet document;
    private final DataSet keys;
    private final Map<String, Object> viewable = new LinkedHashMap<>();
    private final Set<String> deniedOperations = new HashSet<>();

    public ResultItem(DataSet document, DataSet keys) { this.document = document; this.keys = keys; }

    public DataSet getDocument() { return document; }
    public DataSet getKeys() { return keys; }
    /** A text shown for the result: also the content of the field of that name in its data's normal view, where the caller added one. */
    public void addViewableData(String name, Object value) {
        viewable.put(name, value);
        if (document != null && document.getData("normal." + name) instanceof so.kernel.core.DataField)
            ((so.kernel.core.DataField) document.getData("normal." + name)).setContentSilently(value);
    }
    public Object getViewableData(String name) { return viewable.get(name); }
    public void denyOperation(String op) { deniedOperations.add(op); }
    /** Whether the user may run the operation on this result. */
    public boolean hasAccess(Object op) { return !deniedOperations.contains(String.valueOf(op)); }
}
