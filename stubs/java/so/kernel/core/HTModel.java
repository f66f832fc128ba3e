/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): the model of a
 * historized reference table column (UN_*_TAB) that a lookup field offers:
 * the values of the column, read from the server's reference table.
 */
package so.kernel.core;

import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;

import so.kernel.server.AppServer;

public class HTModel extends DefaultComboBoxModel<String> {

    private final String table;
    private final int column;

    public HTModel(String table, int column) {
        this.table = table;
        this.column = column;
        for (Map<String, String> row : rows()) {
            List<String> v = new java.util.ArrayList<>(row.values());
            if (column < v.size()) addElement(v.get(column));
        }
    }

    public String getTable() { return table; }
    public int getColumn() { return column; }

    /** The rows of the table (column name to value). */
    public List<Map<String, String>> rows() { return AppServer.get().table(table); }
}
