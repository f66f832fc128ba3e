/*
 * A Swing panel for a D_asysad declaration. It shows one previous declaration item, with its
 * initial and remaining quantities, beside the current item's values, and lists the rows of the
 * "INT" subdataset in a table. initVisualControls lays out the labels and fields and calls
 * getTable, which builds the table, its scroll pane and the right-click popup. initFacets binds
 * every field to an element of the "TEM" dataset and ends with initMainTableFacets, which maps the
 * table columns onto "INT" and so relies on getTable having already run. The popup's single menu
 * item leads to actionPerformed, which deletes the selected INT rows after a confirmation;
 * initRules disables the display-only fields.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJDouble;
import so.kernel.core.client.facets.VisualFacetJInteger;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.kernel.core.interfaces.DocumentInterface;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Acts as its own ActionListener, so the only action it handles is the popup's delete entry
 * created in popupMenuCreation.
 */
public class VP_PreviousDocument extends AWVisualTemplate implements ActionListener {
	private static final long serialVersionUID = 1L;
	/**
	 * The single popup entry; actionPerformed compares the event source against this reference to
	 * decide whether to delete.
	 */
	private MenuItem item;
	private PopupMenu popupMenu;
	private MouseAdapter popupMenuListener;

	/**
	 * Bound in initFacets to a button facet labelled "New" with command code 2048.
	 */
	private transient ElfField Btn_add = elfFieldPool.getElfField();
	private KTable table;
	private JScrollPane sp;
	/**
	 * Every ElfField comes from the template's pool and is transient, so it is left out when the
	 * panel is serialized.
	 */
	private transient ElfField fld_PckNbr = elfFieldPool.getKTextField();
	private transient ElfField fld_CtyOrigin = elfFieldPool.getKTextField();
	private transient ElfField prvItemTariff = elfFieldPool.getKTextField();
	private transient ElfField sadItemTariff = elfFieldPool.getKTextField();
	private transient ElfField fld_CommCodeNb1 = elfFieldPool.getKPopupBox();
	private transient ElfField fld_CommCodeNb2 = elfFieldPool.getKTextField();
	private transient ElfField fld_NetWeight = elfFieldPool.getKTextField();
	private transient ElfField fld_CuoCode = elfFieldPool.getKTextField();
	private transient ElfField fld_RegSer = elfFieldPool.getKTextField();
	private transient ElfField fld_RegNbr = elfFieldPool.getKTextField();
	private transient ElfField fld_RegDate = elfFieldPool.getKTextField();
	private transient ElfField fld_SupQty = elfFieldPool.getKTextField();
	private transient ElfField fld_NumArtPrec = elfFieldPool.getKTextField();
	private transient ElfField fld_NumArtCourant = elfFieldPool.getKTextField();
	private transient ElfField fld_CtyOriginCourant = elfFieldPool.getKTextField();
	private transient ElfField fld_CommCodeNb1Courant = elfFieldPool.getKPopupBox();
	private transient ElfField fld_CommCodeNb2Courant = elfFieldPool.getKTextField();
	private transient ElfField fld_PckNbr_Ini = elfFieldPool.getKTextField();
	private transient ElfField fld_NetWeight_Ini = elfFieldPool.getKTextField();
	private transient ElfField fld_SupQty_Ini = elfFieldPool.getKTextField();
	private transient ElfField fld_ValUnit = elfFieldPool.getKTextField();
	private transient ElfField fld_ValCur = elfFieldPool.getKTextField();
	private transient ElfField fld_PckNbr_Res = elfFieldPool.getKTextField();
	private transient ElfField fld_NetWeight_Res = elfFieldPool.getKTextField();
	private transient ElfField fld_SupQty_Res = elfFieldPool.getKTextField();
	private transient ElfField fld_Gds_Ds3 = elfFieldPool.getKTextField();
	private transient ElfField fld_Tar_Nb5 = elfFieldPool.getKTextField();
	private transient ElfField fld_Sup_Val1 = elfFieldPool.getKTextField();
	private transient ElfField fld_Sup_Val2 = elfFieldPool.getKTextField();
	
