/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.ht): a
 * historized reference table as the client sees it: its rows (a CSV table of
 * the server stand-in) and their columns.
 */
package so.kernel.core.ht;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import so.kernel.server.AppServer;

public class DefaultHistorizeModel extends so.kernel.core.DefaultReferenceModel {

    protected final String table;

    public DefaultHistorizeModel(String table) {
        this.table = table;
    }

    public String getTableName() { return table; }

    public List<Map<String, String>> getRows() { return AppServer.get().table(table); }

    public int getRowCount() { return getRows().size(); }

    /**
     * The value of a column of a row. A lookup group such as "CUO_CODNAM" is
     * the code and the name of the row ("CUO_COD" and "CUO_NAM", joined by " - ").
     */
    public String getValueAt(int row, String column) {
        Map<String, String> r = getRows().get(row);
        if (r.containsKey(column)) return r.get(column);
        if (column.contains("CODNAM")) {
            String base = column.replace("CODNAM", "COD");
            String suffix = base.substring(base.indexOf("COD") + 3);
            String cod = r.get(base.substring(0, base.length() - suffix.length()));
            String nam = r.get(column.replace("CODNAM", "NAM"));
            if (nam == null) nam = r.get(column.replace("CODNAM", "DSC"));
            return cod == null ? null : nam == null ? cod : cod + " - " + nam;
        }
        return null;
    }

    /** The row whose column holds the value, or null. */
    public Map<String, String> find(String column, String value) {
        if (value == null) return null;
        for (Map<String, String> r : getRows()) if (value.trim().equalsIgnoreCase(r.get(column))) return r;
        return null;
    }

    /** The values of a column (the codes offered by a combo box). */
    public List<String> values(String column) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < getRowCount(); i++) {
            String v = getValueAt(i, column);
            if (v != null) out.add(v);
        }
        return out;
    }
}
