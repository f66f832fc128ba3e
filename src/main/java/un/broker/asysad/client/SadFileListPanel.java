/*
 * Swing panel showing a four-column table of scanned files backed by a SadFileListPanelModel. It
 * offers Delete and View buttons, a cut/copy/paste popup and keys, double-click download and
 * drag-and-drop export. The model owns the rows. The panel turns user actions into model calls, or
 * re-fires them as bean property changes named through FileListPanelEvent.PROPERTY_NAME, as it
 * does for View and for FileListPanelEvents coming from the model. The constructor calls init,
 * which creates the model and widgets that the other methods rely on. The TransferHandler exports
 * registered files that exist on disk and, after a move, drops the rows whose file is gone.
 */
package un.broker.asysad.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import so.i18n.IntlObj;
import so.swing.IconResourcer;
import so.swing.KButton;
import so.swing.KOptionPane;
import so.swing.KPanel;

import un.adtcommons.client.swing.KTable;
import un.asygate.mmutils.client.FileListPanelEvent;
import un.asygate.mmutils.client.FileSelection;

public class SadFileListPanel extends KPanel {

    /**
     * Indexed by the DnDConstants action value: 0 for ACTION_NONE, 1 for ACTION_COPY and 2 for
     * ACTION_MOVE. The entries are built in a static initializer, which is why lng is static.
     */
    private static String[] dndInfoStr = {"", lng("COPY file"), lng("MOVE file (press Ctrl to copy)")};
    /**
     * Thousands-separated file sizes for tooltips; for example, 1234567 shows as 1,234,567.
     */
    private static DecimalFormat df = new DecimalFormat("#,##0");

    private transient SadFileListPanelModel model = null;

    private transient KTable table = null;
    private transient Font cellFont = null;
    private transient Font headerFont = null;
    private transient JButton delButton = null;
    private transient JButton runButton = null;
    private transient JLabel dndInfoLabel = null;
    /**
     * Last action shown in dndInfoLabel; setDndInfo compares against it to skip redundant label
     * updates.
     */
    private transient int dndInfoAction = DnDConstants.ACTION_NONE;

    /** Popup menu */
    private transient JPopupMenu popupMenu = null;

    /** Popup menu item for Cut event */
    private transient JMenuItem cutMenuItem = null;

    /** Popup menu item for Copy event */
    private transient JMenuItem copyMenuItem = null;

    /** Popup menu item for Paste event */
    private transient JMenuItem pasteMenuItem = null;

    /**
     * Fonts are stored before init runs, because init passes headerFont to the KTable and the cell
     * renderer reads cellFont when it paints.
     */
    public SadFileListPanel(Font headerFont, Font cellFont) {
        super();
        this.cellFont = cellFont;
        this.headerFont = headerFont;
        init();
    }

    /**
     * Serialization of the file list is left entirely to the model.
     */
    public void writeContent(ObjectOutputStream out) throws IOException {
        model.writeContent(out);
    }

    public void readContent(ObjectInputStream in) throws IOException, ClassNotFoundException {
        model.readContent(in);
    }

    /**
     * Hides the Delete button and switches the model's editability; the popup's cut and paste
     * items also check model.isEditable.
     */
    public void setEditable(boolean editable) {
        delButton.setVisible(editable);
        model.setEditable(editable);
    }

