/*
 * Builds the loading-list screen of a customs declaration, with read-only declaration header
 * fields bound to the document, an entry row bound to the loading list's own fields, and a table
 * listing the loading-list lines. The entry row works as an editing buffer: the button either
 * hands it to LoadingListManager to append a new line, or writes it back into the line chosen for
 * update. A right-click menu on the table removes a line, copies a line into the buffer for
 * update, or starts the T1 view or departure-validation operation for that line. The menu actions
 * and the button share selectedRow, updateMode and updateRow, and a document rule switches editing
 * and menu items off once any line carries a T1 instance id.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.RuleInterface;
import so.kernel.core.SubDataSet;
import so.kernel.core.SubDocument;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJDouble;
import so.kernel.core.client.facets.VisualFacetJInteger;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.kernel.core.events.StartOperationEvent;
import so.swing.KButton;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.DS_LoadingList;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.rules.LoadingListManager;
import un.broker.asysad.client.rules.LoadingListManager.BusinessCheckResult;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * <P>
 * Title : Loading List
 * </P>
 */
public class VP_LoadingList extends AWVisualTemplate {
    /**
     * Declaration document cast from getDocument() in initFacets; it supplies every header field
     * binding.
     */
    D_asysad sad = null;
    
    private static final long serialVersionUID = 1L;

    // ############################ DECLARATION OF FIELDS AND FIELDS FACET ##############################
    private transient ElfField Fld_Model = elfFieldPool.getElfField();
    private transient ElfField Fld_Regime = elfFieldPool.getElfField();
    private transient ElfField Fld_RegYear = elfFieldPool.getElfField();
    private transient ElfField Fld_RegSer = elfFieldPool.getElfField();
    private transient ElfField Fld_RegNbr = elfFieldPool.getElfField();
    private transient ElfField Fld_RegDat = elfFieldPool.getElfField();
    private transient ElfField Fld_DecYea = elfFieldPool.getElfField();
    private transient ElfField Fld_DecRef = elfFieldPool.getElfField();
    private transient ElfField Fcx_DecCod = elfFieldPool.getElfField();
    private transient ElfField Fcx_DecNam = elfFieldPool.getElfField();
    private transient ElfField Fld_AssYea = elfFieldPool.getElfField();
    private transient ElfField Fld_AssSer = elfFieldPool.getElfField();
    private transient ElfField Fld_AssNbr = elfFieldPool.getElfField();
    private transient ElfField Fld_AssDat = elfFieldPool.getElfField();
    private transient ElfField Fld_PstNum = elfFieldPool.getElfField();
    private transient ElfField Fld_NbrItm = elfFieldPool.getElfField();
    private transient ElfField Fcx_OffCod = elfFieldPool.getElfField();
    private transient ElfField Fcx_OffNam = elfFieldPool.getElfField();
    private transient ElfField fld_ItmNbr = elfFieldPool.getElfField();
    private transient ElfField fld_VehNbr = elfFieldPool.getElfField();
    private transient ElfField fld_CtnNbr = elfFieldPool.getElfField();
    private transient ElfField fld_PkgNbr = elfFieldPool.getElfField();
    private transient ElfField fld_GdsWgt = elfFieldPool.getElfField();
    private transient ElfField fld_GdsDsc = elfFieldPool.getElfField();
    private transient ElfField fld_T1Nbr = elfFieldPool.getElfField();
    private transient KTable table;
    private transient KButton btnAdd;
    /**
     * Only read and written through canContinue() and setCanContinue().
     */
    private boolean canContinue = false;
    private JPopupMenu popMenu;
    private JMenuItem itmRemove, itmUpdate, itmViewT1, itmExitT1;
    private ActionListener actionListener;
    /**
     * True between choosing Update in the menu and a successful button press; while true the
     * button rewrites line updateRow + 1 instead of appending a new line.
     */
    private boolean updateMode;
    /**
     * Zero-based table row, kept in step by the selection listener; showMenu adds 1 to it to
     * address the 1-based sub-document.
     */
    private int selectedRow;
    /**
     * Zero-based row captured by retrieveLine, so the later write-back goes to that line even if
     * the table selection changes meanwhile.
     */
    private int updateRow;
    private LoadingListManager loadingListManager;
    /**
     * Menu flags applied by refreshMenuItemStates; showMenu further requires the clicked line to
     * have a T1 instance id before enabling the T1 items.
     */
    private boolean t1ViewEnabled = false;
    private boolean removeEnabled = false;
    private boolean updateEnabled = false;
    private javax.swing.JScrollPane sp;

