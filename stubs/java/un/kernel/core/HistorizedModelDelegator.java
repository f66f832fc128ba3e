/*
 * Stand-in for the ASYCUDA reference data access (un.kernel.core): the model
 * of a historized reference table for a code field: the rows of the table
 * (the server stand-in's tables/<TAB>.csv), keyed on one of its columns
 * (by position); a table keyed on a later column goes with the value of its
 * first (e.g. the national codes of a procedure).
 */
package un.kernel.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import so.kernel.core.ht.DefaultHistorizeModel;
import so.kernel.server.AppServer;

public class HistorizedModelDelegator extends DefaultHistorizeModel {

    private final int column;

    public HistorizedModelDelegator(String table, int column) {
        super(table);
        this.column = column;
    }

    public HistorizedModelDelegator(String table) {
        this(table, 0);
    }

    public String getTable() { return table; }


    /** The key of a row: the value of the model's column. */
    public String keyOf(Map<String, String> row) {
        List<String> v = new ArrayList<>(row.values());
        return column < v.size() ? v.get(column) : "";
    }

    /** "key - name" of a row: its key and its first other column that is not a validity date. */
    private String label(Map<String, String> row) {
        String k = keyOf(row);
        for (Map.Entry<String, String> c : row.entrySet()) if (!c.getValue().equals(k) && !c.getValue().isEmpty() && !c.getKey().contains("_VALID_")) return k + " - " + c.getValue();
        return k;
    }

    /** "key - name", one per row. */
    public List<String> getLabels() {
        List<String> out = new ArrayList<>();
        for (Map<String, String> row : getRows()) out.add(label(row));
        return out;
    }

    /** "key - name" of the rows whose first column holds the value: the name is the column after the key. */
    public List<String> getLabels(String first) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> row : getRows()) {
            List<String> v = new ArrayList<>(row.values());
            if (v.get(0).equalsIgnoreCase(first.trim())) out.add(column + 1 < v.size() && !v.get(column + 1).isEmpty() ? keyOf(row) + " - " + v.get(column + 1) : keyOf(row));
        }
        return out;
    }

    /** The label of a code's row, else the code itself. */
    public String labelOf(String code) {
        for (Map<String, String> row : getRows()) if (keyOf(row).equals(code)) return label(row);
        return code;
    }

    /** The key in a chosen label ("key - name") or typed in either case, else the typed text itself. */
    public String codeOf(String text) {
        for (Map<String, String> row : getRows()) {
            String k = keyOf(row);
            if (text.equalsIgnoreCase(k) || text.startsWith(k + " - ")) return k;
        }
        return text;
    }
    public int getColumn() { return column; }

    /** The column a field of this format shows: the column the format names (e.g. "CUO_NAM"), else the model's. */
    public String columnOf(String format) {
        List<Map<String, String>> rows = getRows();
        if (rows.isEmpty()) return null;
        List<String> cols = new ArrayList<>(rows.get(0).keySet());
        return cols.contains(format) ? format : column < cols.size() ? cols.get(column) : null;
    }

    /** The value of this model's column in a row. */
    public String valueOf(Map<String, String> row) {
        List<String> cols = new ArrayList<>(row.keySet());
        return column < cols.size() ? row.get(cols.get(column)) : null;
    }

    /** The values of the column, in the table's order. */
    public List<String> getValues() {
        List<String> out = new ArrayList<>();
        for (Map<String, String> row : getRows()) out.add(valueOf(row));
        return out;
    }

    private un.kernel.core.KDocument document;
    public HistorizedModelDelegator(so.kernel.core.KDocument doc, String table, int column) {
        this(table, column);
        document = doc instanceof un.kernel.core.KDocument ? (un.kernel.core.KDocument) doc : null;
    }
    /** The document the model serves (a plain one when not given). */
    public un.kernel.core.KDocument getDocument() { return document != null ? document : new un.kernel.core.KDocument(); }
}