    private void init() {
        model = new SadFileListPanelModel();
        // Four columns: the header arrays and the column setup loop below both depend on this
        // count.
        model.setColumnCount(4);

        setLayout(new BorderLayout());

        JPanel toolBarPanel = new JPanel();
        JPanel JTitle = new JPanel();
        JPanel header = new JPanel();
        BorderLayout bl = new BorderLayout();
        header.setLayout(bl);
        header.setBackground(new Color(230, 255, 255));

        toolBarPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        toolBarPanel.add(delButton = new KButton("Delete"));
        toolBarPanel.add(runButton = new KButton("View") {});
        toolBarPanel.add(dndInfoLabel = new JLabel());
        setDndInfo(DnDConstants.ACTION_NONE);

        toolBarPanel.setBackground(new Color(230, 255, 255));
        header.add(toolBarPanel, BorderLayout.WEST);

        JTitle.setLayout(new FlowLayout(FlowLayout.CENTER));
        JLabel title = new JLabel(lng("Attached Scanned Documents"));
        title.setForeground(new Color(0, 91, 57));

        JTitle.setBackground(new Color(230, 255, 255));
        JTitle.add(title);
        header.add(JTitle, BorderLayout.CENTER);
        add(header, BorderLayout.NORTH);


        // One listener serves both buttons and dispatches on the event source.
        ActionListener actionListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == delButton) {
                    delFile();
                } else if (e.getSource() == runButton) {
                    runFile();
                }
            }
        };
        delButton.addActionListener(actionListener);
        runButton.addActionListener(actionListener);


        table = new KTable(headerFont, 20, true, model) {

            // Tooltip describes the file record under the mouse: name, size, modification time and
            // instance id. Outside the rows it stays null, which shows no tooltip.
            public String getToolTipText(MouseEvent e) {
                String tip = null;
                java.awt.Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);
                SadFileListPanelModel model = (SadFileListPanelModel) getModel();
                if (rowIndex >= 0 && rowIndex < model.getRowCount()) {
                    Object rec[] = model.getFileRecAt(rowIndex);
                    String fileName = model.getFileNameAt(rec);
                    long fileLength = model.getFileLengthAt(rec);
                    java.util.Date fileDate = new java.util.Date(model.getFileDateAt(rec));
                    tip = fileName + ", " + df.format(fileLength) + " bytes, modified on " + fileDate;
                    tip += ", InstanceId = " + model.getInstanceIdAt(rec);
                }
                return tip;
            }

            // Model-issued FileListPanelEvents are re-fired as panel property changes instead of
            // being handled as ordinary table updates.
            public void tableChanged(TableModelEvent e) {
                if (e instanceof FileListPanelEvent) {
                    FileListPanelEvent ev = (FileListPanelEvent) e;
                    firePropertyChanged(ev.getOpType(), ev.getParams());
                } else {
                    super.tableChanged(e);
                }
            }

            /**
             * Overrides the setValueAt() in JTable
             * This call will sanity check the input to see if its correct
             * File name
             */
            public void setValueAt(Object aValue, int row, int column) {
                SadFileListPanelModel model = (SadFileListPanelModel) getModel();

                // Editing goes through the model, which returns a status: 1 means the name already
                // exists and 2 means illegal characters. Any other value shows no dialog, and
                // super.setValueAt is never called.
                int error = model.setFileNameAt(aValue, row, column);
                if (error == 1) {
                    KOptionPane.showMessageDialog(null,
                            "File name \"" + aValue + "\" already exists",
                            SadFileListPanel.lng("Error: File name incorrect"),
                            JOptionPane.ERROR_MESSAGE, IconResourcer.getIcon("img/message_red.gif"));
                } else if (error == 2) {
                    KOptionPane.showMessageDialog(null,
                            "File name \"" + aValue + "\" contains illegal charecters",
                            SadFileListPanel.lng("Error: File name incorrect"),
                            JOptionPane.ERROR_MESSAGE, IconResourcer.getIcon("img/message_red.gif"));
                }
                return;
            }
        };

        // handler is a field initializer, so it is already set when the constructor body calls
        // init.
        table.setTransferHandler(handler);
        table.setDragEnabled(true);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        String[] headerValues = {lng("Code"), lng("Description"), lng("Uploaded file name"), lng("File progress")};
        int[] headerPreferredWidths = {100, 350, 350, 100};

        // One renderer for all columns: the last column draws the single reused progress bar, and
        // the others use the default label with cellFont.
        DefaultTableCellRenderer statusCellRenderer = new DefaultTableCellRenderer() {

            JProgressBar status = new JProgressBar(0, 100);

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component comp = null;
                if (column == model.getColumnCount() - 1) {
                    status.setOpaque(false);
                    status.setBorderPainted(false);
                    status.setStringPainted(true);

                    SadFileListPanelModel model = (SadFileListPanelModel) table.getModel();
                    // A ready row shows a full bar labelled "ready"; otherwise the bar shows the
                    // model's percentage, e.g. 42 draws 42 and the text "42 %".
                    if (model.isReady(row)) {
                        status.setValue(100);
                        status.setString("ready");
                    } else {
                        int progress = model.getProgressAt(row);
                        status.setValue(progress);
                        status.setString(progress + " %");
                    }
                    comp = status;
                } else {
                    comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    comp.setFont(cellFont);
                }
                return comp;
            }
        };

        TableColumn column = null;
        for (int i = 0; i < model.getColumnCount(); i++) {
            column = table.getColumnModel().getColumn(i);
            column.setHeaderValue(headerValues[i]);
            column.setPreferredWidth(headerPreferredWidths[i]);
            column.setCellRenderer(statusCellRenderer);
        }

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBackground(new Color(230, 255, 255));
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setOpaque(false);
        add(scrollPane, BorderLayout.CENTER);

        table.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                // The table clears its drop location (new value null) when a drag leaves or ends,
                // so the drag-and-drop hint is reset then.
                if ("dropLocation".equals(evt.getPropertyName()) && evt.getNewValue() == null) {
                    setDndInfo(DnDConstants.ACTION_NONE);
                }
            }
        });
        setMappings(table);

        //Implement the popup menu
        table.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }

            // Popup triggers arrive on press on some platforms and on release on others, so both
            // are checked. The menu is built once, and its item states are refreshed on every
            // show.
            private void maybeShowPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    if (popupMenu == null) {
                        popupMenu = createPopupMenu();
                    }
                    updatePopupMenu();
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }

            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // Double-click starts downloads for the selected rows.
                if (e.getClickCount() > 1) {
                    donwloadSelectedFiles();
                }
            }
        });
    }

    /**
     * Only registered records whose local file is missing are downloaded; files already on disk
     * are left alone.
     */
    private void donwloadSelectedFiles() {
        int[] rows = table.getSelectedRows();
        if (rows != null) {
            for (int i = rows.length - 1; i >= 0; i--) {
                Object[] rec = model.getFileRecAt(rows[i]);
                if (model.isRegistered(rec)) {
                    File file = model.getFileAt(rec);
                    if (!file.exists()) {
                        model.downloadFile(file, model.getInstanceIdAt(rec), true);
                    }
                }
            }
        }
    }

    private void firePropertyChanged(int opType, Object[] params) {
        // The property name is looked up by opType in FileListPanelEvent.PROPERTY_NAME. The old
        // value is null, so PropertyChangeSupport never suppresses the event as unchanged.
        firePropertyChange(FileListPanelEvent.PROPERTY_NAME[opType], null, params);
    }

    /**
     * Registers the standard TransferHandler cut, copy and paste actions under their own names, so
     * popup items can find them by action command, and binds the Delete key to delFile.
     */
    private void setMappings(final javax.swing.JTable table) {
        // install cut/copy/paste keyboard actions
        ActionMap map = table.getActionMap();

        map.put(TransferHandler.getCutAction().getValue(Action.NAME), TransferHandler.getCutAction());
        map.put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
        map.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());

        javax.swing.AbstractAction actionDelete = new javax.swing.AbstractAction() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                delFile();
            }
        };

        javax.swing.KeyStroke keyStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DELETE, 0);
        table.getInputMap().put(keyStroke, "deleteSelectedRows");
        map.put("deleteSelectedRows", actionDelete);
    }

    /**
     * Updates the enabled state of the pop up menu items
     */
    private void updatePopupMenu() {
        // Cut needs a selection and an editable model; copy needs only a selection; paste needs a
        // file list on the system clipboard and an editable model.
        cutMenuItem.setEnabled(table.getSelectedRowCount() > 0 && model.isEditable());
        copyMenuItem.setEnabled(table.getSelectedRowCount() > 0);

        Clipboard clipboard = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
        pasteMenuItem.setEnabled(clipboard.isDataFlavorAvailable(java.awt.datatransfer.DataFlavor.javaFileListFlavor) && clipboard.getContents(null) != null && model.isEditable());
    }

    /**
     * Builds the pop up menu with the Cut, Copy and Paste items.
     */
    public JPopupMenu createPopupMenu() {
        JPopupMenu menu = new JPopupMenu();

        ActionListener actionListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String action = e.getActionCommand();
                // Runs the table action named by the item's command, with the table as the event
                // source, so the TransferHandler action works on this table.
                javax.swing.Action a = table.getActionMap().get(action);
                if (a != null) {
                    a.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_FIRST, null));
                }
            }
        };

        cutMenuItem = new JMenuItem(lng("Cut"));
        cutMenuItem.setActionCommand((String) TransferHandler.getCutAction().getValue(Action.NAME));
        cutMenuItem.addActionListener(actionListener);
        cutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));
        cutMenuItem.setMnemonic(KeyEvent.VK_T);
        cutMenuItem.setEnabled(model.isEditable());
        menu.add(cutMenuItem);

        copyMenuItem = new JMenuItem(lng("Copy"));
        copyMenuItem.setActionCommand((String) TransferHandler.getCopyAction().getValue(Action.NAME));
        copyMenuItem.addActionListener(actionListener);
        copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
        copyMenuItem.setMnemonic(KeyEvent.VK_C);
        menu.add(copyMenuItem);

        pasteMenuItem = new JMenuItem(lng("Paste"));
        pasteMenuItem.setActionCommand((String) TransferHandler.getPasteAction().getValue(Action.NAME));
        pasteMenuItem.addActionListener(actionListener);
        pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
        pasteMenuItem.setMnemonic(KeyEvent.VK_P);
        pasteMenuItem.setEnabled(model.isEditable());
        menu.add(pasteMenuItem);

        return menu;
    }

    /**
     * Updates the hint label only when the action changes; action must be a valid index into
     * dndInfoStr (0 to 2).
     */
    private void setDndInfo(int action) {
        if (dndInfoAction == action) {
            return;
        }

        dndInfoAction = action;
        dndInfoLabel.setText(dndInfoStr[dndInfoAction]);
    }

    private void delFile() {
        int[] rows = table.getSelectedRows();
        if (rows != null && rows.length > 0) {
            String infoStr = null;
            if (rows.length > 1) {
                infoStr = lng("Do you want to delete the " + rows.length + " selected files?");
            } else {
                infoStr = lng("Do you want to delete the selected file?");
            }

            int result = KOptionPane.showConfirmDialog(null,
                    infoStr, lng("Warning: File being deleted"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                    IconResourcer.getIcon("img/message_yellow.gif"));

            if (result == JOptionPane.YES_OPTION) {
                // getSelectedRows is ascending, so rows are removed from the highest index down,
                // and earlier removals never shift rows still to be removed. For example, with {2,
                // 5} row 5 goes first, then row 2.
                for (int i = rows.length - 1; i >= 0; i--) {
                    model.removeRow(rows[i]);
                }
            }
        }
    }

    /**
     * Each selected row fires opType 6 with its instance id, file and the model; what happens next
     * is up to the property listeners.
     */
    private void runFile() {
        int[] rows = table.getSelectedRows();
        if (rows.length == 0) {
            KOptionPane.showMessageDialog(null,
                    lng("Please select a file to view"),
                    lng("Error: No file selected"),
                    JOptionPane.WARNING_MESSAGE,
                    IconResourcer.getIcon("img/message_red.gif"));
        } else {
            for (int i = rows.length - 1; i >= 0; i--) {
                File file = model.getFileAt(rows[i]);
                Object instanceId = model.getInstanceIdAt(rows[i]);
                firePropertyChanged(6, new Object[]{instanceId, file, model});
            }
        }
    }

    public void clearFiles() {
        model.clearFiles();
    }

    private TransferHandler handler = new TransferHandler() {
        private String listPath = null;

        // Drags may copy or move; the drop target picks the action.
        public int getSourceActions(JComponent c) {
            return COPY_OR_MOVE;
        }

        // Exports only registered records whose file exists on disk. If any selected registered
        // file is missing, one warning is shown, and the selection is still returned with the
        // files that exist, possibly none.
        public Transferable createTransferable(JComponent c) {
            listPath = null;
            JTable table = (JTable) c;
            if (table.getModel() instanceof SadFileListPanelModel) {
                SadFileListPanelModel model = (SadFileListPanelModel) table.getModel();
                int[] rows = table.getSelectedRows();
                if (rows != null) {
                    Vector files = new Vector();
                    boolean ghostFile = false;
                    for (int i = rows.length - 1; i >= 0; i--) {
                        Object[] rec = model.getFileRecAt(rows[i]);
                        if (model.isRegistered(rec)) {
                            File file = model.getFileAt(rec);
                            if (file.exists()) {
                                files.add(file);
                                if (listPath == null) {
                                    listPath = file.getParent();
                                }
                            } else {
                                ghostFile = true;
                            }
                        }
                    }

                    if (ghostFile) {
                        KOptionPane.showMessageDialog(null,
                                lng("Only fully loaded files can be downloaded"),
                                lng("Warning: File not ready"),
                                JOptionPane.WARNING_MESSAGE,
                                IconResourcer.getIcon("img/message_yellow.gif"));
                    }
                    return new FileSelection(files);
                }
            }
            return null;
        }

        public void exportDone(JComponent c, Transferable t, int action) {
            JTable table = (JTable) c;
            if (table.getModel() instanceof SadFileListPanelModel) {
                SadFileListPanelModel model = (SadFileListPanelModel) table.getModel();
                // After a move from an editable list, each selected row is removed if its file no
                // longer exists, going from the highest index down.
                if (model.isEditable() && action == TransferHandler.MOVE) {
                    // remove file if not exists anymore
                    int[] rows = table.getSelectedRows();
                    for (int i = rows.length - 1; i >= 0; i--) {
                        model.removeRowIfFileDeleted(rows[i]);
                    }
                }
            }
            listPath = null;
            super.exportDone(c, t, action);
        }
    };

    /**
     * Static so that the static dndInfoStr initializer and the anonymous KTable, through
     * SadFileListPanel.lng, can use it; texts come from the "un.asybrk" bundle.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }

    /**
     * @return Returns the model.
     */
    public SadFileListPanelModel getSadFileListPanelModel() {
        return model;
    }
}
