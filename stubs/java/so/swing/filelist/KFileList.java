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

    // Files are added by dropping them on the list or with its pop-up menu
    // (a file chooser); the filter of the list's facet says which may be added.
    private KFileFilter fileFilter = new KFileFilter();
    private final java.util.List<String> refused = new java.util.ArrayList<>();

    public void setFileFilter(KFileFilter f) { fileFilter = f == null ? new KFileFilter() : f; }
    public KFileFilter getFileFilter() { return fileFilter; }

    /** Adds the files the filter accepts (a row each: its name, progress done); tells the user of the others. */
    public int addFiles(java.io.File... files) {
        refused.clear();
        int added = 0;
        for (java.io.File f : files) {
            if (!editable) { refused.add(f.getName() + ": the list cannot be changed"); continue; }
            if (!f.isFile() || !fileFilter.accept(f)) { refused.add(f.getName() + ": not a file of the kind " + fileFilter.getDescription()); continue; }
            Object[] row = new Object[model.getColumnCount()];
            if (model.findColumn("FILE") >= 0) row[model.findColumn("FILE")] = f.getName();
            if (model.findColumn("PROGRESS") >= 0) row[model.findColumn("PROGRESS")] = "100%";
            model.addRow(row);
            added++;
        }
        if (!refused.isEmpty()) so.swing.KOptionPane.showMessageDialog(this, String.join("\n", refused));
        return added;
    }

    /** Why the files last given were not added. */
    public java.util.List<String> getRefused() { return refused; }

    {
        javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu();
        javax.swing.JMenuItem add = new javax.swing.JMenuItem("Add file...");
        add.addActionListener(e -> {
            javax.swing.JFileChooser ch = new javax.swing.JFileChooser();
            ch.setFileFilter(fileFilter);
            ch.setMultiSelectionEnabled(true);
            if (ch.showOpenDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION) addFiles(ch.getSelectedFiles());
        });
        javax.swing.JMenuItem remove = new javax.swing.JMenuItem("Remove");
        remove.addActionListener(e -> { int r = table.getSelectedRow(); if (editable && r >= 0) model.removeRow(r); });
        menu.add(add);
        menu.add(remove);
        table.setComponentPopupMenu(menu);
        setComponentPopupMenu(menu);
        javax.swing.TransferHandler drop = new javax.swing.TransferHandler() {
            @Override
            public boolean canImport(TransferSupport s) { return s.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.javaFileListFlavor); }
            @Override
            public boolean importData(TransferSupport s) {
                try {
                    java.util.List<?> l = (java.util.List<?>) s.getTransferable().getTransferData(java.awt.datatransfer.DataFlavor.javaFileListFlavor);
                    return addFiles(l.toArray(new java.io.File[0])) > 0;
                } catch (Exception x) { return false; }
            }
        };
        table.setTransferHandler(drop);
        setTransferHandler(drop);
    }
}
