/*
 * Stand-in for the ASYCUDA EMS library (so.ems.client.facet): binds a file
 * list to a field: the list's rows (files and their properties) are kept in
 * the field as a serialized table.
 */
package so.ems.client.facet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import so.kernel.core.Data;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.swing.filelist.KFileFilter;
import so.swing.filelist.KFileList;

public class VisualFacetEMS extends AbstractVisualFacet<KFileList> {
    private final KFileList list;

    public VisualFacetEMS(Object page, Data data, KFileList list, Object convertor, KFileFilter filter,
                          boolean lazy, boolean lazyHistory, DefaultPropertyModel model, KFileList.Buttons[] buttons) {
        super(data, list);
        this.list = list;
        if (model != null) list.setModel(model);
        list.setFileFilter(filter);
        refresh();
        list.getModel().addTableModelListener(e -> { if (!updating) updateData(); }); // files added, properties edited
    }

    private boolean updating;

    @Override
    protected void updateComponent(Object v) {
        if (list == null) return;
        DefaultPropertyModel m = list.getModel();
        updating = true;
        try {
        while (m.getRowCount() > 0) m.removeRow(0);
        if (v instanceof byte[]) {
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream((byte[]) v))) {
                for (Object row : (ArrayList<?>) in.readObject()) m.addRow((Object[]) row);
            } catch (Exception e) { /* not a file list */ }
        }
        } finally { updating = false; }
    }

    @Override
    protected void updateData() {
        DefaultPropertyModel m = list.getModel();
        ArrayList<Object[]> rows = new ArrayList<>();
        for (int r = 0; r < m.getRowCount(); r++) {
            Object[] row = new Object[m.getColumnCount()];
            for (int c = 0; c < row.length; c++) row[c] = m.getValueAt(r, c);
            rows.add(row);
        }
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(b)) { out.writeObject(rows); }
            getData().tryToSetContent(rows.isEmpty() ? null : b.toByteArray());
        } catch (java.io.IOException e) { throw new IllegalStateException(e); }
    }
}
