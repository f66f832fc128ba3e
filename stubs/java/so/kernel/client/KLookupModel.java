/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): the columns
 * a lookup of a reference-table field shows (column name and width).
 */
package so.kernel.client;

import java.util.LinkedHashMap;
import java.util.Map;

public class KLookupModel {

    private final String field;
    private final int length;
    private final Map<String, Integer> columns = new LinkedHashMap<>();

    public KLookupModel(String field, int length) {
        this.field = field;
        this.length = length;
    }

    public void addColumn(String name, int width) { columns.put(name, width); }
    public String getField() { return field; }
    public int getLength() { return length; }
    public Map<String, Integer> getColumns() { return columns; }
}
