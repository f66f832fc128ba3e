/*
 * Builds the Swing screen for a document's previous documents. The upper section shows a previous
 * declaration's reference, its initial and remaining quantities, and the current write-off
 * quantities, all bound to TEM data elements. Below that, a 17-column table is bound to the INT
 * subdataset. initVisualControls lays out labels and fields and creates the table through
 * getTable, so the table already exists when initFacets binds the fields and then calls
 * initMainTableFacets. The Add button and the table's popup menu each report to the document by
 * firing a KernelEvent with its own numeric code.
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
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJDouble;
import so.kernel.core.client.facets.VisualFacetJInteger;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.KButton;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.D_asysad;

/**
 * This is the client visual presentation of the previous documents of a SAD document.
 * This class is a child of AWVisualTemplate.
 * The implemented logic in this class consists in adding properties for
 * displaying and editing SAD contents.
 */
public class VP_ATT extends AWVisualTemplate implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	boolean state = false;
	/**
	 * Single menu entry of the popup; actionPerformed compares the event source with it, so it
	 * must stay the same instance that was added to popupMenu.
	 */
	private MenuItem item;
	private PopupMenu popupMenu;
	/**
	 * One listener instance is registered on both the table and its scroll pane, so a right-click
	 * on empty scroll area also opens the menu.
	 */
	private MouseAdapter popupMenuListener;

	private transient KButton Btn_add = null;

	private KTable table;
	private JScrollPane sp;
	/**
	 * One width per table column, 17 entries in the same order as columnNames in
	 * initMainTableFacets; passed to customizeTable together with table_align.
	 */
	private final int[] table_columns = {60, 40, 30, 70, 40, 70, 30, 30, 80, 100,100, 100,30,90,110,100,100};	
	/**
	 * One alignment code per column, also 17 entries and indexed like table_columns; adding a
	 * column means extending both arrays.
	 */
	private final int[] table_align = {0, 4,
			0, 4,
			4, 0,
			0, 0,
			4, 4,
			4, 4,
			4, 4,
			4, 4,
			4 };	
	
	/**
	 * Fields ending in _Ini sit in the "Initial Qty" row and fields ending in _Res in the
	 * "Remaining Qty" row. The plain quantity fields sit in the write-off row. Each is bound to
	 * its own TEM element in initFacets.
	 */
	private transient ElfField
	fld_PckNbr,
	fld_CtyOrigin,
	fld_CommCodeNb1,	
	fld_CommCodeNb2,
	fld_NetWeight,
	fld_CuoCode,
	fld_RegSer,
	fld_RegNbr,
	fld_RegDate,
	fld_SupQty,
	fld_NumArtPrec,
	fld_PckNbr_Ini,
	fld_NetWeight_Ini,
	fld_SupQty_Ini,
	fld_ValUnit,
	fld_ValCur,
	fld_PckNbr_Res,
	fld_NetWeight_Res,
	fld_SupQty_Res;
	
	/**
	 * Kept as fields so setLabelProp can style them after creation in initVisualControls.
	 */
	JLabel colis,poids,us,declCourante;

	/**
	 * Contructor for VP_ATT.
	 * Takes the fields from the pool and builds the visual controls.
	 */
	public VP_ATT() {
		// The 1200 by 900 size matches the layout, whose widest bordered section spans x 10 to
		// 1190.
		super("asybrk.SAD",1200,900);
		// Every field must be assigned before initVisualControlsI18n runs, because the layout and
		// the facets use these references. fld_CommCodeNb1 is the only popup box; the rest are
		// text fields.
		fld_PckNbr 			= VP_ATT.elfFieldPool.getKTextField();
		fld_CtyOrigin 		= VP_ATT.elfFieldPool.getKTextField();
		fld_CommCodeNb1		= VP_ATT.elfFieldPool.getKPopupBox();
		fld_CommCodeNb2		= VP_ATT.elfFieldPool.getKTextField();
		fld_NetWeight 		= VP_ATT.elfFieldPool.getKTextField();
		fld_CuoCode 		= VP_ATT.elfFieldPool.getKTextField();
		fld_RegSer	 		= VP_ATT.elfFieldPool.getKTextField();
		fld_RegNbr 			= VP_ATT.elfFieldPool.getKTextField();
		fld_RegDate 		= VP_ATT.elfFieldPool.getKTextField();
		fld_SupQty 			= VP_ATT.elfFieldPool.getKTextField();
		fld_NumArtPrec		= VP_ATT.elfFieldPool.getKTextField();
		fld_PckNbr_Ini 		= VP_ATT.elfFieldPool.getKTextField();
		fld_NetWeight_Ini 	= VP_ATT.elfFieldPool.getKTextField();
		fld_SupQty_Ini 		= VP_ATT.elfFieldPool.getKTextField();
		fld_ValUnit 		= VP_ATT.elfFieldPool.getKTextField();
		fld_ValCur 			= VP_ATT.elfFieldPool.getKTextField();
		fld_PckNbr_Res 		= VP_ATT.elfFieldPool.getKTextField();
		fld_NetWeight_Res 	= VP_ATT.elfFieldPool.getKTextField();
		fld_SupQty_Res 		= VP_ATT.elfFieldPool.getKTextField();
		// Called last so that all pooled fields exist before any control is built.
		initVisualControlsI18n();
	}

	/**
	 * Properties for displaying SAD contents.
	 */
	@Override
	public void initVisualControls() {
		
		char		eAigu	= Character.toChars(233)[0];
				
		//==============================================================
		// Setup the visual pane
		//==============================================================
		addTitleStripeAndFlag(0,    0, 1200, 25, lng("SAD") + " - " + lng("Previous documents"));

		//==============================================================
		// Previous Documents
		//==============================================================
		addTitledBorder(10, 45, 1180, 150, "");
		add(20, 60, 1000, 18, lng("Previous declaration"));
		// Vertical offset for the previous-declaration block: the header labels land at y 80 + 5 =
		// 85.
		int currentObj = 5;
		add(20,  80 + currentObj, 250, 18, lng("Office"));
		add(100, 80 + currentObj, 250, 18, lng("Year"));
		add(170, 80 + currentObj, 250, 18, lng("Reg. Nb."));
		add(305, 80 + currentObj, 50, 18, lng("Itm. Nb."));
		add(360, 80 + currentObj, 150, 18, lng("SH Code"));
		add(510, 80 + currentObj, 104, 18, lng("Origin"));
		// Shifts the quantity columns right; for example "Packages" is drawn at 640 + 55 = 695,
		// and its input field uses the same x.
		int currentX = 55;
		add(575, 80 + currentObj, 104, 18, lng("Initial Qty :"));
		add(640 + currentX, 80 + currentObj, 58, 18, lng("Packages"));
		add(710 + currentX, 80 + currentObj, 129, 18, lng("Net mass"));
		add(830 + currentX, 80 + currentObj, 150, 18, lng("Sup. Unit"));
		add(950 + currentX, 80 + currentObj, 150, 18, lng("Reference CIF value"));		

		// Second header row: with offset 15 the "Remaining Qty" labels sit at 45 + 80 + 15 = 140.
		currentObj = 15;
		add(575, (45+80) + currentObj, 104, 18, lng("Remaining Qty :"));
		add(640 + currentX, (45+80) + currentObj, 58, 18, lng("Packages"));
		add(710 + currentX, (45+80) + currentObj, 129, 18, lng("Net mass"));
		add(830 + currentX, (45+80) + currentObj, 150, 18, lng("Sup. Unit"));
		
		// Input row at y 103 + 15 = 118, just under the labels at 85; the remaining-quantity
		// fields below go to 153 + 15 = 168.
		add(20,  103 + currentObj, 70, 18, fld_CuoCode,  lng("Customs clearance office - code"));		
		add(100, 103 + currentObj, 65, 18, fld_RegDate,  lng("Registration Year"));		
		add(170, 103 + currentObj, 15, 18, fld_RegSer,   lng("Registration Serial"));
		add(190, 103 + currentObj, 90, 18, fld_RegNbr,   lng("Registration number"));
		add(305, 103 + currentObj, 30, 18, fld_NumArtPrec,   lng("Item number"));
		add(360, 103 + currentObj, 90, 18, fld_CommCodeNb1, lng("Harmonized system commodity code"));
		add(465, 103 + currentObj, 30, 18, fld_CommCodeNb2, lng("Commodity code (national precision # 2"));
		add(510, 103 + currentObj, 30, 18, fld_CtyOrigin, lng("Cty. orig. Code"));
		add(640 + currentX, 103 + currentObj, 48, 18, fld_PckNbr_Ini, lng("Number of packages"));
		add(710 + currentX, 103 + currentObj, 100, 18, fld_NetWeight_Ini, lng("Net mass"));	
		add(830 + currentX, 103 + currentObj, 100, 18, fld_SupQty_Ini, lng("Sup. Unit"));		
		add(950 + currentX, 103 + currentObj, 150, 18, fld_ValUnit, lng("Reference CIF value"));

		add(640 + currentX, 153 + currentObj, 48, 18, fld_PckNbr_Res, lng("Number of packages"));
		add(710 + currentX, 153 + currentObj, 100, 18, fld_NetWeight_Res, lng("Net mass"));	
		add(830 + currentX, 153 + currentObj, 100, 18, fld_SupQty_Res, lng("Sup. Unit"));		
		
		// Offset for the current operations block: the write-off title is at 196 + 35 = 231, its
		// labels at 258 and its fields at 258 + 38 = 296.
		currentObj = 35;
		//==============================================================
		// Current operations
		//==============================================================
		addTitledBorder(10, 210, 1180, 450, "");

		declCourante = new JLabel(lng("Write-off"));
		colis = new JLabel(lng("Packages"));
		poids = new JLabel(lng("Net mass"));
		us= new JLabel(lng("Sup. Unit"));
     	
		setLabelProp(colis);
		setLabelProp(poids);
		setLabelProp(us);
		setLabelProp(declCourante);
		add(20, 196 + currentObj, 300, 18, declCourante);			
		int decal = -290;
		add (520 + currentX,223 + currentObj, 114, 18, lng("Written-off Qty:"));
		add (640 + currentX,223 + currentObj, 58, 18, colis);	
		add (710 + currentX,223 + currentObj, 129, 18, poids);
		add (830 + currentX,223 + currentObj, 150, 18, us);
		
		add (640 + currentX,223 + currentObj + 38, 48, 18, fld_PckNbr, lng("Number of packages"));
		add (710 + currentX, 223 + currentObj + 38, 100, 18, fld_NetWeight, lng("Net mass"));
		add (830 + currentX, 223 + currentObj + 38, 100, 18, fld_SupQty, lng("Sup. Unit"));		
		
		// Creates the table, its scroll pane (placed at y 400) and its popup menu;
		// initMainTableFacets relies on the table being non-null.
		getTable();
		
		//==============================================================
		// Buttons
		//==============================================================
		add(Btn_add =
				new KButton("New", lng("Add intrant")) {
			// Fires code 2048 with the document itself as the event source.
			public void actionPerformed(ActionEvent e) {
				D_asysad doc = (D_asysad)getDocument();
				doc.fire(
						new KernelEvent(doc,
								2048));
			}
		});
		// Placed at y 300 + 35 = 335, between the write-off fields and the table.
		Btn_add.setLocation(20, 300 + currentObj);

	}
  
	/**
	 * Creates the table on first use, with its scroll pane and popup menu.
	 * @return the table initialized
	 */
	public KTable getTable() {	
		// Lazy creation: later calls return the same table without adding a second scroll pane or
		// popup listener.
		if (table == null){
			table = new KTable(getDefaultJLabelFont(),20, true);
			table.setRowHeight(15);
			table.setBackground(Color.WHITE);
			table.setFocusable(true);
			table.setEnabled(true);
			sp = new JScrollPane(table);
			sp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.LIGHT_GRAY, Color.LIGHT_GRAY, Color.LIGHT_GRAY, Color.LIGHT_GRAY));
			add(sp);
			sp.setBackground(Color.WHITE);
			sp.setBounds(20,400,1160,305);  

			// Runs only inside the null check, so the menu and its listeners are created once; it
			// needs both table and sp to be set.
			popupMenuCreation();
		}
		return table;
	}  
	public void popupMenuCreation() { 
	    popupMenu = new PopupMenu(lng("Previous document"));
	    item = new MenuItem(lng("Delete previous document"));
	    popupMenu.add(item);
	    // Registers this screen as listener, so choosing the item reaches actionPerformed.
	    item.addActionListener(this);
	    popupMenuListener = new MouseAdapter() {
	      @Override
	      public void mousePressed(MouseEvent e) {
	        // Accepts the platform popup trigger or any right-button press, and only from the
	        // table or its scroll pane.
	        if ((e.getSource().equals(sp) || e.getSource().equals(table)) 
	            && (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))) {
	          viewPopup(e);
	        }
	      }
	    };
	    table.addMouseListener(popupMenuListener);
	    sp.addMouseListener(popupMenuListener);
	} 
	public void viewPopup(MouseEvent e) {
	      // An AWT PopupMenu must be attached to a component before show; the menu is shown at the
	      // mouse coordinates relative to the table.
	      table.add(popupMenu);
	      popupMenu.show(table, e.getX(), e.getY());
	}
	   
	/**
	 * Asks for confirmation and requests deletion of the selected table row.
	 * @param e the menu action
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		    	
		    	Object source = e.getSource();
		    	// Only the delete item is handled; other action sources are ignored.
		    	if (source.equals(item)) {
		    	    
		    	    // getSelectedRow returns -1 when nothing is selected, and then no dialog
		    	    // appears.
		    	    int row = table.getSelectedRow();
		    	    if(row!=-1) {
		    	        int choix = KOptionPane.showConfirmDialog(
		    	                DesktopMain.sharedInstance(),lng("Would you like to delete this intrant?"),
		    	                lng("Warning!"), 
		    	                2,3);
		    	            // Only a returned 0 (the first option) goes on to delete; any other
		    	            // answer leaves the row untouched.
		    	            if(choix == 0) {
		    	                
		    	                D_asysad doc = (D_asysad)(D_asysad)getDocument();
		    	                // Copies the first nine cells of the selected row, columns 0 to 8
		    	                // (Office through Packages), to identify the line.
		    	                Object[] lineRef = new Object[9];
		    	                TableModel myT = table.getModel();
		    	                for(int i=0;i<9;i++) {
		    	                	lineRef[i] = myT.getValueAt(row,i);
		    	                }
		    	                
		    	                // Unlike the Add button, the event source here is the row array
		    	                // rather than the document, with code 2050.
		    	                doc.fire(new KernelEvent(lineRef, 2050));
		    	            }
		    	       }	        
		    	}
		    }

	/**
	 * Associate visual controls to the document datashets(Facets).
	 */
	public void initFacets() {
		
		D_asysad sad = (D_asysad)getDocument();
		
		// Binds the office code with a lookup built from column 0 of UN_CUO_TAB; the country field
		// below uses UN_CTY_TAB the same way.
		addFacetHistorize(
				fld_CuoCode,
				ds("TEM").de("COD"),
				sad.htModel("UN_CUO_TAB", 0),
				"CUO_CODNAM");

		// The third argument is a format name; the same names (N3, Pack_Nbr, NETMASS, SUP, NMU)
		// recur across fields and table columns.
		addFacetText(
				fld_RegDate,
				ds("TEM").de("DAT"),
				"N4"); 

		addFacetText(
				fld_RegSer,
				ds("TEM").de("SER"),
				"UN1");  
		
		addFacetText(
				fld_RegNbr,
				ds("TEM").de("RNB"),
				"X11"); 

		addFacetText(
				fld_NumArtPrec,
				ds("TEM").de("ART"),
				"N3"); 

		addFacetText(
				fld_CommCodeNb1,
				ds("TEM").de("NB1"),
				"ComCod"); 
		addFacetText(
				fld_CommCodeNb2,
				ds("TEM").de("NB2"),
				"N3"); 
		
		addFacetHistorize(fld_CtyOrigin,  
				ds("TEM").de("CTY"), 
				sad.htModel("UN_CTY_TAB", 0),  
				"CTY_CODNAM");

		addFacetNumeric(fld_PckNbr, 
				ds("TEM").de("NBR"),  
				"Pack_Nbr");
		
		addFacetNumeric(fld_NetWeight,  
				ds("TEM").de("NET"), 
				"NETMASS");
			
		addFacetNumeric(fld_SupQty,  
				ds("TEM").de("QTY"), 
				"SUP");
		
		// Remaining, initial and current quantities share the same three formats, so each group
		// shows matching precision.
		addFacetNumeric(fld_PckNbr_Res, 
				ds("TEM").de("NBRR"),  
				"Pack_Nbr");
		
		addFacetNumeric(fld_NetWeight_Res,  
				ds("TEM").de("NETR"), 
				"NETMASS");
			
		addFacetNumeric(fld_SupQty_Res,  
				ds("TEM").de("QTYR"), 
				"SUP");		
				
		addFacetNumeric(fld_PckNbr_Ini,  
				ds("TEM").de("NBRI"), 
				"Pack_Nbr");		
		
		addFacetNumeric(fld_NetWeight_Ini,  
				ds("TEM").de("NETI"), 
				"NETMASS");		
		
		addFacetNumeric(fld_SupQty_Ini,  
				ds("TEM").de("QTYI"), 
				"SUP");		

		addFacetNumeric(fld_ValUnit,  
				ds("TEM").de("VLU"), 
				"NMU");		
				
		addFacetNumeric(fld_ValCur,  
				ds("TEM").de("VLC"), 
				"NMU");		

		// Runs last, after the field facets, and needs the table created during
		// initVisualControls.
		initMainTableFacets();		

	}
  
	/**
	 * Initialize the facets of the INT table.
	 */
	public void initMainTableFacets(){
		D_asysad doc = (D_asysad)getDocument();
		// Each cell facet is built on intSet, while the table facet itself is given a DataField
		// named INT over the same subdataset.
		SubDataSet intSet = (SubDataSet)doc.ds("INT");
		DataField dataField = new DataField("INT", ds("INT"));

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// columnNames, dataNames and visualFacet are parallel arrays of 17 entries. For example,
		// index 9 pairs "Weight" with VIP.WGT.NET and a VisualFacetJDouble. Keep all three in
		// step, along with table_columns and table_align.
		String[]	columnNames =
			new String[] {
				lng("Office"), lng("Year"), lng("Ser."),
				lng("Reg. Nb."),				
				lng("Prv Itm"),
				lng("SH Code"),
				lng("Prec"),
				lng("Orig."),
				lng("Packages"),
				lng("Weight"),
				lng("U./S."),
				lng("Ref. value"),
				lng("Itm."),
				lng("Qty written-off"),
				lng("Weight written-off"),
				lng("U./S. written-off"),
				lng("Ref. value")
		};
		Object[] dataNames =
			new Object[]{"IDE.CUO.COD","IDE.REG.DAT","IDE.REG.SER","IDE.REG.NBR",
				"TAR.HSC.ART", "TAR.HSC.NB1","TAR.HSC.NB2", 
				"GDS.ORG.CTY",
				"PCP.NBR",
				"VIP.WGT.NET",
				"SPP.QTY","VAL.PRC",
				"ARC", "PCK.NBR","VIT.WGT.NET", "SUP.QTY","VAL.CUR"
		};
		VisualFacet[] visualFacet =
			new VisualFacet[] {
				new VisualFacetJTextField(intSet, new JTextField()), //CUO1
				new VisualFacetJInteger(intSet, new JTextField()),
				new VisualFacetJTextField(intSet, new JTextField()),  
				new VisualFacetJInteger(intSet, new JTextField()), //RegNbr
				new VisualFacetJInteger(intSet, new JTextField()),  //arc
				new VisualFacetJTextField(intSet, new JTextField()),  //TAR1
				new VisualFacetJTextField(intSet, new JTextField()),  
				new VisualFacetJTextField(intSet, new JTextField()), //GDS1
				new VisualFacetJInteger(intSet, new JTextField()),  //PCP1
				new VisualFacetJDouble(intSet, new JTextField()), //VIP1
				new VisualFacetJDouble(intSet, new JTextField()),   //SPP2
				new VisualFacetJDouble(intSet, new JTextField()),   //VAL1
				new VisualFacetJInteger(intSet, new JTextField()),  //ARC1
				new VisualFacetJInteger(intSet, new JTextField()), //PCK2
				new VisualFacetJDouble(intSet, new JTextField()),  //VIT2
				new VisualFacetJDouble(intSet, new JTextField()),  //SUP2
				new VisualFacetJDouble(intSet, new JTextField())   //VAL2
		};
		
		// Formats keyed by column index; for example column 9 "Weight" uses NETMASS like
		// fld_NetWeight. Text and integer columns 0 to 7 and 12 have no entry.
		HashMap<Integer, String> columnFormats = new HashMap<Integer, String>();
		columnFormats.put(16, "NMU");
		columnFormats.put(15, "SUP");
		columnFormats.put(14, "NETMASS");
		columnFormats.put(13, "Pack_Nbr");
		columnFormats.put(11, "NMU");
		columnFormats.put(10, "SUP");
		columnFormats.put(9, "NETMASS");
		columnFormats.put(8, "Pack_Nbr");

		addVisualFacet(
				new VisualFacetJTableSDSImpl(
						dataField,
						table,
						columnNames, dataNames,
						visualFacet,
						false,false, columnFormats));
		// Widths and alignments are applied by column index, so they must match the order of
		// columnNames.
		table.customizeTable(table_columns, table_align);
	}

	@Override
	public void initRules() {
		// Both reference value fields are left non-editable whatever the document's state.
		fld_ValCur.setEnabled(false);
		fld_ValUnit.setEnabled(false);
	}
	
    /**
     * Internationalization method which adds the class path to the string in parameter.
     * @param property is a string describing the property
     * @return a string.
     */
    public static String lng(String property)
    {
        // Resolves the message from the un.asybrk bundle, using the English text itself as the
        // key.
        return IntlObj.createMessage("un.asybrk",property);
    } 	
    public void setLabelProp(JLabel label)
    {
	  // Bold 11-point Arial in dark green. With opaque set to false, Swing does not paint the
	  // black background.
	  label.setFont(new Font("Arial",Font.BOLD,11));
	  label.setForeground(new Color(0,91,57));
	  label.setBackground(Color.black);	
	  label.setOpaque(false);
    }
  }
