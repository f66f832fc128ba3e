/*
 * Stand-in for the ASYCUDA desktop's finder: criteria on the binder's finder
 * fields, the list of the server's records that meet them, and an operation
 * on the chosen one: open it (View...), hand it to the operation when it is
 * a job the server made (no stored document), or run a final action of the
 * binder's Find operation on it (FINAL_ACTION_REQUESTED with the chosen document).
 */
package so.kernel.client;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import so.kernel.core.AbstractOperation;
import so.kernel.core.BinderShortcut;
import so.kernel.core.Document;
import so.kernel.core.Operation;
import so.kernel.core.Operations;
import so.kernel.server.AppServer;
import so.kernel.server.Record;

public class Finder extends JInternalFrame {

    private final DesktopMain desktop;
    private final BinderShortcut binder;
    private final Map<String, JTextField> criteria = new LinkedHashMap<>();
    private final DefaultTableModel model = new DefaultTableModel() {
        @Override
        public boolean isCellEditable(int r, int c) { return false; }
    };
    private final JTable table = new JTable(model);
    private final JComboBox<String> operations = new JComboBox<>();
    private final List<Record> results = new ArrayList<>();

    Finder(DesktopMain desktop, BinderShortcut binder, String operation) {
        super("Find - " + binder.getTitle(), true, true, true, true);
        this.desktop = desktop;
        this.binder = binder;
        JPanel crit = new JPanel(new GridLayout(0, 2, 4, 4));
        for (Map.Entry<String, String> f : binder.getFinderFields().entrySet()) {
            JTextField t = new JTextField(12);
            t.setName(f.getKey());
            criteria.put(f.getKey(), t);
            crit.add(new JLabel(f.getValue()));
            crit.add(t);
        }
        JButton find = new JButton("Find");
        find.addActionListener(e -> search(values()));
        crit.add(find);
        model.setColumnIdentifiers(columns());
        for (String op : operationNames()) operations.addItem(op);
        if (operation != null && !operation.equals("Find")) operations.setSelectedItem(operation);
        JButton run = new JButton("Run");
        run.addActionListener(e -> {
            int row = table.getSelectedRow();
            if (row >= 0) new Thread(() -> run(row, (String) operations.getSelectedItem()), "finder").start();
        });
        JPanel south = new JPanel(new FlowLayout(FlowLayout.LEFT));
        south.add(new JLabel("Operation"));
        south.add(operations);
        south.add(run);
        getContentPane().add(crit, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        setSize(720, 420);
        search(values());
    }

    private Object[] columns() {
        List<String> c = new ArrayList<>(binder.getFinderFields().values());
        c.add("Status");
        return c.toArray();
    }

    private Map<String, String> values() {
        Map<String, String> v = new LinkedHashMap<>();
        for (Map.Entry<String, JTextField> e : criteria.entrySet()) v.put(e.getKey(), e.getValue().getText());
        return v;
    }

    /** The operations offered on a result: the binder's known operations and the Find operation's final actions. */
    public List<String> operationNames() {
        List<String> out = new ArrayList<>();
        Operations ops = binder.getOperations();
        for (int i = 0; i < ops.size(); i++) if (ops.getOperationAt(i).isKnownIED()) out.add(ops.getOperationAt(i).getName());
        AbstractOperation find = binder.getOperation("Find");
        if (find != null) for (Operation fa : find.getFinalActions()) out.add(fa.getHumanName());
        return out;
    }

    /** Lists the records whose finder fields contain the given texts (empty = any). */
    public List<Record> search(Map<String, String> values) {
        results.clear();
        model.setRowCount(0);
        for (Record r : AppServer.get().handler(binder.getBinderName()).found(binder.getBinderName())) {
            boolean ok = true;
            for (Map.Entry<String, String> v : values.entrySet()) {
                String want = v.getValue() == null ? "" : v.getValue().trim().toUpperCase();
                if (!want.isEmpty() && !r.get(v.getKey()).toUpperCase().contains(want)) ok = false;
            }
            if (!ok) continue;
            results.add(r);
            List<Object> row = new ArrayList<>();
            for (String f : binder.getFinderFields().keySet()) row.add(r.get(f));
            row.add(r.status);
            model.addRow(row.toArray());
        }
        return new ArrayList<>(results);
    }

    public JTable getTable() { return table; }

    /** Runs an operation on the result of a row; answers the opened document, if any. */
    public ClientDocument run(int row, String operation) {
        Record r = results.get(row);
        AbstractOperation op = binder.getOperation(operation);
        if (op != null && r.keys == null) {
            // no stored document but a job the server made (e.g. a print job): handed to the operation as its hidden data
            BinderShortcut b = binder.withKeys(null);
            b.tmp("hidden", r.data);
            return desktop.startOperation(b, operation, null);
        }
        if (op != null) return desktop.startOperation(binder.getBinderName(), operation, r.keys);
        AbstractOperation find = binder.getOperation("Find");
        Operation fa = null;
        for (Operation o : find.getFinalActions()) if (o.getHumanName().equals(operation)) fa = o;
        try {
            ClientDocument dc = ClientDocument.open(binder, "Find", null, false, desktop);
            Document selected = (Document) Class.forName(binder.getDocumentClass()).getDeclaredConstructor().newInstance();
            selected.setParentShortcut(binder);
            AppServer.get().load(r, selected);
            // a direct operation: the document is the chosen record, started as the action's operation ("Direct Delete")
            AppServer.get().load(r, dc.getDocument());
            dc.getDocument().setStartedOperation(new AbstractOperation(fa.getHumanName()));
            dc.runFinalAction(dc.getDocument(), fa, selected);
        } catch (ClientDocument.OpenException e) {
            DesktopMain.showError(e.getMessage());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return null;
    }
}