    /**
     * Constructor of the class VP_LoadingList
     */

    public VP_LoadingList() {
        // Passes the screen key and two sizes to the template, then initialises the translated
        // texts.
        super("asybrk.SAD", 925, 900);//$NON-NLS-1$
        initVisualControlsI18n();
    }

    // ######################### DECLARATION OF VISUAL CONTROLS COMPONENTS #################################
    /**
     * This method initializes the whole window and all its component
     */

    public void initVisualControls() {
        // y and z are fixed layout offsets; z = 30 moves the entry-row labels to 370 and its
        // fields to 400.
        Integer y = 0;
        addTitleStripeAndFlag(0, 0, 950, 25, lng("SAD") + " - " + lng("Loading List"));
        addTitledBorder(10, 45, 915, 285, "");
        add(20 + y, 60, 100, 20, lng("Customs Office"));
        add(380 + y, 80, 171, 20, lng("Identification of the declaration"));
        add(20 + y, 121, 41, 20, lng("Model"));
        add(100 + y, 120, 116, 20, lng("Customs reference"));
        add(20 + y, 180, 100, 20, lng("Declarant"));
        add(380 + y, 120, 160, 20, lng("Declarant reference"));
        // When the property is "Y", the assessment block shifts left by 10 and gains a "/"
        // separator between the assessment number and the post-entry number field placed below.
        if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
            add(550 + y, 120, 134, 20, lng("Assessment reference"));
            add(712 + y, 140, 3, 20, "/");
            add(840 + y, 120, 80, 20, lng("Nbr of Items"));
        } else {
            add(560 + y, 120, 134, 20, lng("Assessment reference"));
            add(840 + y, 120, 80, 20, lng("Nbr of Items"));
        }
        // Lower box holding the entry row, the Add button and the table.
        addTitledBorder(10, 360, 915, 570, "");
        int currentObj = 40;
        Integer z = 30;
        add(50 + y, 340 + z, 80, 20, lng("Item"));
        add(130 + y, 340 + z, 100, 20, lng("Vehicle Nbr"));
        add(230 + y, 340 + z, 120, 20, lng("Container Nbr"));
        add(520 + y, 340 + z, 110, 20, lng("Nbr of pack."));
        add(620 + y, 340 + z, 80, 20, lng("Weight"));
        add(715 + y, 340 + z, 320, 20, lng("Goods Description"));
        // Header fields; initRules disables all of them, so they only display the declaration.
        add(20 + y, 80, 41, 20, Fcx_OffCod, lng("Office Code"));
        add(70 + y, 80, 150, 20, Fcx_OffNam, lng("Office Name"));
        add(20 + y, 140, 30, 20, Fld_Model, lng("Model of Declaration"));
        add(60 + y, 140, 10, 20, Fld_Regime, lng("General Regime"));
        add(100 + y, 140, 30, 20, Fld_RegYear, lng("Registration Year"));
        add(140 + y, 140, 15, 20, Fld_RegSer, lng("Registration serial"));
        add(160 + y, 140, 100, 20, Fld_RegNbr, lng("Registration number"));
        add(270 + y, 140, 80, 20, Fld_RegDat, lng("Registration Date"));
        add(380 + y, 140, 30, 20, Fld_DecYea, lng("Declarant reference Year"));
        add(420 + y, 140, 100, 20, Fld_DecRef, lng("Declarant reference number"));
        add(20 + y, 200, 140, 20, Fcx_DecCod, lng("Declarant Code"));
        add(20 + y, 240, 300, 80, Fcx_DecNam, lng("Declarant Name"));
        if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
            add(550 + y, 140, 30, 20, Fld_AssYea, lng("Assessment Year"));
            add(590 + y, 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
            add(610 + y, 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
            add(717 + y, 140, 18, 20, Fld_PstNum, lng("Post-entry nb."));
            add(739 + y, 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
        } else {
            add(560 + y, 140, 30, 20, Fld_AssYea, lng("Assessment Year"));
            add(600 + y, 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
            add(620 + y, 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
            add(730 + y, 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
        }
        if ("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))) {
            add(840 + y, 140, 30, 20, Fld_NbrItm, lng("Number of items"));
        } else {
            add(840 + y, 140, 30, 20, Fld_NbrItm, lng("Number of items"));
        }
        // Entry-row fields bound to the loading list's own data fields rather than to a line; they
        // hold the line being added or updated.
        add(50 + y, 370 + z, 30, 20, fld_ItmNbr, lng("Item"));
        add(130 + y, 370 + z, 90, 20, fld_VehNbr, lng("Vehicule Number"));
        add(230 + y, 370 + z, 90, 20, fld_CtnNbr, lng("Container Number"));
        add(520 + y, 370 + z, 90, 20, fld_PkgNbr, lng("Number of packages"));
        add(620 + y, 370 + z, 90, 20, fld_GdsWgt, lng("Weight"));
        add(715 + y, 370 + z, 190, 20, fld_GdsDsc, lng("Goods Description"));
        // Button sits at x 0, y 375, to the left of the entry row.
        add(0 + y, 375, 50, 50, getBtnAdd(), lng("Add Line"));
        // Creates the scroll pane, which also adds it to the panel and builds the table through
        // getTable().
        getSp(); // calling the getter method ensures initialisation
    }

    @Override
    public void initFacets() {
        // Every binding below needs the document, so this runs after the document is attached.
        sad = (D_asysad) getDocument();
        // "LDL" is the loading list; its nested fields back the entry row, and its sub-documents
        // are the table lines.
        DataSet loadingList = getDocument().ds("LDL");
        addFacetNumeric(fld_ItmNbr, loadingList.ds("ITM").de("NBR"), "###");
        addFacetText(fld_VehNbr, loadingList.ds("TPT").de("NBR"), "X17");
        addFacetText(fld_CtnNbr, loadingList.ds("CTN").de("NBR"), "X17");
        addFacetText(Fcx_OffCod, sad.ds("IDE").ds("CUO").de("COD"), "UN5");
        addFacetText(Fcx_OffNam, sad.ds("IDE").ds("CUO").de("NAM"), "X35");
        addFacetText(Fld_Model, sad.ds("IDE").ds("TYP").de("SAD"), "UN3");
        addFacetText(Fld_Regime, sad.ds("IDE").ds("TYP").de("PRC"), "N1");
        addFacetText(Fld_RegYear, sad.ds("AST").de("RYR"), "N4");
        addFacetText(Fld_RegSer, sad.ds("IDE").ds("REG").de("SER"), "U1");
        addFacetText(Fld_RegNbr, sad.ds("IDE").ds("REG").de("NBR"), "N11");
        addFacetDate(Fld_RegDat, sad.ds("IDE").ds("REG").de("DAT"), "Date");
        addFacetText(Fld_DecYea, sad.ds("DEC").ds("REF").de("YER"), "N4");
        addFacetText(Fcx_DecCod, sad.ds("DEC").de("COD"), "DecCod");
        addFacetText(Fld_AssYea, sad.ds("AST").de("AYR"), "N4");
        addFacetText(Fld_AssSer, sad.ds("IDE").ds("AST").de("SER"), "U1");
        addFacetText(Fld_PstNum, sad.ds("IDE").ds("PST").de("NBR"), "N2");
        addFacetText(Fld_AssNbr, sad.ds("IDE").ds("AST").de("NBR"), "N11");
        addFacetDate(Fld_AssDat, sad.ds("IDE").ds("AST").de("DAT"), "Date");
        addFacetMemo(Fcx_DecNam, sad.ds("DEC").de("NAM"), "X110*3*35");
        addFacetText(Fld_DecRef, sad.ds("DEC").ds("REF").de("NBR"), "UN11");
        addFacetText(Fld_NbrItm, sad.ds("PTY").ds("NBR").de("ITM"), "N3");
        // Package count and weight use numeric facets with named formats, while description and
        // references use text facets with length formats.
        addFacetNumeric(fld_PkgNbr, loadingList.ds("PCK").de("NBR"), "Pack_Nbr");
        DataSet goods = loadingList.ds("GDS");
        addFacetNumeric(fld_GdsWgt, goods.de("WGT"), "WGT");
        addFacetText(fld_GdsDsc, goods.de("DSC"), "X35");
        // The T1 reference field is bound but never placed on the panel, so its value shows only
        // in the table's last column.
        addFacetText(fld_T1Nbr, loadingList.ds("T1").de("NBR"), "X50");
        // The table facet is created after the entry fields so it binds to the same "LDL" data
        // set.
        createTableFacet();
        
    }
    // ######################### FACET SECTION FOR SUBTABLES #########################
    private void createTableFacet() {
        // The nine column titles line up by index with dataNames and facets; each dataName is a
        // dotted path inside a line, such as "GDS.WGT" for the goods weight.
        String[] columnNames = { lng("Item Nbr"), lng("Vehicle Nbr"), lng("Container Nbr"), lng("Packaging code"), lng("Packaging name"), lng("Nbr of pack."),
                lng("Weight"), lng("Goods Desc."), lng("T1 reference") };
        Object[] dataNames = { "ITM.NBR", "TPT.NBR", "CTN.NBR", "PCK.TYP", "PCK.NAM", "PCK.NBR",
                "GDS.WGT", "GDS.DSC", "T1.NBR" };
        // The cast through Object lets the "LDL" data set be used as a SubDataSet, whose
        // sub-documents become the table rows.
        SubDataSet sds = (SubDataSet) (Object) getDocument().ds("LDL");
        // One cell facet per column, in the same order as columnNames; each uses its own
        // throw-away JTextField.
        VisualFacet[] facets = { (VisualFacet) new VisualFacetJDouble(sds, new JTextField()),
                (VisualFacet) new VisualFacetJTextField(sds, new JTextField()),
                (VisualFacet) new VisualFacetJTextField(sds, new JTextField()),
                (VisualFacet) new VisualFacetJTextField(sds, new JTextField()),
                (VisualFacet) new VisualFacetJTextField(sds, new JTextField()),
                (VisualFacet) new VisualFacetJDouble(sds, new JTextField()),
                (VisualFacet) new VisualFacetJInteger(sds, new JTextField()),
                (VisualFacet) new VisualFacetJTextField(sds, new JTextField()),
                (VisualFacet) new VisualFacetJTextField(sds, new JTextField()) };
        // Placeholder field named "TMP" that anchors the table facet to the loading list.
        DataField tmp = new DataField("TMP", sds);
        HashMap<Integer, String> columnFormats = new HashMap<Integer, String>();
        // Key 6 is the zero-based Weight column (Item 0, Vehicle 1, Container 2, Packaging code 3,
        // Packaging name 4, Nbr of pack. 5, Weight 6), which gets the "WGT" format.
        columnFormats.put(Integer.valueOf(6), "WGT");
        addVisualFacet(new VisualFacetJTableSDSImpl(tmp, getTable(), columnNames, dataNames, facets, false, false, columnFormats));
    }
    
    /**
     * @return the sp
     */
    public javax.swing.JScrollPane getSp() {
    // Built once; later calls return the same pane without adding it to the panel again.
    if (sp == null) {
            sp = new javax.swing.JScrollPane(getTable());
            sp.setLocation (30,500);
            // The pane starts at y 500 and is sized to reach the panel's bottom edge, so it
            // depends on getHeight() at the moment of the first call.
            sp.setSize (880, getHeight ()-500);
            sp.setBorder (javax.swing.BorderFactory.createBevelBorder (javax.swing.border.BevelBorder.LOWERED, java.awt.Color.LIGHT_GRAY, java.awt.Color.LIGHT_GRAY, java.awt.Color.LIGHT_GRAY, java.awt.Color.LIGHT_GRAY));
            // Viewport and pane are both made non-opaque so the panel background shows through.
            sp.getViewport ().setOpaque (false);
            sp.setOpaque (false);
            add(sp);
            sp.setBackground(Color.WHITE);
        }
        return sp;
    }
    
  // ######################### MENU FOR CONTEXTUAL OPERATIONS ON THE LOADING LIST TABLE ##################################################################
    private KTable getTable() {
        // Lazily built; getSp, initRules and the menu actions all call getTable(), so only one
        // table ever exists.
        if (table == null) {
            // The override turns setEnabled into a menu switch: the flag drives the Remove and
            // Update items, and the table itself stays enabled through super.setEnabled(true), so
            // the user can still select rows and open the menu.
            table = new KTable(getDefaultJLabelFont(), 20, true) {
                private static final long serialVersionUID = 1L;
                @Override
                public void setEnabled(boolean enabled) {
                    removeEnabled = updateEnabled = enabled;
                    // On disable, the T1 items are allowed and the menu is refreshed at once; on
                    // enable the menu keeps its old states until refreshMenuItemStates runs, as
                    // the rule does right after this call.
                    if (!enabled) {
                        t1ViewEnabled = true;
                        refreshMenuItemStates();
                    }
                    super.setEnabled(true);
                }
            };
            // Single selection keeps selectedRow and getSelectedRow() pointing to one line, as
            // every menu action expects.
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.setCellSelectionEnabled(false);
            table.getTableHeader().setReorderingAllowed(false);
            // The same handler runs on click, press and release because isPopupTrigger() is true
            // on different events depending on the platform.
            table.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent event) {
                    showMenu(event);
                }
                @Override
                public void mousePressed(MouseEvent event) {
                    showMenu(event);
                }
                @Override
                public void mouseReleased(MouseEvent event) {
                    showMenu(event);
                }
                public void showMenu(MouseEvent e) {
                    if (!e.isPopupTrigger()) {
                        return;
                    }
                    // With no selected row there is no line to act on, so no menu is shown.
                    if (selectedRow == -1) {
                        return;
                    }
                    KNumberedSubDataSet sds = (KNumberedSubDataSet) getDocument().ds("LDL");
                    // Table rows are zero-based and sub-documents one-based; for example, table
                    // row 2 reads sub-document 3.
                    Integer t1ID = sds.getDocument(selectedRow+1).ds("T1").de("instanceId").getContentInteger();
                    // View T1 and Validate Departure are enabled only when the flag allows it and
                    // this line actually references a T1 instance.
                    getItmViewT1().setEnabled(t1ViewEnabled && t1ID != null);
                    getItmExitT1().setEnabled(t1ViewEnabled && t1ID != null);
                    getPopMenu().show(table, e.getX(), e.getY());
                }
            });
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener () {
                public void valueChanged(ListSelectionEvent e) {
                    // Skips the intermediate events of a selection in progress, so selectedRow
                    // changes once per finished selection.
                    if (e.getValueIsAdjusting()) {
                        return;
                    }
                    selectedRow = table.getSelectedRow();
                }            
            });
        }
        return table;
    }
    
