/*
 * Builds the one page of the delay-extension screen. It has search fields for the declaration
 * reference, owner and warehouse, a table of available products bound to the TMP subdataset, a
 * table of selected products bound to SEL, and a delay field bound to DLY. The Search button fires
 * event 2029, for which the client document registers R_GetItems. A right-click menu on the
 * available table copies the chosen rows into SEL, replacing what was there. The facet setup
 * methods dereference table and selectedTable, so getTable and getSelectedTable must run before
 * them.
 */
package un.broker.whsextdly.client;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTableSDS;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.KButton;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.whsextdly.C_WhsExtDly;
import un.broker.whsextdly.D_WhsExtDly;

public class VP_WhsExtDly extends AWVisualTemplate
        implements C_WhsExtDly, ActionListener {

    private static final long serialVersionUID = 1L;

    private transient KButton Btn_Search = null;
    private transient ElfField fld_WhsCod
            = elfFieldPool.getKTextField();

    private transient ElfField fld_OwnCode
            = elfFieldPool.getKTextField();
    private transient ElfField fld_OwnName
            = elfFieldPool.getKTextField();
    private KTable table;
    private JScrollPane sp;
    /**
     * Six widths and six alignments, one per column in COD, SPC, UOM, CTY, QTY, DAT order; both
     * tables pass the same arrays to customizeTable, so a column added to either table needs an
     * entry here.
     */
    private int [] table_columns = new int[]
    {   200, 50, 50, 130, 150, 100};
    private int [] table_align = new int[]
    {   0, 0, 0, 0, 0, 0};

    private KTable selectedTable;
    private JScrollPane selectedSp;

    /**
     * The current popup menu entry; actionPerformed compares the event source against it to
     * recognise a selection request.
     */
    private MenuItem item;
    private PopupMenu popupMenu;
    private MouseAdapter popupMenuListener ;

    private transient ElfField fld_CuoCod
            = elfFieldPool.getKTextField();
    private transient ElfField fld_DecCod
            = elfFieldPool.getKTextField();
    private transient ElfField fld_DecRefNbr
            = elfFieldPool.getKTextField();
    private transient ElfField fld_DecRefYer
            = elfFieldPool.getKTextField();

    private transient ElfField fld_extension
            = elfFieldPool.getKTextField();

    public VP_WhsExtDly() {
        super("asybrk", 550, 685);
        initVisualControlsI18n();
    }

    public void initVisualControls() {

        addTitleStripeAndFlag(0, 0, 550, 25,
                lng("Extension of Delay"));

        addTitledBorder(10, 55, 540, 130, lng("Parameters"));
        add(20, 85, 200, 20, lng("By Declaration Reference"));
        add(20, 105, 70, 20, fld_CuoCod,
                lng("Customs Clearance Office - Code"));
        add(100, 105, 50, 20, fld_DecRefYer,
                lng("User Reference - Year"));
        add(160, 105, 140, 20, fld_DecCod,
                lng("Declarant - Code"));
        add(310, 105, 170, 20, fld_DecRefNbr,
                lng("User Reference - Number"));

        add(20, 135, 320, 20,
                lng("By Product Owner (Change of Ownership Only)"));
        add(20, 155, 110, 20, fld_OwnCode,
                lng("Owner Code"));
        add(140, 155, 200, 20, fld_OwnName,
                lng("Owner Name"));
        add(350, 135, 130, 20, lng("Warehouse Code"));
        add(350, 155, 130, 20, fld_WhsCod,
                lng("Warehouse Code"));

        addTitledBorder(10, 215, 540, 190, lng("Available Products"));
        // Besides creating the available-products table, this call also builds its popup menu and
        // mouse listeners.
        getTable();

        addTitledBorder(10, 425, 540, 190, lng("Selected Products"));
        getSelectedTable();

        // The anonymous button fires kernel event 2029 on the page's document; the click does
        // nothing itself and leaves the loading of TMP to whichever rules are registered for that
        // code.
        add(Btn_Search
                = new KButton("Search",
                lng("Search in Warehouse")) {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                D_WhsExtDly doc
                        = (D_WhsExtDly) VP_WhsExtDly.this.getDocument();
                doc.fire(new KernelEvent(doc, 2029));
            }
        });
        add(15, 190, 30, 30, Btn_Search, lng(
                "Search in Warehouse"));

        addTitledBorder (10, 635, 510, 60, lng("Delay of Extension"));
        add (20, 665, 150, 20, fld_extension,
                "Delay of Extension - Days");

    }

    /**
     * Binds the TMP subdataset to the available table. Column i shows field dataNames[i], so
     * columnNames, dataNames and visualFacet must stay the same length and in the same order.
     */
    public void initMainTableFacets() {
        D_WhsExtDly doc = (D_WhsExtDly) getDocument();
        SubDataSet itm = (SubDataSet) doc.ds("TMP");
        DataField d = new DataField("TMP", ds("TMP"));
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        String columnNames[] = new String[]{
            lng("Commodity code"), lng("Spec."), lng("UOM"),
            lng("Cty of origin"),
            lng("Quantity"), lng("End date")
        };

        Object dataNames[] = new Object[]{
            "COD", "SPC", "UOM", "CTY", "QTY", "DAT"
        };

        VisualFacet visualFacet[] = new VisualFacet[]{
            new VisualFacetJTextField(itm, new JTextField()),
            new VisualFacetJTextField(itm, new JTextField()),
            new VisualFacetJTextField(itm, new JTextField()),
            new VisualFacetJTextField(itm, new JTextField()),
            new VisualFacetJTextField(itm, new JTextField()),
            new VisualFacetJTextField(itm, new JTextField())
        };

        addVisualFacet(
                new VisualFacetJTableSDS(
                d,
                table, columnNames,
                dataNames, visualFacet,
                false, false));

        table.customizeTable(table_columns, table_align);

    }

    /**
     * Same binding as the main table, but for SEL, the subdataset that actionPerformed fills from
     * the user's selection.
     */
    public void initSelectedTableFacets() {

        D_WhsExtDly doc = (D_WhsExtDly) getDocument();
        SubDataSet itm = (SubDataSet) doc.ds("SEL");
        DataField d = new DataField("SEL", ds("SEL"));

        selectedTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        String columnNames[] = new String[]{
            lng("Commodity code"), lng("Spec."), lng("UOM"),
            lng("Cty of origin"),
            lng("Quantity"), lng("End date")
        };

        Object dataNames[] = new Object[]{
            "COD", "SPC", "UOM", "CTY", "QTY", "DAT"
        };

        VisualFacet visualFacet[] = new VisualFacet[]{
            new VisualFacetJTextField(itm, new JTextField()),
            new VisualFacetJTextField(itm, new JTextField()),
            new VisualFacetJTextField(itm, new JTextField()),
            new VisualFacetJTextField(itm, new JTextField()),
            new VisualFacetJTextField(itm, new JTextField()),
            new VisualFacetJTextField(itm, new JTextField())
        };

        addVisualFacet(
                new VisualFacetJTableSDS(
                d,
                selectedTable, columnNames,
                dataNames, visualFacet,
                false, false));

        selectedTable.customizeTable(table_columns, table_align);

    }

    /**
     * Binds each header field to its document element with a format mask; the customs office and
     * warehouse fields also get lookup models built from the named tables.
     */
    public void initFacets() {
        D_WhsExtDly doc = (D_WhsExtDly) getDocument();

        addFacetHistorize(fld_CuoCod, ds("IDE").ds("CUO").de("COD"),
                DHMMapManager.getModel(doc, "UN_CUO_TAB", 0), "CUO_CODNAM");

        addFacetText(fld_DecRefYer,
                ds("DEC").ds("REF").de("YER"),
                "N4");

        addFacetText(fld_DecCod, ds("DEC").de("COD"), "UX17");

        addFacetText(fld_DecRefNbr,
                ds("DEC").ds("REF").de("NBR"),
                "X11");

        initMainTableFacets();

        initSelectedTableFacets();

        // The owner code and name sit under OWN; edits to OWN/COD trigger R_ChkCmp through the
        // rule registered in DC_WhsExtDly.
        addFacetText(fld_OwnCode, ds("OWN").de("COD"), "UX17");

        addFacetText(fld_OwnName, ds("OWN").de("NAM"), "UX50");

        addFacetHistorize(fld_WhsCod,
                de("COD"), doc.htModel("UN_WHS_TAB", 0),
                "WHS_COD [UN17] * 75; WHS_NAM 200;");

        // The delay value in days is stored in the root element DLY.
        addFacetText (fld_extension, de("DLY"), "N4");

    }

    public void initRules() {
        // The owner name can only be shown, not typed, once the page rules are set up; its value
        // still comes through the OWN/NAM facet.
        fld_OwnName.setEnabled(false);
    }

    /**
     * This method initializes the table of available products
     * and its popup menu
     *
     * @return KTable
     */
    public KTable getTable() {
        // The table and its scroll pane are created only on the first call; later calls return the
        // same instance.
        if (table == null) {
            table = new KTable(getDefaultJLabelFont(), 20, true);
            table.setRowHeight(15);
            table.setFocusable(true);
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            sp = new JScrollPane(table);
            add(20, 245, 510, 150, sp);
        }
        // This call sits outside the null check, so it runs on every getTable call. Each run
        // builds a new menu and adds one more mouse listener to table and sp.
        popupMenuCreation();
        return table;
    }

    /**
     * This method initializes the table of selected products
     *
     * @return KTable
     */
    public KTable getSelectedTable() {
        if (selectedTable == null) {
            selectedTable = new KTable(getDefaultJLabelFont(), 20, true);
            selectedTable.setRowHeight(15);
            selectedTable.setFocusable(true);
            selectedTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            selectedSp = new JScrollPane(selectedTable);
            add(20, 445, 510, 150, selectedSp);
        }
        return selectedTable;
    }

    /**
     * Creates the Popup Menu for the selection from the table.
     *
     */
    public void popupMenuCreation() {

        // Replaces both popupMenu and item, so actionPerformed always matches against the most
        // recently built entry.
        popupMenu = new PopupMenu(lng("Goods"));

        item = new MenuItem(lng("Select product"));
        popupMenu.add(item);
        item.addActionListener(this);

        popupMenuListener = new MouseAdapter() {

            public void mousePressed(MouseEvent e) {

                // The listener is registered on both the table and its scroll pane, so a press on
                // empty space below the rows also opens the menu.
                if (
                        (e.getSource().equals(sp))
                        ||
                            (e.getSource().equals(table))
                        ) {
                    // isPopupTrigger on a press is platform dependent, so any right-button press
                    // is accepted as well.
                    if (
                            e.isPopupTrigger()
                            ||
                                (SwingUtilities.isRightMouseButton (e))
                            ) {
                        viewPopup (e);
                    }
                }
            }
        };

        table.addMouseListener(popupMenuListener);
        sp.addMouseListener(popupMenuListener);
    }

    public void viewPopup(MouseEvent e) {
        // An AWT PopupMenu needs a parent component before show can place it; it is added to the
        // table and shown at the click point in table coordinates.
        table.add(popupMenu);
        popupMenu.show(table, e.getX(), e.getY());
    }

    /**
     * Handles the popup entry only. After confirmation it clears SEL and copies each selected TMP
     * row into it, field by field.
     */
    public void actionPerformed(ActionEvent e) {

        Object source = e.getSource();

        if (source.equals(item)) {

            int[] rows = table.getSelectedRows();

            // With no rows selected the menu does nothing and SEL keeps its current lines.
            if (
                    (rows == null)
                    ||
                        (rows.length <= 0)
                    ) {
                return;
            } else {

                int choix = KOptionPane.showConfirmDialog(
                        DesktopMain.sharedInstance(),
                        lng("Would you like to select these good(s)?"),
                        lng("Warning!"),
                        2,
                        3);

                // Only a result of 0 goes ahead; any other answer leaves both tables unchanged.
                if (choix != 0) {
                    return;
                }

                D_WhsExtDly doc = (D_WhsExtDly) (D_WhsExtDly) getDocument();
                KNumberedSubDataSet prod_sds = (KNumberedSubDataSet) doc.ds("TMP");
                KNumberedSubDocument prod = null;
                KNumberedSubDataSet prod_sel = (KNumberedSubDataSet) doc.ds("SEL");
                int erase = prod_sel.countDocuments();

                for (int j = 0; j < erase; j++) {
                    prod_sel.deleteDocument(1);
                }

                KNumberedSubDocument prodSel = null;
                String commCode = null,
                        spc = null,
                        uom = null,
                        cty = null,
                        qty = null,
                        endDate = null,
                        instId = null;

                for (int i = 0; i < rows.length; i++) {

                    prod = (KNumberedSubDocument) prod_sds.at(rows[i] + 1);

                    commCode = prod.ds("normal").de("COD").getString("");
                    spc = prod.ds("normal").de("SPC").getString("");
                    uom = prod.ds("normal").de("UOM").getString("");
                    cty = prod.ds("normal").de("CTY").getString("");
                    qty = prod.ds("normal").de("QTY").getString("");
                    endDate = prod.ds("normal").de("DAT").getString("");
                    // INSTANCE_ID is copied along with the six shown columns, although neither
                    // table displays it.
                    instId = prod.ds("normal").de("INSTANCE_ID").getString("");

                    prodSel = (KNumberedSubDocument) prod_sel.at(i + 1);
                    prodSel.ds("normal").de("COD").tryToSetContent(commCode);
                    prodSel.ds("normal").de("SPC").tryToSetContent(spc);
                    prodSel.ds("normal").de("UOM").tryToSetContent(uom);
                    prodSel.ds("normal").de("CTY").tryToSetContent(cty);
                    prodSel.ds("normal").de("QTY").tryToSetContent(qty);
                    prodSel.ds("normal").de("DAT").tryToSetContent(endDate);
                    prodSel.ds("normal").de("INSTANCE_ID").tryToSetContent(instId);

                }

            }

        }

    }

    /**
     * Same lookup as in VD_WhsExtDly and VF_WhsExtDly, keeping every page label in the un.asybrk
     * message source.
     */
    public static String lng(String property) {
        return IntlObj.createMessage(
                "un.asybrk", property);
    }
}
