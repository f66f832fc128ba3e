/*
 * A Swing panel for a declaration's containers: it shows header data read-only and lets the user
 * add, delete or modify container rows. Header fields are bound to the document's IDE, DEC, AST
 * and PTY paths. The entry row is bound to the temporary TEM.CTN dataset, and the table shows the
 * CTN sub-dataset. Adding, deleting and modifying fire kernel events 6579, 6580 and 6582; the
 * modify flow goes popup "Modify", then loadContainerForUpdate, then update mode, then the button.
 * initVisualControls must run before initFacets and initRules, because only it and getTable create
 * the table, the popup items and Btn_add.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableModel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.kernel.core.SubDocument;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJDouble;
import so.kernel.core.client.facets.VisualFacetJInteger;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.KButton;
import so.swing.KComboBox;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.rules.R_CtnMultiSelect;
import un.globalConfig.util.GlobalConfigUtilities;

public class VP_Ctn extends AWVisualTemplate implements ActionListener{
	/**
	 * Looks up a localized message in the "un.asybrk" bundle; every label, tooltip and dialog text
	 * in this panel goes through it.
	 */
	public static String lng(String property)
	{
		return IntlObj.createMessage("un.asybrk", property);
	}

	/**
	 * Set in initFacets and used later by the container-number combo box listener to fire its
	 * event.
	 */
	D_asysad sad = null;
	boolean state = false;
	
	private JMenuItem item, update;
	private JPopupMenu popupMenu; 
	/**
	 * When true, Btn_add fires the modify event for updateRow instead of the add event; change it
	 * through setUpdateMode so the button tooltip follows.
	 */
	private boolean updateMode = false;
	/**
	 * Zero-based table row picked through the popup "Modify" item; -1 means no row has been picked
	 * yet.
	 */
	private int updateRow = -1;
	private MouseAdapter popupMenuListener;
	
	private transient KButton Btn_add = null;
	private KTable table;
	private JScrollPane sp;
	/**
	 * Column widths in table order; this array, table_align, columnNames and dataNames all hold
	 * nine entries and must stay parallel.
	 */
	private int[] table_columns = { 50, 320, 180, 180, 60, 50, 210, 180, 180 };
	private int[] table_align = {0,0,0,0,0,0,0,0,0};
	/**
	 * Header i pairs with element path i in dataNames, e.g. index 2 "Nbr. of pck." with "PKG.NBR";
	 * the column formats in initMainTableFacets are keyed by these same indices.
	 */
	String[] columnNames = {lng("Itm"), lng("Container No."), lng("Nbr. of pck."), lng("Package type"), lng("Type"), lng("E/F"), lng("Goods"), lng("Empty weight"), lng("Goods weight")};
	/**
	 * Initial option list for the container-number combo box: a single empty entry.
	 */
	String[] choice = { ""};
	Object[] dataNames = {"ITM.NBR", "IDT", "PKG.NBR", "PKG.TYP","TYP","FUL","GDS","WTC","PKG.WGT"};
	
	/**
	 * Header fields taken from the pool; initFacets binds them to document elements and initRules
	 * disables all of them.
	 */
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
	/**
	 * Entry-row fields, bound under TEM.CTN in initFacets; Btn_add turns their content into an add
	 * or modify request.
	 */
	private transient ElfField fld_ItmNbr = elfFieldPool.getKTextField();
	private transient ElfField Fcx_OffCod = elfFieldPool.getElfField();
	private transient ElfField Fcx_OffNam = elfFieldPool.getElfField();
	private transient ElfField fld_CtnIdt = elfFieldPool.getElfField();
	/**
	 * Combo-box alternative to fld_CtnIdt, placed at the same position; initRules shows the text
	 * field and hides this one.
	 */
	private transient KComboBox fld_CtnIdt2 = new KComboBox();
	private transient ElfField fld_CtnTyp = elfFieldPool.getKTextField();
	private transient ElfField fld_CtnEmpFull = elfFieldPool.getKTextField();
	private transient ElfField fld_CtnGrossWeightCtn = elfFieldPool.getKTextField();
	private transient ElfField fld_CtnGoods = elfFieldPool.getKTextField();
	private transient ElfField fld_CtnPackTyp = elfFieldPool.getKTextField();
	private transient ElfField fld_CtnNbrPack = elfFieldPool.getKTextField();
	private transient ElfField fld_CtnGrossWeight = elfFieldPool.getKTextField();
	JLabel jl;

	public VP_Ctn() {
		super("asybrk.SAD",925,900);
		initVisualControlsI18n();
	}

	/**
	 * Handles both popup items. Delete asks for confirmation and fires 6580 with the row's first
	 * three cells. Modify copies the chosen row into the entry fields and switches the button to
	 * update mode.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source.equals(item)) {
			int row = table.getSelectedRow();
			
			// getSelectedRow returns -1 when nothing is selected, so then no dialog opens and
			// nothing is fired.
			if (row != -1) {
				// On avertit l'utilisateur qu'il est sur le point de supprimer un container
				int choix = (KOptionPane.showConfirmDialog(DesktopMain
						.sharedInstance(), lng("Would you like to delete this container?"),
						lng("Warning!"), JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE));
				// 0 is JOptionPane.OK_OPTION, so the delete goes ahead only when OK is pressed.
				if (choix == 0) {
					D_asysad doc = (D_asysad) (D_asysad) getDocument();
					Object[] lineRef = new Object[9];
					TableModel myT = table.getModel();
					// Only item, container number and package count (columns 0 to 2) are copied;
					// slots 3 to 8 of lineRef stay null.
					for (int i = 0; i < 3; i++) {
						lineRef[i] = myT.getValueAt(row, i);
					}
					// On demande la suppression d'un container
					doc.fire(new KernelEvent(lineRef, 6580));
				}
			}
		}else if(source.equals(update)){
			int row = table.getSelectedRow();
			if (row != -1) {
				// Sub-documents are ranked from 1 while table rows start at 0, so row 0 loads rank
				// 1. The row is stored and update mode set only after the fields are loaded.
				loadContainerForUpdate(row+1);
				updateRow = row;
				setUpdateMode(true);
			}
		}
	}

	public ElfField getFld_CtnIdt() {
		return fld_CtnIdt;
	}

	public KComboBox getFld_CtnIdt2() {
		return fld_CtnIdt2;
	}

	
	/**
	 * Builds the table and its scroll pane once and returns the same table on later calls. The
	 * pane sits at y 500 with a height of the panel height minus 500, read at the first call; if
	 * getHeight() is 900, the pane is 400 high. The popup menu is created here because it needs
	 * both table and sp.
	 */
	public KTable getTable() {
		if (table == null) {
			table = new KTable(getDefaultJLabelFont(), 20, true);
			table.setRowHeight(15);
			table.setBackground(Color.WHITE);
			table.setFocusable(true);
			table.setEnabled(true);
			sp = new JScrollPane(table);
			sp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
					Color.LIGHT_GRAY, Color.LIGHT_GRAY, Color.LIGHT_GRAY, Color.LIGHT_GRAY));		sp.setLocation(30, 500);
			sp.setSize(880, getHeight() - 500);
			System.out.println("height " + getHeight());
			sp.getViewport().setOpaque(false);
			sp.setOpaque(false);
			add(sp);
			popupMenuCreation();
		}
		return table;
	}

	public boolean getUpdateMode() {
		return updateMode;
	}

	/**
	 * Binds each field to one document element with a format code. Header fields read sad paths,
	 * while entry fields use this panel's ds("TEM") paths. Historized fields also get a lookup
	 * model (UN_PKG_TAB, UN_CTN_TAB, UN_IND_TAB). The table is bound last.
	 */
	public void initFacets() {
		sad = (D_asysad) getDocument();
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
		addFacetText(Fld_NbrItm,sad.ds("PTY").ds("NBR").de("ITM"), "N3");
		addFacetNumeric(fld_ItmNbr, ds("TEM").ds("CTN").de("ITN"), "~@##0");
		addFacetText(fld_CtnIdt, ds("TEM").ds("CTN").de("IDT1"), "UX17");
		addFacetNumeric(fld_CtnNbrPack, ds("TEM").ds("CTN").ds("PKG").de("NBR"), "Pack_Nbr");
		addFacetHistorize(fld_CtnPackTyp, ds("TEM").ds("CTN").ds("PKG").de("TYP"), sad.htModel("UN_PKG_TAB", 0), "PCK_CODNAM");
		System.out.println("Choice "+choice.length);
		addFacetChoice(fld_CtnIdt2, ds("TEM").ds("CTN").de("IDT2"), choice);
		// Every action on the combo box fires event 3098, the same event the IDT1 rule in
		// initRules fires when the text field changes.
		fld_CtnIdt2.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
					sad.fire(new KernelEvent(3098));
			}
		});
		addFacetHistorize(fld_CtnTyp, ds("TEM").ds("CTN").de("TYP"), sad.htModel("UN_CTN_TAB", 0), "CTN_CODNAM");
		addFacetHistorize(fld_CtnEmpFull, ds("TEM").ds("CTN").de("FUL"), sad.htModel("UN_IND_TAB", 0), "IND_CODNAM");
		addFacetText(fld_CtnGoods, ds("TEM").ds("CTN").de("GDS"), "UX44");
		addFacetNumeric(fld_CtnGrossWeightCtn, ds("TEM").ds("CTN").de("WTC"),"WGT");
		addFacetNumeric(fld_CtnGrossWeight, ds("TEM").ds("CTN").ds("PKG").de("WGT"), "WGT");
		initMainTableFacets();
	}
	
	/**
	 * Builds one cell facet per column: integer for the item, double for the package count and
	 * both weights, text otherwise. Formats are keyed by column index, so column 2 uses "Pack_Nbr"
	 * and columns 7 and 8 use "WGT", matching the entry fields. table must already exist, so
	 * getTable has to have run.
	 */
	public void initMainTableFacets()
	{
		D_asysad doc = (D_asysad) getDocument();
		SubDataSet ctn_ = (SubDataSet)doc.ds("CTN");
		DataField d = new DataField("CTN", ds("CTN"));
		// Single selection keeps getSelectedRow in actionPerformed tied to exactly one container.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		VisualFacet [] visualFacet =
		{
			new VisualFacetJInteger(ctn_, new JTextField()),// Item
			new VisualFacetJTextField(ctn_, new JTextField()),// Container No
			new VisualFacetJDouble(ctn_, new JTextField()),// Nbr. of pck.
			new VisualFacetJTextField(ctn_, new JTextField()),//Package type
			new VisualFacetJTextField(ctn_, new JTextField()),//Type
			new VisualFacetJTextField(ctn_, new JTextField()),//E/F
			new VisualFacetJTextField(ctn_, new JTextField()),//Goods
			new VisualFacetJDouble(ctn_, new JTextField()),//Empty weight
			new VisualFacetJDouble(ctn_, new JTextField())// Goods weight
		};
		HashMap<Integer, String> columnFormats = new HashMap<Integer, String>();
		columnFormats.put(2, "Pack_Nbr");
		columnFormats.put(7, "WGT");
		columnFormats.put(8, "WGT");
		addVisualFacet(new VisualFacetJTableSDSImpl(d, table, columnNames,
				dataNames, visualFacet, false, false, columnFormats ));
		table.customizeTable(table_columns, table_align);
	}
	

	/**
	 * Disables every header field and leaves the entry row editable, with the text field shown for
	 * the container number. It registers the multi-select rule on ITN and a rule on IDT1 that
	 * fires 3098. In the "Control Results" operation it also disables adding, both popup items,
	 * the CTN dataset and the table. Btn_add, item and update must already exist.
	 */
	public void initRules() {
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

		fld_CtnIdt.setVisible(true);
		fld_CtnIdt2.setVisible(false);
		Btn_add.setEnabled(true);
		item.setEnabled(true);
		update.setEnabled(true);

		addRule(getDocument().ds("TEM").ds("CTN").de("ITN"), new R_CtnMultiSelect((D_asysad)getDocument(), this), 130);
		addRule(getDocument().ds("TEM").ds("CTN").de("IDT1"), new Rule(){
			public void apply(KernelEvent e) {
				getDocument().fire(new KernelEvent(3098));
			}
		}, 19);
		//Presentation in validation
		D_asysad sad = (D_asysad)getDocument();
		// The literal operation name picks the read-only presentation; any other name keeps
		// editing enabled.
		if(sad.getOperationClassName().equals("Control Results"))
		{
			Btn_add.setEnabled(false);
			item.setEnabled(false);
			update.setEnabled(false);
			DataSet ctnlist = sad.ds("CTN");
			ctnlist.setEnabled(false);
			getTable().setEnabled(false);
		}
	}

	/**
	 * Lays out labels and fields at absolute positions; y is 0, so every x offset stays as
	 * written. When ".AW.DecStd.PERefPrint" is "Y", the assessment group shifts left by 10 or 13
	 * pixels and also gains the post-entry number field and a "/" label. Otherwise Fld_PstNum is
	 * never added to the panel.
	 */
	public void initVisualControls() {
		Integer y = 0;
		addTitleStripeAndFlag(0, 0, 950, 25, this.lng("SAD") + " - " + this.lng("Containers"));
		addTitledBorder(10, 45, 915, 285, "");
		add(20 + y.intValue(), 60, 100, 20, this.lng("Customs Office"));
		add(20 + y.intValue(), 121, 41, 20, this.lng("Model"));
		add(100 + y.intValue(), 120, 160, 20, this.lng("Customs reference"));
		add(20 + y.intValue(), 180, 100, 20, this.lng("Declarant"));
		add(380 + y.intValue(), 120, 160, 20, this.lng("Declarant reference"));
		if("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint")))
		{
			add(550 + y.intValue(), 120, 134, 20, this.lng("Assessment reference"));
			add(712 + y.intValue(), 140, 3, 20, "/");
			add(840 + y.intValue(), 120, 80, 20, this.lng("Nbr of Items"));
		}
		else
		{
			add(560 + y.intValue(), 120, 134, 20, this.lng("Assessment reference"));
			add(840 + y.intValue(), 120, 80, 20, this.lng("Nbr of Items"));			
		}
		addTitledBorder(10, 360, 915, 570, "");
		// Column x offsets for the container section. Item and container number add currentObj, so
		// the item sits at 50; labels sit at y 370, fields at 400 and the button at 450.
		int currentObj = 40;
		Integer z = 30;
		add(10 + currentObj + y.intValue(), 340 + z.intValue(), 120, 20, this.lng("Item"));
		add(60 + currentObj + y.intValue(), 340 + z.intValue(), 120, 20, this.lng("Container No."));
		add(245 + y.intValue(), 340 + z.intValue(), 120, 20, this.lng("Nbr. of pck."));
		add(338 + y.intValue(), 340 + z.intValue(), 120, 20, this.lng("Package type"));
		add(433 + y.intValue(), 340 + z.intValue(), 50, 20, this.lng("Type"));
		add(529 + y.intValue(), 340 + z.intValue(), 120, 20, this.lng("E/F"));
		add(622 + y.intValue(), 340 + z.intValue(), 120, 20, this.lng("Goods"));
		add(719 + y.intValue(), 340 + z.intValue(), 120, 20, this.lng("Empty weight"));
		add(812 + y.intValue(), 340 + z.intValue(), 120, 20, this.lng("Goods weight"));
		add(20 + y.intValue(), 80, 41, 20, Fcx_OffCod, this.lng("Office Code"));
		add(70 + y.intValue(), 80, 150, 20, Fcx_OffNam, this.lng("Office Name"));
		add(20 + y.intValue(), 140, 30, 20, Fld_Model, this.lng("Model of Declaration"));
		add(60 + y.intValue(), 140, 10, 20, Fld_Regime, this.lng("General Regime"));
		add(100 + y.intValue(), 140, 30, 20, Fld_RegYear, this.lng("Registration Year"));
		add(140 + y.intValue(), 140, 15, 20, Fld_RegSer, this.lng("Registration serial"));
		add(160 + y.intValue(), 140, 100, 20, Fld_RegNbr, this.lng("Registration number"));
		add(270 + y.intValue(), 140, 80, 20, Fld_RegDat, this.lng("Registration Date"));
		add(380 + y.intValue(), 140, 30, 20, Fld_DecYea, this.lng("Declarant reference Year"));
		add(420 + y.intValue(), 140, 100, 20, Fld_DecRef, this.lng("Declarant reference number"));
		add(20 + y.intValue(), 200, 140, 20, Fcx_DecCod, this.lng("Declarant Code"));
		add(20 + y.intValue(), 240, 300, 80, Fcx_DecNam, this.lng("Declarant Name"));
		if("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint")))
		{
			add(550 + y.intValue(), 140, 30, 20, Fld_AssYea, this.lng("Assessment Year"));
			add(590 + y.intValue(), 140, 15, 20, Fld_AssSer, this.lng("Assessment Serial"));
			add(610 + y.intValue(), 140, 100, 20, Fld_AssNbr, this.lng("Assessment Number"));
			add(717 + y.intValue(), 140, 18, 20, Fld_PstNum, this.lng("Post-entry nb."));
			add(739 + y.intValue(), 140, 80, 20, Fld_AssDat, this.lng("Assessment Date"));
		}
		else
		{
			add(560 + y.intValue(), 140, 30, 20, Fld_AssYea, this.lng("Assessment Year"));
			add(600 + y.intValue(), 140, 15, 20, Fld_AssSer, this.lng("Assessment Serial"));
			add(620 + y.intValue(), 140, 100, 20, Fld_AssNbr, this.lng("Assessment Number"));
			add(730 + y.intValue(), 140, 80, 20, Fld_AssDat, this.lng("Assessment Date"));
		}	
		if("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint")))
		{
			add(840 + y.intValue(), 140, 30, 20, Fld_NbrItm, this.lng("Number of items"));
		}
		else
		{
			add(840 + y.intValue(), 140, 30, 20, Fld_NbrItm, this.lng("Number of items"));
		}
		add(10 + currentObj + y.intValue(), 370 + z.intValue(), 30, 20,
				fld_ItmNbr, lng("Item Number"));
		// Text field and combo box share the same place; only one is visible at a time
		add(60 + currentObj + y.intValue(), 370 + z.intValue(), 120, 20,
				fld_CtnIdt, lng("Container No."));
		add(60 + currentObj + y.intValue(), 370 + z.intValue(), 120, 20,
				fld_CtnIdt2, lng("Container No."));
		add(245 + y.intValue(), 370 + z.intValue(), 80, 20,
				fld_CtnNbrPack, lng("Numbers of Packages"));
		add(338 + y.intValue(), 370 + z.intValue(), 80, 20, 
				fld_CtnPackTyp, lng("Package Type"));
		add(433 + y.intValue(), 370 + z.intValue(), 60, 20, 
				fld_CtnTyp, lng("Container - Type"));
		add(529 + y.intValue(), 370 + z.intValue(), 60, 20,
				fld_CtnEmpFull, lng("Empty Full Indicator"));
		add(622 + y.intValue(), 370 + z.intValue(), 80, 20, 
				fld_CtnGoods, lng("Goods"));
		add(719 + y.intValue(), 370 + z.intValue(), 70, 20, 
				fld_CtnGrossWeightCtn, lng("Empty weight"));
		add(812 + y.intValue(), 370 + z.intValue(), 70, 20, 
				fld_CtnGrossWeight, lng("Gross Weight"));
			// Creates the table, its scroll pane and the popup items before Btn_add, so all of
			// them exist when initRules runs.
			this.getTable();
	
		// In add mode, fires 6579 with the document as payload. In update mode, fires 6582 with
		// the one-based rank, so updateRow 2 sends 3. Pressing it does not leave update mode.
		add(Btn_add = new KButton("New", this.lng("Add container")) {
			public void actionPerformed(ActionEvent e) {
				D_asysad doc = (D_asysad) getDocument();
				if (!updateMode) {
					// On demande l'ajout d'un container
					doc.fire(new KernelEvent(doc,
							6579));
				} else {
					// On demande la mofication d'un container
					int row = updateRow;
					// Guards against updateRow still being -1.
					if (row != -1) {
						doc.fire(new KernelEvent(new Integer(row + 1),
								6582));
					}
				}
			}
		});
		Btn_add.setLocation(10 + y.intValue(), 420 + z.intValue());
	}

	/**
	 * Builds the popup with "Delete container" and "Modify", both routed to actionPerformed. The
	 * same mouse listener is put on the table and the scroll pane, so a right-click below the last
	 * row also opens the menu. Needs table and sp to be non-null, which is why getTable calls it.
	 */
	public void popupMenuCreation()
	{
		popupMenu = new JPopupMenu(lng("Containers"));
		item = new JMenuItem(lng("Delete container"));
		update = new JMenuItem(lng("Modify"));
		popupMenu.add(item);
		item.addActionListener(this);
		popupMenu.add(update);
		update.addActionListener(this);
		popupMenuListener = new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				// Checks both the platform popup trigger and the right button, because
				// mousePressed is the popup trigger on some platforms and not on others.
				if((e.getSource().equals(sp) || e.getSource().equals(table)) && (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))){
					viewPopup(e);
				}
			}
		};
		this.table.addMouseListener(popupMenuListener);
		this.sp.addMouseListener(popupMenuListener);
	}
	/**
	 * Styles a label as bold 11-point Arial in dark green; the black background does not show
	 * because the label is non-opaque.
	 */
	public void setLabelProp(JLabel label)
	{
		label.setFont(new Font("Arial", Font.BOLD , 11));
		label.setForeground(new Color(0,91,57));
		label.setBackground(Color.black);
		label.setOpaque(false);
	}

	/**
	 * Keeps the button tooltip in step with the mode Btn_add acts on.
	 */
	public void setUpdateMode(boolean updateMode) {
		this.updateMode = updateMode;
		Btn_add.setToolTipText(updateMode ? lng("Update container")
				: lng("Add container"));
	}
	
	/**
	 * Shows the menu at the event's coordinates, laid out relative to the table.
	 */
	public void viewPopup(MouseEvent e)
	{
		table.add(popupMenu);
		popupMenu.show(table, e.getX(), e.getY());
	}
	
	/**
	 * Copies the CTN sub-document at the given one-based rank into the TEM.CTN entry fields. The
	 * container identifier goes into both IDT1 and IDT, and the combo box shows it too when the
	 * combo is visible.
	 */
	private void loadContainerForUpdate(int rank){
		KNumberedSubDataSet sds_ctn = (KNumberedSubDataSet)getDocument().ds("CTN");
		SubDocument subDoc = (SubDocument)sds_ctn.getDocument(rank);
		DataSet tmp_ctn = getDocument().ds("TEM").ds("CTN");
		tmp_ctn.de("IDT1").tryToSetContent(subDoc.de("IDT").getContent());
		tmp_ctn.de("ITN").tryToSetContent(subDoc.ds("ITM").de("NBR").getContent());
		tmp_ctn.de("IDT").tryToSetContent(subDoc.de("IDT").getContent());
		// Called right after ITN is set, so the item number just loaded becomes the element's
		// original content before the remaining fields are filled.
		tmp_ctn.de("ITN").changeOriginalContent();
		if(getFld_CtnIdt2().isVisible()){
			getFld_CtnIdt2().setSelectedItem(subDoc.de("IDT").getContent());
		}
		tmp_ctn.de("TYP").tryToSetContent(subDoc.de("TYP").getContent());
		tmp_ctn.de("FUL").tryToSetContent(subDoc.de("FUL").getContent());
		// A missing weight reads as "0" and becomes 0.0; a non-numeric string makes Double.valueOf
		// throw NumberFormatException.
		tmp_ctn.de("WTC").tryToSetContent(Double.valueOf(subDoc.de("WTC").getString("0")));
		tmp_ctn.de("GDS").tryToSetContent(subDoc.de("GDS").getContentString());
		tmp_ctn.ds("PKG").de("TYP").tryToSetContent(subDoc.ds("PKG").de("TYP").getContentString());
		tmp_ctn.ds("PKG").de("NBR").tryToSetContent(subDoc.ds("PKG").de("NBR").getContent());
		// Same defaulting as the empty weight: an absent package weight loads as 0.0.
		tmp_ctn.ds("PKG").de("WGT").tryToSetContent(Double.valueOf(subDoc.ds("PKG").de("WGT").getString("0")));
	}
}
