/*
 * Stand-in for the ASYCUDA desktop framework: a table showing the rows a
 * table controller maps from the data (the content of the given field, e.g.
 * a sub-data set); it follows the controller's changes.
 */
package so.kernel.core.client.facets;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import so.kernel.core.Data;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.table.TableFacetController;

public class VisualFacetJTable extends VisualFacet {

    private final TableFacetController controller;
    private final AbstractTableModel model;

    public VisualFacetJTable(Data data, JTable table, TableFacetController controller, boolean editable) {
        super(null, table);
        this.controller = controller;
        model = new AbstractTableModel() {
            public int getRowCount() { return controller.getRowSize(); }
            public int getColumnCount() { return controller.getColumnSize(); }
            @Override
            public String getColumnName(int c) { return controller.getColumnAt(c); }
            public Object getValueAt(int r, int c) { return controller.getValue(c, r); }
            @Override
            public boolean isCellEditable(int r, int c) { return editable && controller.isEditable(c); }
            @Override
            public void setValueAt(Object v, int r, int c) { controller.setValue(c, r, v); }
        };
        table.setModel(model);
        controller.addControllerListener(e -> {
            if (SwingUtilities.isEventDispatchThread()) model.fireTableDataChanged();
            else SwingUtilities.invokeLater(model::fireTableDataChanged);
        });
        setData(data);
        controller.setData(data == null ? null : data.getContent());
    }

    public TableFacetController getController() { return controller; }

    @Override
    public void refresh() {
        if (model != null) model.fireTableDataChanged();
    }
}
