/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons): the table facet of a
 * sub-data set with its column facets and number formats (a number column
 * shows its numbers in its format).
 */
package un.adtcommons.client.swing;

import java.util.Map;

import javax.swing.JTable;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTableSDS;

public class VisualFacetJTableSDSImpl<T> extends VisualFacetJTableSDS {

    public VisualFacetJTableSDSImpl(Data data, JTable table, String[] columnNames, Object[] dataNames, VisualFacet[] facets,
                                    boolean editable, boolean sortable, Map<Integer, String> numericFormats,
                                    Object o1, Object o2, Object o3) {
        super(data, table, columnNames, dataNames, facets, editable, sortable);
        this.numericFormats = numericFormats;
        refresh(); // the rows it already shows read in their columns' formats
        if (numericFormats != null) for (Map.Entry<Integer, String> f : numericFormats.entrySet()) {
            if (f.getKey() >= table.getColumnCount()) continue;
            table.getColumnModel().getColumn(f.getKey()).setCellRenderer(new javax.swing.table.DefaultTableCellRenderer() {
                @Override
                protected void setValue(Object v) { // a number reads in its column's format, as in a number field
                    java.math.BigDecimal n = v == null ? null : DataField.number(v.toString());
                    super.setValue(n == null ? v : DataField.shown(n, f.getValue()));
                }
            });
        }
    }

    public VisualFacetJTableSDSImpl(Data data, JTable table, String[] columnNames, Object[] dataNames, VisualFacet[] facets,
                                    boolean editable, boolean sortable, Map<Integer, String> numericFormats) {
        this(data, table, columnNames, dataNames, facets, editable, sortable, numericFormats, null, null, null);
    }
    public VisualFacetJTableSDSImpl(Data data, JTable table, String[] columnNames, Object[] dataNames, VisualFacet[] facets,
                                    boolean editable, boolean sortable, Object o1, Map<Integer, String> numericFormats, Object o2) {
        this(data, table, columnNames, dataNames, facets, editable, sortable, numericFormats, o1, o2, null);
    }
}
