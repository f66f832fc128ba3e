/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): the format of
 * a lookup of a reference-table field: its name ("CUO_CODNAM"), length and the
 * columns it shows (column name and width).
 */
package so.kernel.client;

import java.util.LinkedHashMap;
import java.util.Map;

public class KLookupModel {

    private final String name;
    private final int length;
    private final Map<String, Integer> columns = new LinkedHashMap<>();

    public KLookupModel(String name) { this(name, 0); }

    public KLookupModel(String name, int length) {
        this.name = name;
        this.length = length;
    }

    public String getName() { return name; }
    public String getField() { return name; }
    public int getLength() { return length; }
    public void addColumn(String column, int width) { columns.put(column, width); }
    public Map<String, Integer> getColumns() { return columns; }

    /** The columns of the lookup (those added, else from the name): "CUO_CODNAM2" is CUO_COD and CUO_NAM2; "CUO_NAM" only CUO_NAM. */
    public java.util.List<String> lookupColumns() {
        java.util.List<String> out = new java.util.ArrayList<>(columns.keySet());
        if (!out.isEmpty()) return out;
        int i = name.indexOf("CODNAM");
        if (i < 0) i = name.indexOf("CODDSC");
        if (i >= 0) {
            out.add(name.substring(0, i) + "COD");
            out.add(name.substring(0, i) + name.substring(i + 3));
        } else {
            out.add(name);
        }
        return out;
    }
    public int size() { return lookupColumns().size(); }
    /** The width in pixels of a column (codes narrow, names wide). */
    public int getColWidth(int i) { String c = lookupColumns().get(i); return columns.containsKey(c) ? columns.get(c) : c.endsWith("COD") ? 60 : 220; }
    public int getWidth() { int w = 0; for (int i = 0; i < size(); i++) w += getColWidth(i); return w; }
    /** The length of the code typed in the field. */
    public int getFieldLength() { return length > 0 ? length : 17; }
    /** The text shown for a row: the values of the columns, joined by " - ". */
    public String label(java.util.Map<String, String> row) {
        StringBuilder sb = new StringBuilder();
        for (String c : lookupColumns()) {
            String v = row.get(c);
            if (v == null && c.matches(".*\\d$")) v = row.get(c.substring(0, c.length() - 1));
            if (v == null || v.isEmpty()) continue;
            if (sb.length() > 0) sb.append(" - ");
            sb.append(v);
        }
        return sb.toString();
    }
}