    /**
     * Four items sharing the single action listener, which tells them apart by the event source.
     */
    private JPopupMenu getPopMenu() {
        if (popMenu == null) {
            popMenu = new JPopupMenu();
            popMenu.add(getItmRemove());
            popMenu.add(getItmUpdate());
            popMenu.add(getItmViewT1());
            popMenu.add(getItmExitT1());
        }
        return popMenu;
    }
    
    private JMenuItem getItmRemove() {
        if (itmRemove == null) {
            itmRemove = new JMenuItem(lng("Remove"));
            itmRemove.setMnemonic('R');
            itmRemove.addActionListener(getActionListener());
        }
        return itmRemove;
    }
    
    private JMenuItem getItmUpdate() {
        if (itmUpdate == null) {
            itmUpdate = new JMenuItem(lng("Update"));
            itmUpdate.setMnemonic('U');
            itmUpdate.addActionListener(getActionListener());
        }
        return itmUpdate;
    }
       
    public JMenuItem getItmViewT1() {
        if (itmViewT1 == null) {
            itmViewT1 = new JMenuItem(lng("View T1"));
            itmViewT1.setMnemonic('V');
            itmViewT1.addActionListener(getActionListener());
        }
        return itmViewT1;
    }

    public JMenuItem getItmExitT1() {
        if (itmExitT1 == null) {
            itmExitT1 = new JMenuItem(lng("Validate Departure"));
            // Lower-case 'v' mnemonic, since 'V' is already taken by View T1.
            itmExitT1.setMnemonic('v');
            itmExitT1.addActionListener(getActionListener());
        }
        return itmExitT1;
    }

