/*
 * Stand-in for the ASYCUDA swing library (so.swing.filelist): a list of
 * attached files shown as a table (one row per file, its property columns).
 */
package so.swing.filelist;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import so.ems.client.facet.DefaultPropertyModel;

public class KFileList extends JScrollPane {
    public enum Buttons { ADD, REMOVE, OPEN, SAVE }

    private DefaultPropertyModel model = new DefaultPropertyModel();
    private final JTable table = new JTable();
    private boolean editable = true;

    public KFileList() { setViewportView(table); table.setModel(model); }

    public DefaultPropertyModel getModel() { return model; }
    public void setModel(DefaultPropertyModel m) { model = m; table.setModel(m); }
    public void setEditable(boolean b) { editable = b; }
    public boolean isEditable() { return editable; }
    public JTable getTable() { return table; }
}
