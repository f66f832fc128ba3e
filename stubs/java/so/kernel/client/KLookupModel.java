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
}
