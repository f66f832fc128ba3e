/*
 * Stand-in for the ASYCUDA reference data access (un.kernel.core): the model
 * of one column (by position) of a reference table of the server stand-in.
 */
package un.kernel.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import so.kernel.server.AppServer;

public class HistorizedModelDelegator {

    private final String table;
    private final int column;

    public HistorizedModelDelegator(String table, int column) {
        this.table = table;
        this.column = column;
    }

    public String getTable() { return table; }
    public int getColumn() { return column; }

    /** The value of this model's column in a row. */
    public String valueOf(Map<String, String> row) {
        List<String> cols = new ArrayList<>(row.keySet());
        return column < cols.size() ? row.get(cols.get(column)) : null;
    }

    /** The rows of the table. */
    public List<Map<String, String>> getRows() { return AppServer.get().table(table); }

    /** The values of the column, in the table's order. */
    public List<String> getValues() {
        List<String> out = new ArrayList<>();
        for (Map<String, String> row : getRows()) out.add(valueOf(row));
        return out;
    }
}