	public VP_PreviousDocument() {
		// Instance field initializers run only after super(...) returns, so the setup is called
		// here in the body, when every pooled field above is already assigned.
		super("asybrk.SAD", 1200, 900);
		initVisualControlsI18n();
	}

	/*
	 * Lays out the window.
	 */
	@Override
	public void initVisualControls() {

		addTitleStripeAndFlag(0, 0, 1200, 25, lng("SAD") + " - " + lng("Previous documents"));

		addTitledBorder(10, 45, 1180, 270, "");   //previous registration data

		add(20, 60, 1000, 18, lng("Previous declaration"));
        
		// Vertical offset reused for successive blocks: 5 here, then reassigned to 15 and 35
		// below, so each block's rows shift together.
		int currentObj=5; 
		
		add(20,80+currentObj,250,18,lng("Office"));
		add(100,80+currentObj,250,18,lng("Year"));
		add(170,80+currentObj,250,18,lng("Reg. Nb."));
		
		add(305,80+currentObj,50,18,lng("Itm. Nb."));
		add(360,80+currentObj,150,18,lng("HS Code"));
		add(510,80+currentObj,104,18,lng("Origin"));
		
		// Horizontal shift used only in the current-declaration block, e.g. the package label
		// lands at x 640+55=695.
		int currentX=55;
		add(575,80+currentObj,135,18,lng("Product ID"));
		add(745,80+currentObj,150,18,lng("Commercial description"));
		
		add(575,113+currentObj,135,18,fld_Tar_Nb5,lng("Product identification"));
		add(745,113+currentObj,420,18,fld_Gds_Ds3,lng("Commercial description"));
		
		
		// Offset 15 also positions the previous-registration fields added further down, at y
		// 103+15=118.
		currentObj=15;
		addTitledBorder(360,125+currentObj,815,80, "Initial quantity");
		add(380,145+currentObj,58,18,lng("Sup. Unit"));
		add(530,145+currentObj,58,18,lng("Packages"));
		add(680,145+currentObj,129,18,lng("Net mass"));
		add(830,145+currentObj,150,18,lng("Reference CIF value"));
		
		add(380,175+currentObj,100,18,fld_SupQty_Ini,lng("Sup. Unit"));
		add(530,175+currentObj,48,18,fld_PckNbr_Ini,lng("Number of packages"));
		add(680,175+currentObj,100,18,fld_NetWeight_Ini,lng("Initial Net mass"));
		add(830,175+currentObj,150,18,fld_ValUnit,lng("Reference CIF value"));
		
		addTitledBorder(360,205+currentObj,815,80, "Remaining quantity");
		add(380,225+currentObj,58,18,lng("Sup. Unit"));
		add(530,225+currentObj,58,18,lng("Packages"));
		add(680,225+currentObj,58,18,lng("Net mass"));
		add(830,225+currentObj,70,18,lng("Sup. value 1"));
		add(980,225+currentObj,70,18,lng("Sup. value 2"));
		
		add(380,255+currentObj,100,18,fld_SupQty_Res,lng("Sup. Unit"));
		add(530,255+currentObj,48,18,fld_PckNbr_Res,lng("Number of packages"));
		add(680,255+currentObj,100,18,fld_NetWeight_Res,lng("Remainging Net mass"));
		add(830,255+currentObj,70,18,fld_Sup_Val1,lng("Sup. Value 1"));
		add(980,255+currentObj,70,18,fld_Sup_Val2,lng("Sup. Value 2"));
		
		add(20,103+currentObj,70,18,fld_CuoCode,lng("Customs clearance office - code"));
		add(100,103+currentObj,65,18,fld_RegDate,lng("Registration Year"));
		add(170,103+currentObj,15,18,fld_RegSer,lng("Registration serial"));
		add(190,103+currentObj,90,18,fld_RegNbr,lng("Registration number"));
		
		add(305,103+currentObj,30,18,fld_NumArtPrec,lng("Item number"));
		add(360,103+currentObj,135,18,prvItemTariff,lng("Tariff code"));
		
		add(510,103+currentObj,30,18,fld_CtyOrigin,lng("Cty. orig. Code"));
		
		// Pushes the whole current-declaration block down by 120; getTable uses the same 120 to
		// place the scroll pane at y 520.
		int curY=120;
		currentObj=35;
		addTitledBorder(10,210+curY,1180,450, ""); // Current declaration
		// Kept as fields so setLabelProp can style them; codeSH and org are never passed to it and
		// keep the default label look.
		declCourante = new JLabel(lng("Current declaration"));
		colis = new JLabel(lng("Packages"));
		poids = new JLabel(lng("Net mass"));
		us = new JLabel(lng("Sup. Unit"));
		valCaf = new JLabel(lng("Reference CIF value"));
		codeSH = new JLabel(lng("HS Code"));
		org = new JLabel(lng("Origin"));
		artC = new JLabel(lng("Itm. Nb."));

		setLabelProp(colis);
		setLabelProp(poids);
		setLabelProp(us);
		setLabelProp(valCaf);
		setLabelProp(declCourante);
		setLabelProp(artC);

        add(20,196+currentObj+curY,300,18,declCourante);
        add(305,223+currentObj+curY,50,18,artC);
        add(360,223+currentObj+curY,150,18,codeSH);
        add(510,223+currentObj+curY,104,18,org);
        
        add(640+currentX,223+currentObj+curY,58,18,colis);
        add(710+currentX,223+currentObj+curY,129,18,poids);
        add(830+currentX,223+currentObj+curY,150,18,us);
        add(950+currentX,223+currentObj+curY,150,18,valCaf);
        
        add(305,261+currentObj+curY,30,18,fld_NumArtCourant, lng("Item Number"));
        add(360,261+currentObj+curY,135,18,sadItemTariff, lng("Tariff code"));
        add(510,261+currentObj+curY,30,18,fld_CtyOriginCourant, lng("Cty. orig. Code"));
		
		add(640+currentX,261+currentObj+curY,48,18,fld_PckNbr, lng("Number of packages"));
		add(710+currentX,261+currentObj+curY,100,18,fld_NetWeight, lng("Net mass"));
		add(830+currentX,261+currentObj+curY,100,18,fld_SupQty, lng("Sup. Unit"));
		
		add(950+currentX,261+currentObj+curY,150,18,fld_ValCur, lng("Value"));
		// Creates the table and scroll pane now, so initMainTableFacets has a table to configure
		// when initFacets runs.
		getTable();
		add(20,261+currentObj+curY,30,30,Btn_add, lng("Add Item"));
	}

