/*
 * Builds a Swing page for the attached documents of declaration items. It has an entry row bound
 * to the TEM.ATD fields, four buttons, and a table listing every non-empty ITM[].ATD.DOC line. The
 * buttons and a click on a row fire kernel events 3124, 3127, 3125 and 3126 on a background
 * thread, and each run then queues a table refresh on the Swing thread. The table also refreshes
 * after any property change on ITM. A table row index maps directly to the data set that is sent
 * with Remove or choose.
 */
package un.broker.asysad.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.D_asysad;

/**
 * The attached documents of the items (ITM[].ATD.DOC): the entry area
 * (TEM.ATD: item, code, name, reference, date, the authority of a licence) with the buttons Add (3124),
 * Update (3127) and Remove (3125, on the chosen line), and the table of the
 * documents of all items; choosing a line (3126) puts it in the entry area.
 * R_ManageAttDoc does the work; updVisibleButton shows Add or Update/Remove.
 */
public class VP_AttDoc extends AWVisualTemplate {
    private static final long serialVersionUID = 1L;

    /**
     * These pooled fields are bound to their TEM.ATD fields only in initFacets.
     */
    private transient ElfField fld_Itm = elfFieldPool.getElfField();
    private transient ElfField fld_Cod = elfFieldPool.getElfField();
    private transient ElfField fld_Nam = elfFieldPool.getElfField();
    private transient ElfField fld_Ref = elfFieldPool.getElfField();
    private transient ElfField fld_Dat = elfFieldPool.getElfField();
    private transient ElfField fld_Aut = elfFieldPool.getElfField();
    private final JButton btnAdd = new JButton(lng("Add"));
    private final JButton btnUpd = new JButton(lng("Update"));
    private final JButton btnDel = new JButton(lng("Remove"));
    private final JButton btnClr = new JButton(lng("Cancel"));
    private final DocsModel model = new DocsModel();
    private final JTable table = new JTable(model);

    public VP_AttDoc() {
        super("asybrk.SAD", 925, 600);
        initVisualControlsI18n();
    }

    private static String lng(String s) { return IntlObj.createMessage("un.asybrk", s); }