     private ActionListener getActionListener() {
        if (actionListener == null) {
            actionListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Compared by identity against the menu item fields.
                    Object src = e.getSource();
                    if (src == itmRemove) {
                        removeLine();
                        // Removing ends any pending update and clears the selection, so the next
                        // button press appends a new line.
                        updateMode = false;
                        getTable().clearSelection();
                    } else if (src == itmUpdate){
                        // Update mode is set before the buffer is filled; the write-back waits for
                        // the next button press.
                        updateMode = true;
                        retrieveLine();
                    } else if (src == itmViewT1){
                        updateMode = false;
                        viewT1();
                    } else if (src == itmExitT1){
                        updateMode = false;
                        exitTruck();
                    }
                }
            };
        }
        return actionListener;
    }
    
    private void removeLine() {
        // Reads the live table selection rather than selectedRow; with no selection nothing is
        // deleted.
        int row = getTable().getSelectedRow();
        if (row == -1) {
            return;
        }
        KNumberedSubDataSet sds = (KNumberedSubDataSet) getDocument().ds("LDL");
        // Sub-document numbers are one-based, hence row + 1.
        sds.deleteDocument(row+1);
    }
    
    private void retrieveLine() {
        int row = getTable().getSelectedRow();
        if (row == -1) {
            return;
        }
        KNumberedSubDataSet sds = (KNumberedSubDataSet) getDocument().ds("LDL");
        SubDocument subDoc = sds.at(row+1);
        updateRow = row;
        // Copies each field named by LoadingListManager from the selected line into the entry-row
        // buffer, so the user edits a copy and the line stays unchanged until updateLine.
        for (String name : LoadingListManager.getFieldsToCopy()) {
            sds.getData(name).tryToSetContent(subDoc.findDataField(name).getContent());
        }
    }
    
    /**
     * opens an operation to display the t1 document
     */
    private void viewT1() {
        int row = getTable().getSelectedRow();
        if (row == -1) {
            return;
        }
        KNumberedSubDataSet sds = (KNumberedSubDataSet) getDocument().ds("LDL");
        SubDocument subDoc = sds.at(row+1);
        // A fresh key set holding only the selected line's T1 instance id identifies the document
        // the operation opens.
        DataSet keys = new DataSet();
        keys.add("instanceId").tryToSetContent(subDoc.ds("T1").de("instanceId").getContentInteger());
        StartOperationEvent ste;
        // The same key set is passed both as keys and as parameters of the "View" operation on the
        // T1 document class.
        ste = new StartOperationEvent(keys, "un.nattrs.t1.D_T1", "View", keys);
        // The operation is fired only when the shortcut grants the numeric right passed here;
        // otherwise an error dialog is shown and nothing opens.
        if (!ste.getShortcut().checkAccessRight(2)) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("you do not have the right to view the T1 document"), lng("Error"), JOptionPane.ERROR_MESSAGE);
        } else {
            getDocument().fire(ste);
        }
    }
    
    /**
     * opens the departure validation operation of the t1 document
     */
    private void exitTruck() {
        // Same steps as viewT1, but starts the "Validate Departure" operation and checks a
        // different access right.
        int row = getTable().getSelectedRow();
        if (row == -1) {
            return;
        }
        KNumberedSubDataSet sds = (KNumberedSubDataSet) getDocument().ds("LDL");
        SubDocument subDoc = sds.at(row+1);
        DataSet keys = new DataSet();
        keys.add("instanceId").tryToSetContent(subDoc.ds("T1").de("instanceId").getContentInteger());
        StartOperationEvent ste;
        ste = new StartOperationEvent(keys, "un.nattrs.t1.D_T1", "Validate Departure", keys);
        if (!ste.getShortcut().checkAccessRight(304)) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("you do not have access to this operation"), lng("Error"), JOptionPane.ERROR_MESSAGE);
        } else {
            getDocument().fire(ste);
        }
    }
    
    
    //########### BUTTON ADD / CONFIRM LINES OF LOADING LIST #########################################
    private KButton getBtnAdd() {
        if (btnAdd == null) {
            btnAdd = new KButton("New") {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    // The same loading list is passed as both arguments, since the buffer fields
                    // and the lines live in the same data set.
                    KNumberedSubDataSet loadingList = (KNumberedSubDataSet) getDocument().ds("LDL");
                    if (!updateMode) {
                        // In add mode the manager runs its checks and appends the line; any result
                        // other than SUCCESS is turned into an error dialog.
                        BusinessCheckResult result = getLoadingListManager().addLoadingListLine(loadingList, loadingList);
                        if (result != BusinessCheckResult.SUCCESS) {
                            getErrorMessage(result);
                        }
                    } else {
                        // In update mode the buffer is checked against the 1-based number of the
                        // line being updated, and is written back only if the check returns
                        // SUCCESS.
                        BusinessCheckResult res =  getLoadingListManager().checkLoadingList(loadingList, loadingList, updateRow+1);
                        if (res != BusinessCheckResult.SUCCESS) {
                            getErrorMessage(res);
                        } else {
                            updateLine();
                        }
                    }
                }
            };
        }
        return btnAdd;
    }
    
    /**
     * @return shared instance of LoadingListManager
     */
    private LoadingListManager getLoadingListManager() {
        // Created on first use and reused, so the BIC error text read later comes from the
        // instance that ran the check.
        if (loadingListManager == null) {
            loadingListManager = new LoadingListManager();
        }
        return loadingListManager;
    }

    /**
     * shows the error message matching the given check result
     */
    private void getErrorMessage(BusinessCheckResult checkResult) {
        String errorMsg = "";
        // Maps each check result to a translated message; any result not listed falls to the
        // generic message.
        switch (checkResult) {
            case EMPTY_FIELD:
                errorMsg = lng("Be sure to fill all the required fields");
                break;
            case NO_ITEM:
                errorMsg = lng("referred item does not exist or already in use");
                break;
            case KEY_COMBINATION_USED:
                errorMsg = lng("a line already exists with the same vehicule,container and SAD item reference");
                break;
            case CONTAINER_SYNTAX_INCORRECT:
                errorMsg = lng("Container reference does not match the [3 letters + U + 7 digits] syntax");
                break;
            case BIC_CHECK_ERROR:
                // The BIC message text comes from the manager, as set by its last check.
                errorMsg = getLoadingListManager().getBicCheckErrorMsg();
                break;
            default:
                errorMsg = lng("please check the fields and try again");
        }
        KOptionPane.showMessageDialog(getVisualDocument(), errorMsg, lng("Error"), JOptionPane.ERROR_MESSAGE);
    }
    
    private void updateLine() {
        KNumberedSubDataSet loadingList = (KNumberedSubDataSet) getDocument().ds("LDL");
        // Uses updateRow from retrieveLine, not the current selection, so the values go back into
        // the line the user chose to update.
        SubDocument subDoc = loadingList.at(updateRow+1);
        System.out.println("Selected row " + selectedRow);
        // The buffer must be copied into the line before the second loop clears it, otherwise the
        // line would receive the cleared values.
        for (String name: LoadingListManager.getFieldsToCopy()) {
            subDoc.findDataField(name).tryToSetContent(loadingList.getData(name).getContent());
        }
        // Sets every buffer field to null so the entry row is empty for the next line.
        for (String name: LoadingListManager.getFieldsToCopy()) {
            loadingList.getData(name).tryToSetContent(null);
        }
        updateMode = false;
    }

    /**
     * 
     * @param fieldsToCheck fields to check
     * @return <b>true</b> if the fields are not empty, otherwise <b>false</b>
     */
    private boolean checkFieldsNotEmpty(String[] fieldsToCheck) {
        // Returns false at the first listed field whose value counts as empty under isFieldEmpty,
        // and true when the list is empty.
        Document doc = getDocument();
        DataSet loading = doc.ds("LDL");
        for (String s : fieldsToCheck) {
            if (isFieldEmpty((DataField) loading.getData(s))) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * This method determines if the content of the field is empty: null or
     * a blank String
     * @param fieldToCheck The field to check
     * @return true if the field is empty
     */
    public boolean isFieldEmpty(DataField fieldToCheck) {
        assert fieldToCheck != null;
        // Only null and whitespace-only strings count as empty; for example "  " is empty, while a
        // number such as 0 counts as filled.
        Object content = fieldToCheck.getContent();
        if (content == null) {
            return true;
        } else if (content instanceof String && ((String) content).trim().length() == 0) {
            return true;
        }
        return false;
    }

    
    // ######################### DECLARATION OF RULES ##########################################################################
    @Override
    public void initRules() {
        // Registered on the document with the value 50; each time it runs it recomputes whether
        // the loading list may still be edited.
        addRule(getDocument(), new RuleInterface() {
            public void execute(KernelEvent e) {
                boolean enabled = true;
                KNumberedSubDataSet ldl_sds = (KNumberedSubDataSet) getDocument().ds("LDL");
                // Lines are numbered from 1 to countDocuments(); one line with a T1 instance id is
                // enough to disable editing.
                for (int j=1; j<=ldl_sds.countDocuments(); j++){
                    DS_LoadingList ldl;
                    ldl = (DS_LoadingList) (Object) ldl_sds.getDocument(j);
                    if (ldl.ds("normal").ds("T1").de("instanceId").getContentInteger() != null){
                        enabled = false;
                    }
                }
                // Through the overridden setEnabled this only changes the menu flags, while the
                // Add button and the "LDL" data set are really disabled.
                getTable().setEnabled(enabled);
                getBtnAdd().setEnabled(enabled);
                // The flags are set again here and then pushed to the menu, since on enable the
                // table's override does not refresh it.
                removeEnabled = updateEnabled = enabled;
                getDocument().ds("normal").ds("LDL").setEnabled(enabled);
                refreshMenuItemStates();
            }
        }, 50);
       
        // Making the declaration header fields not-editable
        Fcx_OffCod.setEnabled(false);
        Fcx_OffNam.setEnabled(false);
        Fld_Model.setEnabled(false);
        Fld_Regime.setEnabled(false);
        Fld_RegYear.setEnabled(false);
        Fld_RegSer.setEnabled(false);
        Fld_RegNbr.setEnabled(false);
        Fcx_DecCod.setEnabled(false);
        Fcx_DecNam.setEnabled(false);        
        Fld_RegDat.setEnabled(false);
        Fld_DecYea.setEnabled(false);
        Fld_DecRef.setEnabled(false);
        Fld_AssYea.setEnabled(false);
        Fld_AssSer.setEnabled(false);
        Fld_AssNbr.setEnabled(false);
        Fld_AssDat.setEnabled(false);
        Fld_NbrItm.setEnabled(false);
        Fld_PstNum.setEnabled(false);
        
        // In the "Control Results" operation the loading list is read-only no matter what the rule
        // computes.
        D_asysad sad = (D_asysad) getDocument();
        if(sad.getOperationClassName().equals("Control Results")){
            DataSet LoadingList = sad.ds("LDL");
            LoadingList.setEnabled(false);
            getTable().setEnabled(false);
            // Reads the btnAdd field directly, so initVisualControls must already have created the
            // button through getBtnAdd().
            btnAdd.setEnabled(false);
        }

    }
    
    /**
     * Pushes the flags to the four items; showMenu may still disable the T1 items for a line
     * without a T1 instance id.
     */
    private void refreshMenuItemStates() {
        getItmRemove().setEnabled(removeEnabled);
        getItmUpdate().setEnabled(updateEnabled);
        getItmViewT1().setEnabled(t1ViewEnabled);
        getItmExitT1().setEnabled(t1ViewEnabled);
    }

    public boolean canContinue() {
        return canContinue;
    }

    public void setCanContinue(boolean canContinue) {
        this.canContinue = canContinue;
    }
    /**
     * Looks the key up in the "un.asybrk" message set to get the translated text.
     */
    private static String lng(String key) { return IntlObj.createMessage("un.asybrk", key); }    
}