	public JTable getTable() {
		int curY=120;
		// Built only once: later calls return the same table without re-adding the scroll pane or
		// registering the popup listeners again.
		if (table == null) {
			table = new KTable(getDefaultJLabelFont(), 20, true);
			table.setRowHeight(15);
			table.setBackground(Color.WHITE);
			table.setFocusable(true);
			table.setEnabled(true);

			sp = new JScrollPane(table);
			sp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.LIGHT_GRAY, Color.LIGHT_GRAY,
					Color.LIGHT_GRAY, Color.LIGHT_GRAY));

			add(sp);

			sp.setBackground(Color.WHITE);
			// Absolute bounds: y is 400+120=520, width 1160 and height 305, beneath the
			// current-declaration fields.
			sp.setBounds(20, 400+curY, 1160, 305);
			// Runs only after both table and sp exist, because popupMenuCreation registers its
			// listener on both.
			popupMenuCreation();
		}

		return table;
	}

	/**
	 * Creates the popup menu shown on a right click over the table.
	 */
	public void popupMenuCreation() {
		popupMenu = new PopupMenu(lng("Intrant"));
		item = new MenuItem(lng("Delete intrant"));
		popupMenu.add(item);
		item.addActionListener(this);

		popupMenuListener = new MouseAdapter() {
		    
			@Override
			public void mousePressed(MouseEvent e) {
				// The listener sits on both the table and the scroll pane, so clicks in the empty
				// area below the rows also open the menu; the right-button test covers platforms
				// where isPopupTrigger is false on press.
				if ((e.getSource().equals(sp) || e.getSource().equals(table))
						&& (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)))
					viewPopup(e);
			}
		};

		table.addMouseListener(popupMenuListener);
		sp.addMouseListener(popupMenuListener);

	}

	/**
	 * Display the popup menu.
	 */
	public void viewPopup(MouseEvent e) {
		// An AWT PopupMenu must be attached to a component before show, so it is added to the
		// table each time before display.
		table.add(popupMenu);
		popupMenu.show(table, e.getX(), e.getY());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Read from configuration on every action; "Y" in any case selects event 11036, and
		// anything else, including a missing value, selects 1027.
		final boolean is3ItemPage ="Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty (".AW.DecStd.3ItemsPerPage"));
		D_asysad sad = (D_asysad) this.getDocument();
		Object source = e.getSource();
		if (source.equals(item)) {
			int[] selectedRows = table.getSelectedRows(); // Get the row number
			// With no selection getSelectedRows gives an empty array, so this reports an error and
			// deletes nothing.
			if (selectedRows == null || selectedRows.length < 1) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No items selected"),
						lng("Error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			int choix = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
					lng("Would you like to delete this intrant?"),
					lng("Warning!"), 
					JOptionPane.OK_CANCEL_OPTION, 
					JOptionPane.QUESTION_MESSAGE);

			// 0 is JOptionPane.OK_OPTION; Cancel or closing the dialog leaves the rows untouched.
			if (choix == 0) {
				D_asysad doc = (D_asysad) (D_asysad) this.getDocument();
				SubDataSet intrans = (SubDataSet) doc.ds("INT");
				SubDataSet itm = (SubDataSet) doc.ds("ITM");

				// JTable returns selected rows in ascending order, and this loop walks them from
				// last to first so each deletion leaves the lower indexes still valid. For a
				// selection {1,3}, row 3 is removed first; going upward would delete row 1 and
				// make index 3 point at the former row 4.
				for (int index = selectedRows.length - 1; index >= 0; index--) {

					// Assumes table row i is INT row i, which holds while the table is bound to
					// INT as set up in initMainTableFacets.
					DataSet itmNbr = (DataSet) intrans.getAllAt((selectedRows[index]));
					// ARC holds a 1-based item number, so ARC 3 selects ITM index 2 on the next
					// line.
					int intItm = itmNbr.de("ARC").getInt(0); // get itemNumber
					DataSet sds = (DataSet) itm.getAllAt(intItm - 1); // item at index itemNumber-1
					// Before the intrant row is removed, re-enables the MK1 marks element of the
					// referenced item and moves focus there, then fires the page event chosen
					// above.
					sds.ds("PCK").ds("MRK").de("MK1").setEnabled(true);
					sds.ds("PCK").ds("MRK").de("MK1").jumpHere();
					if(is3ItemPage) {
						sad.fire(new KernelEvent(sad, 11036)); 
					}else {
						sad.fire(new KernelEvent(sad, 1027)); 
					}
					// Looks the row up again by the same index, which is still valid because only
					// rows above it have been deleted so far.
					intrans.deleteDocument((DocumentInterface) intrans.getAllAt(selectedRows[index]));
				}
			}
		}
	}

	@Override
	public void initFacets() {
		D_asysad sad = (D_asysad) this.getDocument();

		// Each field is bound to one TEM element with a format string; the historized ones also
		// receive a lookup model, with a name key for the code.
		addFacetHistorize(fld_CuoCode, ds("TEM").de("COD"), sad.htModel("UN_CUO_TAB", 0), "CUO_CODNAM");
		addFacetText(fld_RegDate, ds("TEM").de("DAT"), "N4");
		addFacetText(fld_RegSer, ds("TEM").de("SER"), "UN1");
		addFacetText(fld_RegNbr, ds("TEM").de("RNB"), "N11");
		addFacetNumericPositive(fld_NumArtPrec, ds("TEM").de("ART"), "INT");
		addFacetNumericPositive(fld_NumArtCourant, ds("TEM").de("ARC"), "INT");
		addFacetText(prvItemTariff, ds("TEM").de("PRV"), "X26");
		addFacetText(fld_CommCodeNb1, ds("TEM").de("NB1"), "ComCod");
		addFacetText(fld_CommCodeNb2, ds("TEM").de("NB2"), "N3");
		addFacetText(fld_Tar_Nb5, ds("TEM").de("NB5"), "UX17");
		addFacetMemo(fld_Gds_Ds3, ds("TEM").de("DS3"), "X150*2*72");
		addFacetNumeric(fld_Sup_Val1, ds("TEM").de("SP1"), "SUP");
		addFacetNumeric(fld_Sup_Val2, ds("TEM").de("SP2"), "SUP");
		addFacetHistorize(fld_CtyOrigin, ds("TEM").de("CTY"), sad.htModel("UN_CTY_TAB", 0), "CTY_CODNAM");
		
		addFacetNumeric(fld_PckNbr, ds("TEM").de("NBR"), "Pack_Nbr");
		
		addFacetNumeric(fld_SupQty, ds("TEM").de("QTY"), "SUP");
		addFacetNumeric(fld_NetWeight, ds("TEM").de("NET"), "NETMASS");
		addFacetText(sadItemTariff, ds("TEM").de("HSC"), "X26");
		
		addFacetText(fld_CommCodeNb1Courant, ds("TEM").de("N1C"), "ComCod");
		addFacetText(fld_CommCodeNb2Courant, ds("TEM").de("N2C"), "N3");
		
		addFacetHistorize(fld_CtyOriginCourant, ds("TEM").de("CTC"), sad.htModel("UN_CTY_TAB", 0), "CTY_CODNAM");
		addFacetNumericPositive(fld_PckNbr_Res, ds("TEM").de("NBRR"), "Pack_Nbr");
		addFacetNumericPositive(fld_NetWeight_Res, ds("TEM").de("NETR"), "NETMASS");
		addFacetNumericPositive(fld_SupQty_Res, ds("TEM").de("QTYR"), "SUP");
		addFacetNumericPositive(fld_PckNbr_Ini, ds("TEM").de("NBRI"), "Pack_Nbr");
		addFacetNumericPositive(fld_NetWeight_Ini, ds("TEM").de("NETI"), "NETMASS");
		addFacetNumericPositive(fld_SupQty_Ini, ds("TEM").de("QTYI"), "SUP");
		addFacetNumericPositive(fld_ValUnit, ds("TEM").de("VLU"), "NMU");
		addFacetNumericPositive(fld_ValCur, ds("TEM").de("VLC"), "NMU");
		// Command code 2048 is passed unchanged to the template's button facet.
		addFacetButton(Btn_add, "New", 2048); // New facet of the button for the NEW inputs
		// Must come after getTable, since initMainTableFacets calls methods on table directly.
		initMainTableFacets();
	}

	/**
	 * Initialisation of table facets
	 */
	public void initMainTableFacets() {
		D_asysad doc = (D_asysad) this.getDocument();
		final SubDataSet intDs = (SubDataSet) doc.ds("INT");
		// Wraps the INT data under the name "INT" so the table facet can treat it as a single Data
		// source.
		DataField dataField = new DataField("INT", ds("INT")); 

		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// The column labels, the data paths below and the facet array are parallel, with 12
		// entries each; column i shows path i using facet i, so all three must change together.
		String[] columnNames = { 
				lng("Office"), 
				lng("Year"), 
				lng("Ser."), 
				lng("Reg. Nb."), 
				lng("Prv Itm"), 
				lng("SH Code"),
				lng("Prec"), 
				lng("Prod ID"), 
				lng("Orig."), 
				lng("Itm"), 
				lng("Weight written-off"), 
				lng("S.U. written-off") };
		
		Object[] dataNames = { 
				"IDE.CUO.COD",
				"IDE.REG.DAT", 
				"IDE.REG.SER", 
				"IDE.REG.NBR", 
				"TAR.HSC.ART", 
				"TAR.HSC.NB1", 
				"TAR.HSC.NB2",
				"TAR.HSC.NB5", 
				"GDS.ORG.CTY", 
				"ARC", 
				"VIT.WGT.NET", 
				"SUP.QTY"};
		
		// Integer facets serve year, registration number, previous item and current item; Double
		// facets serve the two written-off amounts; all others are text.
		VisualFacet<?>[] visualFacet = { new VisualFacetJTextField(
				intDs, new JTextField()), new VisualFacetJInteger(intDs, new JTextField()),
				new VisualFacetJTextField(intDs,
				new JTextField()),
				new VisualFacetJInteger(intDs, new JTextField()),
				new VisualFacetJInteger(intDs, new JTextField()),
				new VisualFacetJTextField(intDs,
				new JTextField()),
				new VisualFacetJTextField(intDs, new JTextField()), new VisualFacetJTextField(
				intDs, new JTextField()),
				new VisualFacetJTextField(intDs, new JTextField()),
				new VisualFacetJInteger(intDs, new JTextField()), new VisualFacetJDouble(
				intDs, new JTextField()),
				new VisualFacetJDouble(intDs, new JTextField()) };

		
		// Keys are zero-based column indexes: 10 is "Weight written-off" and 11 is "S.U.
		// written-off".
		HashMap<Integer, String> columnFormats = new HashMap<Integer, String>();
		columnFormats.put(11, "SUP");
		columnFormats.put(10, "NETMASS");

		addVisualFacet(new VisualFacetJTableSDSImpl((Data) dataField, table, columnNames, dataNames, visualFacet,
				false, false,columnFormats));

		// Widths and alignment codes follow the same column order as columnNames and must stay at
		// 12 entries.
		int[] table_columns = { 60, 40, 30, 100, 40, 100, 30, 150, 40, 30, 100, 100};
		int[] table_align = { 0, 4, 0, 4, 4, 0, 0, 0, 0, 0, 4, 4};
		table.customizeTable(table_columns, table_align);

	}
	
	/**
	 * Makes display-only fields read-only; the supplementary quantity is locked through its QTY
	 * data element rather than through fld_SupQty.
	 */
	public void initRules() {  //disable input fields
		
		fld_ValUnit.setEnabled(false);
		fld_PckNbr.setEnabled(false);
		getDocument().ds("TEM").de("QTY").setEnabled(false);
		fld_CtyOriginCourant.setEnabled(false);
		fld_CommCodeNb1Courant.setEnabled(false);
		fld_CommCodeNb2Courant.setEnabled(false);
		fld_ValCur.setEnabled(false);
		sadItemTariff.setEnabled(false);
		prvItemTariff.setEnabled(false);
		fld_Tar_Nb5.setEnabled(false);
		fld_Gds_Ds3.setEnabled(false);
		fld_Sup_Val1.setEnabled(false);
		fld_Sup_Val2.setEnabled(false);
	}
	
	

	/**
	 * Created in initVisualControls, so these stay null until layout has run.
	 */
	JLabel codeSH;
	JLabel org;
	JLabel valCaf;
	JLabel colis;
	JLabel poids;
	JLabel us;
	JLabel declCourante;
	JLabel artC;
	
	/**
	 * The background colour is set but never painted, since the label is not opaque; only the bold
	 * 11-point font and the dark green foreground take effect.
	 */
	public void setLabelProp(JLabel label) {
		label.setFont(new Font("Arial", Font.BOLD, 11));
		label.setForeground(new Color(0, 91, 57));
		label.setBackground(Color.black);
		label.setOpaque(false);

	}
	
	/**
	 * Static, so it also serves the table headers; every key is resolved in the "un.asybrk"
	 * message bundle.
	 */
	public static String lng (String property ) {
        return IntlObj.createMessage("un.asybrk",property);
      }
	
}