    @Override
    public void initVisualControls() {
        addTitleStripeAndFlag(0, 0, 925, 25, lng("Attached documents"));
        add(20, 40, 60, 20, lng("Item"));
        add(90, 40, 80, 20, lng("Code"));
        add(180, 40, 300, 20, lng("Name"));
        add(490, 40, 200, 20, lng("Reference"));
        add(700, 40, 100, 20, lng("Date"));
        add(810, 40, 95, 20, lng("Authority"));
        add(20, 60, 60, 20, fld_Itm, lng("Item number"));
        add(90, 60, 80, 20, fld_Cod, lng("Attached document code"));
        add(180, 60, 300, 20, fld_Nam, lng("Attached document name"));
        add(490, 60, 200, 20, fld_Ref, lng("Reference"));
        add(700, 60, 100, 20, fld_Dat, lng("Reference date"));
        add(810, 60, 95, 20, fld_Aut, lng("Licence authority"));
        add(20, 90, 100, 22, btnAdd);
        add(130, 90, 100, 22, btnUpd);
        add(240, 90, 100, 22, btnDel);
        add(350, 90, 100, 22, btnClr);
        add(20, 125, 880, 450, new JScrollPane(table));
        btnAdd.addActionListener(e -> fire(3124, null));
        btnUpd.addActionListener(e -> fire(3127, null));
        // Remove does nothing while no row is selected.
        btnDel.addActionListener(e -> { DataSet att = selected(); if (att != null) fire(3125, att); });
        // Cancel clears the entry area and returns to Add mode without firing an event, so no item
        // data changes.
        btnClr.addActionListener(e -> { for (so.kernel.core.DataField f : getDocument().ds("TEM").ds("ATD").allFields()) f.tryToSetContent(null); updVisibleButton(true, false); });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) { DataSet att = selected(); if (att != null) fire(3126, att); }
        });
        // Add mode: Add is shown, and Update and Remove are hidden, because del = false || !true.
        updVisibleButton(true, false);
    }

    private void fire(int id, DataSet source) {
        D_asysad doc = (D_asysad) getDocument();
        // Add and Update send the whole declaration as source, while Remove and choose send the
        // chosen document line.
        DataSet s = source == null ? doc : source;
        // Firing off the Swing thread keeps the page responsive during the rules. The refresh goes
        // back through invokeLater because Swing components belong to the event thread. If fire
        // throws, the refresh is skipped.
        new Thread(() -> { doc.fire(new KernelEvent(s, id)); javax.swing.SwingUtilities.invokeLater(model::refresh); }, "event " + id).start();
    }

    private DataSet selected() {
        int r = table.getSelectedRow();
        // The view row is used as a model index, which holds because no row sorter is set on the
        // table.
        return r < 0 ? null : model.rows.get(r);
    }

    @Override
    public void initFacets() {
        D_asysad doc = (D_asysad) getDocument();
        DataSet tem = doc.ds("TEM").ds("ATD");
        addFacetNumericPositive(fld_Itm, tem.de("ITM"), "N3");
        addFacetHistorize(fld_Cod, tem.de("COD"), DHMMapManager.getModel(doc, "UN_ATD_TAB", 0), "ATD_CODNAM");
        addFacetText(fld_Nam, tem.de("NAM"), "X70");
        addFacetText(fld_Ref, tem.de("REF"), "X35");
        addFacetDate(fld_Dat, tem.de("DAT"), "Date");
        addFacetText(fld_Aut, tem.de("AUT"), "X17");
        model.refresh();
        // invokeLater is used because the change may arrive from the event thread started by fire.
        doc.ds("ITM").addPropertyChangeListener(e -> javax.swing.SwingUtilities.invokeLater(model::refresh));
    }

    /** A code of the entry area fills its name (UN_ATD_TAB). */
    @Override
    public void initRules() {
        D_asysad doc = (D_asysad) getDocument();
        DataSet tem = doc.ds("TEM").ds("ATD");
        // The flag keeps the name lookup rule from being added twice if initRules runs again.
        if (!named) {
            named = true;
            addRule(tem.de("COD"), un.kernel.core.rules.KR_HTConnectorFactory.getHTConnectorRule(doc, "UN_ATD_TAB", 0, "ATD_COD",
                new so.kernel.core.Data[] {tem.de("NAM")}, new String[] {"ATD_DSC"}), 19);
        }
    }
    private boolean named;

    /** Shows the Add button (a new document) or the Update and Remove buttons (a chosen one). */
    public void updVisibleButton(boolean add, boolean update) {
        btnAdd.setVisible(add);
        btnUpd.setVisible(update);
        // Remove shows in Update mode and also whenever add is false; for example, (false, false)
        // hides Add and Update but keeps Remove.
        btnDel.setVisible(update || !add);
    }

    /** The attached documents of all items, one per line. */
    private class DocsModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;
        final List<DataSet> rows = new ArrayList<>();
        private final String[] cols = {lng("Item"), lng("Code"), lng("Name"), lng("Reference"), lng("Date"), lng("Authority")};
        /**
         * Column 0 has no field because its value comes from the owning item.
         */
        private final String[] paths = {null, "COD", "NAM", "REF", "DAT", "AUT"};

        void refresh() {
            // The selection is read before rows is cleared, since selected() indexes into rows.
            DataSet chosen = selected();
            rows.clear();
            if (getDocument() != null) {
                KNumberedSubDataSet items = (KNumberedSubDataSet) getDocument().ds("ITM");
                for (int i = 1; i <= items.countDocuments(); i++) {
                    KNumberedSubDataSet docs = (KNumberedSubDataSet) items.getDocument(i).ds("ATD").getData("DOC");
                    // docs may be null for an item without DOC. Blank numbered lines are skipped,
                    // and rows follow item order, then line order.
                    for (int d = 1; docs != null && d <= docs.countDocuments(); d++) if (!docs.getDocument(d).isEmpty()) rows.add(docs.getDocument(d));
                }
            }
            fireTableDataChanged();
            // fireTableDataChanged drops the table selection, so the same data set is selected
            // again if it is still listed.
            int r = rows.indexOf(chosen);
            if (r >= 0) table.setRowSelectionInterval(r, r);
        }

        public int getRowCount() { return rows.size(); }
        public int getColumnCount() { return cols.length; }
        @Override
        public String getColumnName(int c) { return cols[c]; }
        public Object getValueAt(int r, int c) {
            DataSet att = rows.get(r);
            // Shows the enclosing DS_Itm's name, or blank when there is none.
            if (c == 0) { DataSet itm = att.getAncestor(un.broker.asysad.DS_Itm.class); return itm == null ? "" : itm.getName(); }
            return att.de(paths[c]) == null ? "" : att.de(paths[c]).getString("");
        }
    }
}
