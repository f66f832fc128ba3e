/*
 * Stand-in for the ASYCUDA EMS library (so.ems.client.facet): the rows of a
 * file list (one per file) and their property columns.
 */
package so.ems.client.facet;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class DefaultPropertyModel extends AbstractTableModel {
    private final List<DefaultPropertyColumn> columns = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public void addColumn(DefaultPropertyColumn c) { columns.add(c); fireTableStructureChanged(); }
    public void addFileNameColumn() { addColumn(new DefaultPropertyColumn("FILE", "File name", null, so.ems.client.facet.property.convertor.StringConvertor.getInstance())); }
    public void addProgressColumn() { addColumn(new DefaultPropertyColumn("PROGRESS", "Progress", null, so.ems.client.facet.property.convertor.StringConvertor.getInstance())); }

    public int getRowCount() { return rows.size(); }
    public int getColumnCount() { return columns.size(); }
    @Override
    public String getColumnName(int c) { return columns.get(c).getLabel(); }
    public Object getValueAt(int r, int c) { Object[] row = rows.get(r); return c < row.length ? row[c] : null; }
    /** The value of a property of a file. */
    public Object getValue(int row, int column) { return getValueAt(row, column); }

    /** Adds a file with its property values (in the columns' order). */
    public void addRow(Object... values) { rows.add(values.clone()); fireTableRowsInserted(rows.size() - 1, rows.size() - 1); }
    public void removeRow(int r) { rows.remove(r); fireTableRowsDeleted(r, r); }

    /** The index of the column of that name (e.g. "FILE"), or -1. */
    public int findColumn(String name) {
        for (int c = 0; c < columns.size(); c++) if (columns.get(c).getName().equals(name)) return c;
        return -1;
    }
    /** The user edits the properties of a file (its code, number, date), not its name or progress. */
    @Override
    public boolean isCellEditable(int r, int c) { return c != findColumn("FILE") && c != findColumn("PROGRESS"); }
    @Override
    public void setValueAt(Object v, int r, int c) {
        Object[] row = rows.get(r);
        if (c >= row.length) { row = java.util.Arrays.copyOf(row, columns.size()); rows.set(r, row); }
        row[c] = v;
        fireTableCellUpdated(r, c);
    }
}
