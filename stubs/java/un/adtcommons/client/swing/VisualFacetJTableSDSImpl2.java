/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons): a table of
 * sub-documents (as VisualFacetJTableSDS) whose number columns are shown in
 * a numeric format: the column's own, or the switch format when the row's
 * switch column is filled (e.g. weight, or supplementary units when a unit
 * is given). The decimals of a format are the setting
 * Client.format.<format>.decimals.
 */
package un.adtcommons.client.swing;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import so.kernel.core.Data;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTableSDS;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Wraps the table's model so reads of a formatted column's number come back as plain text, rounded
 * half-up to the format's configured decimals when set; a filled switch column picks the switch
 * format when given, other values pass unchanged, and inner changes are re-fired.
 */
public class VisualFacetJTableSDSImpl2 extends VisualFacetJTableSDS {

    public VisualFacetJTableSDSImpl2(Data data, JTable table, String[] columnNames, Object[] dataNames,
                                     VisualFacet[] facets, boolean editable, boolean sortable,
                                     Map<Integer, String> numericFormats, Object a, Object b, Object c,
                                     int switchColumn, String switchFormat) {
        super(data, table, columnNames, dataNames, facets, editable, sortable);
        TableModel inner = table.getModel();
        AbstractTableModel shown = new AbstractTableModel() {
            public int getRowCount() { return inner.getRowCount(); }
            public int getColumnCount() { return inner.getColumnCount(); }
            @Override
            public String getColumnName(int col) { return inner.getColumnName(col); }
            @Override
            public boolean isCellEditable(int r, int col) { return inner.isCellEditable(r, col); }
            @Override
            public void setValueAt(Object v, int r, int col) { inner.setValueAt(v, r, col); }
            public Object getValueAt(int r, int col) {
                Object v = inner.getValueAt(r, col);
                String fmt = numericFormats == null ? null : numericFormats.get(col);
                if (fmt == null || v == null || v.toString().isEmpty()) return v;
                Object sw = switchColumn >= 0 && switchColumn < getColumnCount() ? inner.getValueAt(r, switchColumn) : null;
                if (sw != null && !sw.toString().trim().isEmpty() && switchFormat != null) fmt = switchFormat;
                String dec = GlobalConfigUtilities.getProperty("Client.format." + fmt + ".decimals");
                try {
                    BigDecimal n = new BigDecimal(v.toString().trim());
                    return dec == null ? n.toPlainString() : n.setScale(Integer.parseInt(dec.trim()), RoundingMode.HALF_UP).toPlainString();
                } catch (NumberFormatException e) {
                    return v;
                }
            }
        };
        inner.addTableModelListener(e -> shown.fireTableChanged(new TableModelEvent(shown, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType())));
        table.setModel(shown);
    }
}
