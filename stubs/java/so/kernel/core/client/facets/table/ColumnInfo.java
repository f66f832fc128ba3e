/*
 * Stand-in for the ASYCUDA desktop framework: one column of a table facet.
 */
package so.kernel.core.client.facets.table;

import so.kernel.core.VisualFacet;

public class ColumnInfo {

    private final String columnName;
    private final Object dataName;
    private final VisualFacet visualFacet;
    private final boolean editable;
    private final boolean sortable;

    public ColumnInfo(String columnName, Object dataName, VisualFacet facet, boolean editable, boolean sortable) {
        this.columnName = columnName;
        this.dataName = dataName;
        this.visualFacet = facet;
        this.editable = editable;
        this.sortable = sortable;
    }

    public String getColumnName() { return columnName; }
    public Object getDataName() { return dataName; }
    public VisualFacet getVisualFacet() { return visualFacet; }
    public boolean isEditable() { return editable; }
    public boolean isSortable() { return sortable; }
}
