/*
 * Stand-in for the ASYCUDA kernel (un.kernel.core.rules): rules that connect a
 * field to a reference table (UN_*_TAB): when the field is verified, the row
 * whose key column holds its value fills the target fields from their
 * columns; a value the table does not hold is an error and empties them.
 */
package un.kernel.core.rules;

import java.util.Map;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.server.AppServer;

public final class KR_HTConnectorFactory {

    private KR_HTConnectorFactory() { }

    public static Rule getHTConnectorRule(Document doc, String table, int column, String keyName,
                                          DataField target, String targetName) {
        return getHTConnectorRule(doc, table, column, keyName, new Data[] {target}, new String[] {targetName});
    }

    public static Rule getHTConnectorRule(Document doc, String table, int column, String keyName,
                                          Data[] targets, String[] targetNames) {
        return new Rule() {
            @Override
            protected void apply(KernelEvent e) {
                DataField f = e.getDataField();
                if (f == null) return;
                if (f.isEmpty()) {
                    for (Data t : targets) if (t.getContent() != null) t.tryToSetContent(null);
                    return;
                }
                Map<String, String> row = AppServer.get().lookup(table, keyName, f.getString(""));
                if (row == null) {
                    // an unknown value has no name (set silently: the name's own rules would take the value away)
                    for (Data t : targets) if (t instanceof DataField) ((DataField) t).setContentSilently(null);
                    setError(f, f.getString("") + ": unknown value (" + table + ")");
                    return;
                }
                for (int i = 0; i < targets.length; i++) {
                    String v = row.get(targetNames[i]);
                    Object old = targets[i].getContent();
                    if (v != null && (old == null || !v.equals(old.toString()))) targets[i].tryToSetContent(v);
                }
            }
        };
    }
}
