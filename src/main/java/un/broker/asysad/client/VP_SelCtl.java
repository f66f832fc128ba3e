/*
 * Builds a read-only Swing view of a customs declaration's selectivity control data plus an
 * editable table of inspection sections. initVisualControls lays out labelled fields and creates
 * the section table through getTableListItem. initFacets binds each field to a path in the
 * D_asysad document, records the login name, and then links the table to the "SEC" subset.
 * initRules disables the header fields, paints the colour box from the selection indicator,
 * formats the completion dates in column 5, and can lock the table depending on the started
 * operation. initRules reads the document cached by initFacets and the table built earlier, so it
 * must run after both.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTableSDS;
import so.kernel.core.client.facets.VisualFacetJTextField;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.DS_Sections;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.rules.TextAreaRenderer;
import un.globalConfig.util.GlobalConfigUtilities;

public class VP_SelCtl extends AWVisualTemplate implements ActionListener {

    /**
     * Document cached by initFacets; initRules reads it, so initFacets has to run first.
     */
    D_asysad sad=null;
    boolean state = false; 
     /**
      * Login name of the current user, filled in initFacets. Being static, it is shared by every
      * instance, and the last instance to run initFacets sets it.
      */
     private static String m_UserId = "";
    private KTable table;
    private DefaultTableModel model;
    private JScrollPane sp;
    /**
     * Preferred widths for the eight table columns, in column order. Column 4 gets 0 because it
     * only carries the criteria text shown as a tooltip.
     */
    private int[] table_columns = {40, 40, 30, 40, 0, 50, 20, 240};
    /**
     * Per-column alignment codes read by customizeTable. Only 0 triggers centring there; the 2 at
     * index 6 falls on the checkbox column, which gets a Boolean renderer anyway.
     */
    private int[] table_align = {0, 0, 0, 0, 0, 0, 2, 0};
    /**
     * Headers by column index. They pair position by position with dataNames, so both arrays must
     * be reordered together; the empty header at index 4 belongs to the hidden CRI.DOC column.
     */
    String[] columnNames = new String[]{
        lng("<html><center>Assigned<br/>Section</center></html>"),
        lng("<html><center>Assigned<br/>Officer</center></html>"),
        lng("Officer Type"),
        lng("<html><center>Selection<br/>Criteria&nbsp;involved</center></html>"), "",
        lng("<html><center>Work<br/>completed</center></html><html>"),
        lng("Check"),
        lng("Comments")};
    
     String[] choice = new String[] {""};
     public void setChoice(String[] choice) {
        this.choice = choice;
    }
    /**
     * Element names of each "SEC" row, by column. The editability checks, renderers and tooltip
     * all depend on these positions: FLG at 6, CMT at 7, CRI.DOC at 4.
     */
    Object[] dataNames = new Object[]{"NAM", "EXA.COD", "EXA.TYP", "CRI.COD", "CRI.DOC", "DAT", "FLG", "CMT",};
    private transient ElfField Fld_Model = elfFieldPool.getElfField();
    private transient ElfField Fld_Regime = elfFieldPool.getElfField();
    private transient ElfField Fld_RegYear = elfFieldPool.getElfField();
    private transient ElfField Fld_RegSer = elfFieldPool.getElfField();
    private transient ElfField Fld_RegNbr = elfFieldPool.getElfField();
    private transient ElfField Fld_RegDat = elfFieldPool.getElfField();
    private transient ElfField Fld_DecYea = elfFieldPool.getElfField();
    private transient ElfField Fld_DecRef = elfFieldPool.getElfField();
    private transient ElfField Fcx_DecCod = elfFieldPool.getElfField();

    private transient JLabel Fcx_Col = new JLabel();
    private transient ElfField Fcx_Colnam = elfFieldPool.getElfField();
    private transient ElfField Fcx_DecNam = elfFieldPool.getElfField();
    private transient ElfField Fld_AssYea = elfFieldPool.getElfField();
    private transient ElfField Fld_AssSer = elfFieldPool.getElfField();
    private transient ElfField Fld_AssNbr = elfFieldPool.getElfField();
    private transient ElfField Fld_AssDat = elfFieldPool.getElfField();
    private transient ElfField Fld_PstNum = elfFieldPool.getElfField();
    private transient ElfField Fld_NbrItm = elfFieldPool.getElfField();
    private transient ElfField Fcx_OffCod = elfFieldPool.getElfField();
    private transient ElfField Fcx_OffNam = elfFieldPool.getElfField();
    JLabel jl;

    public VP_SelCtl() {
        super("asybrk.SAD", 925, 900);

        initVisualControlsI18n();

    }

    @Override
    public void initVisualControls() {
        Integer y = 0;
        // Coordinates are absolute pixels of (x, y, width, height). The y variable is 0, so it
        // only offsets x.
        addTitleStripeAndFlag(0, 0, 950, 25, lng("Selectivity control document"));
        addTitledBorder(10, 45, 915, 285, "");
        this.add(20 + y, 60, 100, 20, lng("Customs Office"));
        this.add(20 + y, 121, 41, 20, lng("Model"));
        this.add(100 + y, 120, 160, 20, lng("Customs reference"));
        this.add(20 + y, 180, 100, 20, lng("Declarant"));
        this.add(380 + y, 180, 100, 20, lng("Selected"));
        this.add(380 + y, 120, 160, 20, lng("Declarant reference"));
        // When the property is "Y", the assessment reference block is laid out tighter from x=550.
        // This leaves room for a "/" and a post-entry number field between the assessment number
        // and the date.
        if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
            this.add(550 + y, 120, 134, 20, lng("Assessment reference"));
            this.add(712 + y, 140, 3, 20, "/");
            this.add(840 + y, 120, 80, 20, lng("Nbr of Items"));
        } else {
            this.add(560 + y, 120, 134, 20, lng("Assessment reference"));
            this.add(840 + y, 120, 80, 20, lng("Nbr of Items"));
        }
        int currentObj = 40;
        Integer compterTitre = 30;
        this.add(20 + y, 80, 41, 20, Fcx_OffCod, lng("Office Code"));
        this.add(70 + y, 80, 150, 20, Fcx_OffNam, lng("Office Name"));
        this.add(20 + y, 140, 30, 20, Fld_Model, lng("Model of Declaration"));
        this.add(60 + y, 140, 10, 20, Fld_Regime, lng("General Regime"));
        this.add(100 + y, 140, 30, 20, Fld_RegYear, lng("Registration Year"));
        this.add(140 + y, 140, 15, 20, Fld_RegSer, lng("Registration serial"));
        this.add(160 + y, 140, 100, 20, Fld_RegNbr, lng("Registration number"));
        // Date d'enregistrement
        this.add(270 + y, 140, 80, 20, Fld_RegDat, lng("Registration Date"));
        // Année de la référence déclarant
        this.add(380 + y, 140, 30, 20, Fld_DecYea, lng("Declarant reference Year"));
        // Référence déclarant
        this.add(420 + y, 140, 100, 20, Fld_DecRef, lng("Declarant reference number"));
        this.add(20 + y, 200, 140, 20, Fcx_DecCod, lng("Declarant Code"));
        this.add(380 + y, 200, 70, 20, Fcx_Colnam, lng("Selected Color"));
        // Colour swatch with no data binding; initRules paints its background from the selection
        // indicator.
        this.add(460, 200, 30, 20, Fcx_Col, lng("Color"));
        this.add(20 + y, 240, 300, 80, Fcx_DecNam, lng("Declarant Name"));
        if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
            this.add(550 + y, 140, 30, 20, Fld_AssYea, lng("Assessment Year"));
            this.add(590 + y, 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
            this.add(610+y, 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
            this.add(717 + y, 140, 18, 20, Fld_PstNum, lng("Post-entry nb."));
            this.add(739 + y, 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
        } else {
            this.add(560 + y, 140, 30, 20, Fld_AssYea, lng("Assessment Year"));
            this.add(600 + y, 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
            this.add(620 + y, 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
            this.add(730 + y, 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
        }
        if ("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))) {
            this.add(840 + y, 140, 30, 20, Fld_NbrItm, lng("Number of items"));
        } else {
            this.add(840 + y, 140, 30, 20, Fld_NbrItm, lng("Number of items"));
        }
        // Lower titled panel that hosts the scroll pane holding the section table.
        JPanel pantab = getTitledBorder(10, 360, 915, 570, "");
        getTableListItem(pantab);

    }

    /**
     * Creates the model, table and scroll pane only on the first call and adds the scroll pane to
     * the given panel. Later calls return the existing table and leave the panel untouched.
     */
    public JTable getTableListItem(JPanel pan) {
        if (table == null) {

            // Model-level filter: only Check (6) and Comments (7) may be edited. The KTable
            // override below narrows this further per row.
            model = new DefaultTableModel() {
                @Override
                public boolean isCellEditable(int row, int column) {
                    if (column == 6 || column == 7) {
                        return true;
                    } else {
                        return false;
                    }
                }
            };

            table = new KTable(getDefaultJLabelFont(), 30, true, model) {
                @Override
                public boolean isCellEditable(int row, int column) {
                    if (column == 6 || column == 7) {
                        // A row is editable only when its assigned officer plus "@aw" matches the
                        // login name, or when no examiner is assigned. For example, officer "jdoe"
                        // is editable for login "jdoe@aw" but not for "jsmith@aw".
                        if ((String.valueOf(getValueAt(row, 1)) + "@aw").equals(m_UserId) || String.valueOf(getValueAt(row, 1)).equals("No examiner")) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            };
            table.setRowSelectionAllowed(true);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.setRowHeight(30);
            table.setBackground(Color.WHITE);
            table.setFocusable(true);
            table.setEnabled(true);
            table.setDragEnabled(true);
            table.setOpaque(false);

            // Adding table to the scroll pane
            sp = new JScrollPane(table);
            sp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            pan.add(sp);
            System.out.println("height " + getHeight());
            sp.getViewport().setOpaque(false);
            sp.setOpaque(false);
            // Absolute bounds inside the titled panel, which implies the panel uses no layout
            // manager.
            sp.setBounds(10, 10, 900, 530);
        }
        return table;

    }

    @Override
    public void initFacets() {
        // Cached for initRules; the same document also supplies the login name read just below.
        sad = (D_asysad) getDocument();
          m_UserId = sad.ds("normal").de("LOGIN_NAME").getString("");
        // Each field is bound to a data element path. The third argument is a format spec passed
        // through to the facet helper.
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
        addFacetText(Fcx_Colnam, sad.ds("PTY").ds("COL").de("DSC"), "U7");
        addFacetText(Fld_AssYea, sad.ds("AST").de("AYR"), "N4");
        addFacetText(Fld_AssSer, sad.ds("IDE").ds("AST").de("SER"), "U1");
        addFacetText(Fld_PstNum, sad.ds("IDE").ds("PST").de("NBR"), "N2");
        addFacetText(Fld_AssNbr, sad.ds("IDE").ds("AST").de("NBR"), "N11");
        addFacetDate(Fld_AssDat, sad.ds("IDE").ds("AST").de("DAT"), "Date");
        // Multi-line memo facet for the declarant name, placed in the 300x80 area set up in
        // initVisualControls.
        addFacetMemo(Fcx_DecNam, sad.ds("DEC").de("NAM"), "X110*3*35");
        addFacetText(Fld_DecRef, sad.ds("DEC").ds("REF").de("NBR"), "UN11");
        addFacetText(Fld_NbrItm, sad.ds("PTY").ds("NBR").de("ITM"), "N3");
      
        // Needs the table created by getTableListItem during initVisualControls; without it the
        // setSelectionMode call inside would fail on a null table.
        initMainTableFacets();

    }

    /**
     * Connects the table to the document's "SEC" subset through a JTable facet. It uses
     * columnNames as headers and dataNames as element names, with one text-field facet per column.
     * It then applies widths and alignments and the custom renderers and editors.
     */
    public void initMainTableFacets() {
        D_asysad doc = (D_asysad) getDocument();
        SubDataSet sec_ = (SubDataSet) doc.ds("SEC");
        DataField d = new DataField("SEC", ds("SEC"));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // One facet per column; the count must match the eight entries of columnNames and
        // dataNames.
        VisualFacet[] visualFacet = new VisualFacet[]{new VisualFacetJTextField(sec_, new JTextField()), new VisualFacetJTextField(sec_, new JTextField()), new VisualFacetJTextField(sec_, new JTextField()), new VisualFacetJTextField(sec_, new JTextField()), new VisualFacetJTextField(sec_, new JTextField()), new VisualFacetJTextField(sec_, new JTextField()), new VisualFacetJTextField(sec_, new JTextField()), new VisualFacetJTextField(sec_, new JTextField())};
        addVisualFacet(new VisualFacetJTableSDS(d, table, columnNames, dataNames, visualFacet, true, false));
        // Widths and alignment codes are applied by KTable first; customizeTable then overrides
        // renderers and editors on top of them.
        table.customizeTable(table_columns, table_align);
        customizeTable();
    }

    public void customizeTable() {
        TableColumnModel tab = table.getColumnModel();
        table.setRowSelectionAllowed(false);
        TableColumnModel cm = table.getColumnModel();
        // Collapses column 4 so its criteria text stays in the model for the tooltip without being
        // visible.
        cm.getColumn(4).setMaxWidth(0);
      
        table.setColumnModel(cm);
        for (int i = 0; i < table_columns.length; i++) {

            // The ternary yields the String renderer for every code except 4. That renderer is the
            // table's shared default, so centring it affects every column that receives it.
            DefaultTableCellRenderer tcr = (DefaultTableCellRenderer) table.getDefaultRenderer(
                    table_align[i] == 0 ? String.class
                    : (table_align[i] == 4 ? Date.class : String.class));
            if (table_align[i] == 0) {

                tcr.setHorizontalAlignment(0);
                tcr.setHorizontalTextPosition(0);
            }
            // Column 6 holds the FLG value and gets the Boolean renderer so it displays as a
            // checkbox, matching the checkbox editor set below.
            if (i != 6) {
                tab.getColumn(i).setCellRenderer(tcr);
            } else {
                table.getColumnModel().getColumn(6).setCellRenderer(table.getDefaultRenderer(Boolean.class));
            }

        }
        // Comments use a text-area renderer so long text can wrap inside the 30-pixel rows.
        table.getColumnModel().getColumn(7).setCellRenderer(new TextAreaRenderer());
        table.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                Point p = e.getPoint();
                int row = table.rowAtPoint(p);
                int column = table.columnAtPoint(p);
                // the criteria column shows the criteria document as tooltip
                if (column == 3) {
                    // Hovering the criteria column shows the hidden column-4 document instead of
                    // the cell's own value. Newlines become line breaks through formatHtml.
                    table.setToolTipText(formatHtml(String.valueOf(table.getValueAt(row, 4))));
                } else {
                    table.setToolTipText(String.valueOf(table.getValueAt(row, column)));
                }

            }

        });

        // A checkbox editor for Check and a plain text editor for Comments. Whether a given row
        // may use them is still decided by the isCellEditable override above.
        table.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(new JCheckBox()));
        table.getColumnModel().getColumn(7).setCellEditor(new DefaultCellEditor(new JTextField()));
        // Enables click-to-sort. When rows exist, one toggle sorts by the assigned section (column
        // 0) ascending.
        table.setAutoCreateRowSorter(true);
        if (table.getRowCount() != 0) {
            table.getRowSorter().toggleSortOrder(0);
        }
        table.setFont(new Font("Arial", Font.PLAIN, 12));
        table.remove(0);

    }

    @Override
    public void initRules() {
        // Every header field is display-only; the table is the only input on this view.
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
        Fcx_Colnam.setEnabled(false);
        Fcx_Col.setEnabled(false);
        Fcx_Col.setOpaque(true);
        Fcx_Col.setBackground(new java.awt.Color(255, 255, 255));
        Fcx_Col.setBorder(BorderFactory.createLineBorder(new Color(24, 103, 86)));
        // Indicator "1" paints the swatch blue, "2" yellow and "3" red. Any other value, or no
        // content, leaves it white with the green border set above.
        if (sad.ds("PTY").ds("COL").de("IND").getContent() != null) {
            if (sad.ds("PTY").ds("COL").de("IND").getString("").equals("1")) {
                Fcx_Col.setBackground(new Color(0, 0, 255));
            } else if (sad.ds("PTY").ds("COL").de("IND").getString("").equals("3")) {
                Fcx_Col.setBackground(new java.awt.Color(255, 0, 0));
            } else if (sad.ds("PTY").ds("COL").de("IND").getString("").equals("2")) {
                Fcx_Col.setBackground(new java.awt.Color(255, 255, 0));
            }
        }
     

        D_asysad doc = (D_asysad) getDocument();
        KNumberedSubDataSet sec_ = (KNumberedSubDataSet) doc.ds("SEC");
         // Sections are numbered from 1 while table rows start at 0, hence i - 1. Each non-null
         // completion time in column 5 is replaced by its "yyyy-MM-dd HH:mm:ss" text.
         for (int i = 1; i <= sec_.countDocuments(); i++) {
                DS_Sections ss = (DS_Sections) sec_.at(i);
                if (table.getValueAt(i -1, 5) != null) {
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // DateFormat.format accepts a Date or Number; any other cell content would
                    // throw IllegalArgumentException.
                    table.setValueAt(formatter.format(table.getValueAt(i - 1, 5)), i - 1, 5);
                }
               
            }
          // When an operation is running and it is not "Control Results", the whole table is
          // disabled, so checks and comments can be changed only under that operation or when none
          // is started.
          if(sad.getStartedOperation() != null && !"Control Results".equals(sad.getStartedOperation().getName())){
            table.setEnabled(false);
        }

    }

    /**
     * Applies a bold 11-point Arial font in dark green with a transparent background to the given
     * label.
     */
    public void setLabelProp(JLabel label) {
        label.setFont(new Font("Arial", Font.BOLD, 11));
        label.setForeground(new java.awt.Color(0, 91, 57));
        label.setBackground(java.awt.Color.black);
        label.setOpaque(false);

    }

    
    
    /**
     * Wraps the text in html tags and adds a break after each newline, so Swing tooltips render
     * several lines. For example, "a\nb" becomes "<html>a\n<br/>b</html>".
     */
    public static String formatHtml(String s) {
        String res = "<html>" + s + "</html>";
         res = res.replace("\n", "\n<br/>");
        return res;
    }
    /**
     * Resolves the given text through the "un.asybrk" message set; every label and header in this
     * view passes through here.
     */
    public static String lng(final String property) {
        return IntlObj.createMessage("un.asybrk", property);

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
           
      
        throw new UnsupportedOperationException("Not implemented yet!");
    }
}
