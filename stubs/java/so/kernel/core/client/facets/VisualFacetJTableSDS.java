/*
 * Stand-in for the ASYCUDA desktop framework: a table whose rows are the
 * sub-documents of a sub-data set (the content of the given field, or the
 * set itself) and whose columns are paths in them.
 */
package so.kernel.core.client.facets;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.VisualFacet;

public class VisualFacetJTableSDS extends VisualFacet {

    private final String[] columnNames;
    private final Object[] dataNames;
    private final boolean editable;
    private final VisualFacet[] facets;
    private final Model model = new Model();
    /** The numeric formats of the number columns (column: format), which their cells' numbers read and are kept in. */
    protected java.util.Map<Integer, String> numericFormats;

    public VisualFacetJTableSDS(Data data, JTable table, String[] columnNames, Object[] dataNames,
                                VisualFacet[] facets, boolean editable, boolean sortable) {
        super(null, table);
        this.columnNames = columnNames;
        this.dataNames = dataNames;
        this.editable = editable;
        this.facets = facets;
        table.setModel(model);
        setData(set(data));
    }

    private static Data set(Data d) {
        return d != null && d.getContent() instanceof DataSet ? (DataSet) d.getContent() : d;
    }

    public KNumberedSubDataSet getSubDataSet() {
        return data instanceof KNumberedSubDataSet ? (KNumberedSubDataSet) data : null;
    }

    /** The sub-document shown on a row (from 0). */
    public DataSet getRow(int row) {
        return getSubDataSet() == null ? null : getSubDataSet().getDocument(row + 1);
    }

    @Override
    public void refresh() {
        if (model == null) return;
        if (numericFormats != null && getSubDataSet() != null) for (int r = 0; r < getSubDataSet().countDocuments(); r++) // a number cell reads in its column's format, typed or not
            for (java.util.Map.Entry<Integer, String> f : numericFormats.entrySet()) {
                Data d = f.getKey() < dataNames.length ? getRow(r).getData(String.valueOf(dataNames[f.getKey()])) : null;
                if (d instanceof so.kernel.core.DataField) ((so.kernel.core.DataField) d).setFormat(f.getValue());
            }
        model.fireTableDataChanged();
    }

    private class Model extends AbstractTableModel {
        public int getRowCount() {
            KNumberedSubDataSet s = getSubDataSet();
            if (s == null) return 0;
            int n = s.countDocuments();
            while (n > 0 && s.getDocument(n).isEmpty()) n--;
            return n;
        }
        public int getColumnCount() { return columnNames.length; }
        @Override
        public String getColumnName(int c) { return columnNames[c]; }
        public Object getValueAt(int r, int c) {
            Data d = getRow(r).getData(String.valueOf(dataNames[c]));
            return d == null || d.getContent() == null ? "" : d.getContent();
        }
        @Override
        public boolean isCellEditable(int r, int c) { return editable && getRow(r).getData(String.valueOf(dataNames[c])).isEnabled(); }
        @Override
        public void setValueAt(Object v, int r, int c) {
            Data d = getRow(r).getData(String.valueOf(dataNames[c]));
            if (facets == null || c >= facets.length || !(facets[c] instanceof VisualFacetJDouble)) { d.tryToSetContent(v); return; }
            VisualFacetJDouble cell = (VisualFacetJDouble) facets[c]; // a number cell reads and refuses what is typed as its number field does
            cell.getTextComponent().setToolTipText(columnNames[c]); // the cell's data is named after its column
            cell.setData(d);
            if (numericFormats != null && numericFormats.get(c) != null) ((so.kernel.core.DataField) d).setFormat(numericFormats.get(c));
            cell.getTextComponent().setText(v == null ? "" : v.toString());
            cell.commit();
        }
    }
}
