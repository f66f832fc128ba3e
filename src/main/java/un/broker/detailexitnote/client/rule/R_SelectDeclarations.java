/*
 * Implements a rule for a new detail exit note. It sends the customs office, declarant, shed and
 * barcode or registration number to the middleware as event 2028, checks the returned declarant,
 * office and shed against the document, and shows the returned rows in a modal table. The rows the
 * user picks, plus unselected rows that share the first picked container ID, go out as event 2029.
 * The reply fills the document's items. After a lookup that does not stop on a mismatch, the
 * barcode and registration fields are cleared so they can be typed again.
 */
package un.broker.detailexitnote.client.rule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.IconResourcer;
import so.swing.KButton;
import so.swing.KOptionPane;
import so.swing.KPanel;

import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.DS_Itm;
import un.broker.detailexitnote.D_DetailExitNote;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;

/**
 * Rule that runs the declaration lookup and selection for a D_DetailExitNote document;
 * SelectionDialog and lng do the user-facing part.
 */
public class R_SelectDeclarations extends Rule implements C_DetailExitNote {

	public R_SelectDeclarations() {
		super();
	}

	/**
	 * The document comes from the triggering field's document, or from the event source when the
	 * event carries no field, so the rule works both from a field change and from a document-level
	 * event.
	 */
	public void apply(KernelEvent e) {
		DataField d = e.getDataField();
		
		D_DetailExitNote doc = null;
		if (d == null) {
			doc = (D_DetailExitNote) e.getSource();
		} else {
			doc = (D_DetailExitNote) d.getDocument();
		}
		// With no document there is nothing to look up.
		if (doc == null)
			return;
		
		// forget it if operation is not new
		if (!doc.getOperationClassName().equals("New"))
			return;

		// forget it if neither the CUO nor the REG BAR is given
		if (doc.ds("IDE").ds("CUO").de("COD").getString("").trim().equals("") &&
				doc.ds("REG").de("BAR").getString("").equals(""))
				return;
		
		
		// forget it if declarations are already entered and the rule was triggered by a field
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
		// The first item decides whether declarations were already captured: the lookup is skipped
		// only when that item has a declaration number AND a field fired the rule. A
		// document-level event (no field) always goes on.
		DS_Itm itm1 = (DS_Itm) itm_sds.at(1);
		if (!(
		(!itm1.ds("SAD").ds("DEC").de("NBR").getString("").trim().equals("")) &&
				(d != null)
		))		
		{
			// Builds the request dataset for event 2028 from the document's values; note that TPT
			// LOC is filled from the document's SHD COD, not from a TPT field.
			DataSet source = new DataSet();
			//DEC
			source.seg("DEC").add("COD");
			source.ds("DEC").de("COD").copyFrom(doc.ds("DEC").de("COD"));
			//IDE
			source.seg("IDE").seg("CUO").add("COD");
			source.ds("IDE").ds("CUO").de("COD").copyFrom(doc.ds("IDE").ds("CUO").de("COD"));
			//TPT
			source.seg("TPT").add("LOC");
			source.ds("TPT").de("LOC").copyFrom(doc.ds("SHD").de("COD"));
			//REG
			source.seg("REG").add("YEA").copyFrom(doc.ds("REG").de("YEA"));
			source.ds("REG").add("SER").copyFrom(doc.ds("REG").de("SER"));
			source.ds("REG").add("NBR").copyFrom(doc.ds("REG").de("NBR"));
			//get new value of CUO, REG_YEA, REG_SER and REG_NBR
			String cuoCod = source.ds("IDE").ds("CUO").de("COD").getString("");
			String regYear = source.ds("REG").de("YEA").getString("");
			String regSer = source.ds("REG").de("SER").getString("");
			String regNbr = source.ds("REG").de("NBR").getString("");
			
			// set new value of BAR
			source.ds("REG").add("BAR").copyFrom(doc.ds("REG").de("BAR"));
			
			// All five registration fields are grouped so an error message is attached to each of
			// them at once.
			MessageDestination msg = getList(new MessageDestination[] {
					doc.ds("IDE").ds("CUO").de("COD"),
					doc.ds("REG").de("YEA"),
					doc.ds("REG").de("SER"),
					doc.ds("REG").de("NBR"),
					doc.ds("REG").de("BAR"),		
			});
			// check to see that we either have the BAR or all the CUO, YEAR, SER and NBR
			if(
					source.ds("REG").de("BAR").getString("").equals("") &&
					(
						cuoCod.equals("") || regYear.equals("") || regSer.equals("") || regNbr.equals("")
					)
			)
			{
				// Reached when no barcode is given and any of CUO, year, serial or number is
				// blank; e.g. CUO set but year empty and no barcode gives this error.
				setError(msg, lng("Please insert a valid barcode or Customs registration number"), KernelEventConstants.DATA_VERIFY);
				doc.setErrorWindowVisible(true);
				return;
			}
			
			// send this dataset to the middleware :-
			TransactionEvent te = null;

			// Event 2028 returns a TransactionEvent whose result holds the matching declarations
			// in a "table" element plus company, declarant, office and shed values.
			te = doc.applyMiddleEvent(2028, source);
			if (te.getException() == null && te.getResult() != null) {
				// A result without a "table" element means the server found no declarations for
				// the given keys.
				if (te.getResult().de("table") == null) {
					new KernelEvent(2031);
					setError(msg, lng("No declarations available. Please recapture a declarant code and transit shed code (optional)"), KernelEventConstants.DATA_VERIFY);
					doc.setErrorWindowVisible(true);
				} else {
					DataSet result = te.getResult();
					// Each row is one declaration item; its column positions must match the twelve
					// headings from createColumnNames, since the dialog reads values by index
					// (column 10 is the container ID).
					Object[][] rows = (Object[][]) result.de("table").getContent();
				// The company and cross-checks run only when the lookup used a barcode or a full
				// year/serial/number; a lookup keyed by CUO alone goes straight to the dialog.
				if (
						!source.ds("REG").de("BAR").getString("").equals("") ||
						!(
								regYear.equals("") ||
								regSer.equals("") ||
								regNbr.equals("")
						)
				)
				{
				// copy the data back to the DS
				doc.ds("CMP").de("COD").tryToSetContent(result.de("CMP_COD").getString(""));
				// Company code and name are taken from the server result without comparison.
				doc.ds("CMP").de("NAM").tryToSetContent(result.de("CMP_NAM").getString(""));
				
				// cross check the declant code
				if (source.ds("DEC").de("COD").getString("").equals("")) {
					//we have not the declarant code then we assign
					doc.ds("DEC").de("COD").tryToSetContent(result.de("DEC").getString(""));
				} else {
					//we have already a declarant code value then we check for the equality
					if (!source.ds("DEC").de("COD").getString("").equals(result.de("DEC").getString(""))) {
						//the values are not equal then error and exit
						setError(doc.ds("REG").de("BAR"), lng("The declaration you have chosen is not compatible with the declarant of the declaration(s) already included"), KernelEventConstants.DATA_VERIFY);
						// Returning here skips the registration field reset at the end of apply,
						// so the entered barcode stays for the user to correct.
						doc.setErrorWindowVisible(true);
						return;
					}
				}
				// cross check the Customs Office code
				if (source.ds("IDE").ds("CUO").de("COD").getString("").equals("")) {
					//we have not the CUO code then we assign
					doc.ds("IDE").ds("CUO").de("COD").tryToSetContent(result.de("CUO").getString(""));
				} else {
					//we have already a CUO code value then we check for the equality
					if (!source.ds("IDE").ds("CUO").de("COD").getString("").equals(result.de("CUO").getString(""))) {
						//the values are not equal then error and exit
						setError(doc.ds("REG").de("BAR"), lng("The declaration you have chosen is not compatible with the office of the declaration(s) already included"), KernelEventConstants.DATA_VERIFY);
						doc.setErrorWindowVisible(true);
						return;
					}
				}
				//cross check the location code
				if (source.ds("TPT").de("LOC").getString("").equals("")) {
					//we have not the location code then we assign (if no Item, if not we check for the equality (if they are empty then we can assign it !)
					KNumberedSubDataSet itm_sds1 = (KNumberedSubDataSet) doc.ds("ITM");
					// With no shed code on the document, the server's shed is adopted only when
					// there are no items or the first item is empty; if items exist and the server
					// returns a non-empty shed, it is a mismatch, while an empty server shed
					// passes.
					if ((itm_sds1.countDocuments() == 0) || (itm_sds1.at(1).isEmpty())) {
						doc.ds("SHD").de("COD").tryToSetContent(result.de("SHD").getString(""));
					} else if (!result.de("SHD").getString("").equals("")) {
						//We have an item already and the location code doesn't match
						setError(doc.ds("REG").de("BAR"), lng("The declaration you have chosen is not compatible with the location code of the declaration(s) already included"), KernelEventConstants.DATA_VERIFY);
						doc.setErrorWindowVisible(true);
						return;
					}
				} else {
					//we have already a Location code value then we check for the equality
					if (!source.ds("TPT").de("LOC").getString("").equals(result.de("SHD").getString(""))) {
						//the values are not equal then error and exit
						setError(doc.ds("REG").de("BAR"), lng("The declaration you have chosen is not compatible with the location code of the declaration(s) already included"), KernelEventConstants.DATA_VERIFY);
						doc.setErrorWindowVisible(true);
						return;
					}
				}
				
				}//end if
				// The dialog is modal and made visible in its constructor, so selection and exit
				// note generation finish before the field reset below runs.
				new SelectionDialog(rows, doc, e);
				}// end else
			}//end if
			else {
				// Covers both a server exception and a missing result.
				setError(msg, lng("Server exception problem. Please recapture a declarant code and transit shed code (optional)"), KernelEventConstants.DATA_VERIFY);
				doc.setErrorWindowVisible(true);
			}
			// The barcode is cleared so the next scan triggers a fresh lookup.
			if (!doc.ds("REG").de("BAR").getString("").equals("")){
				doc.ds("REG").de("BAR").tryToSetContent("");
			} 
			// A non-empty serial means the registration number was typed, so all three parts are
			// cleared together.
			if (!doc.ds("REG").de("SER").getString("").equals("")){
				//not the barcode then we have to reset all the fields constituting the registration  number (year, serial, number) because
				//they are fields that used for the refreshing by using the keyboard
				doc.ds("REG").de("SER").tryToSetContent("");
				doc.ds("REG").de("YEA").tryToSetContent("");
				doc.ds("REG").de("NBR").tryToSetContent("");			
			} 
		}
	}
	

	
	/*
	 * Dialog used to display the table of declarations to select
	 */
	class SelectionDialog extends JDialog  {
		/**
		 * Built by createDeclarationsPanel; selectDeclaration and addAllItem read rows and
		 * selection from it.
		 */
		private transient JTable table = null;
		private transient DefaultTableModel model = null;
		private transient KButton buttonView = null;
		private transient KernelEvent e = null;
		/**
		 * Document whose header fields are disabled and whose items are filled or removed after
		 * selection.
		 */
		private transient D_DetailExitNote doc = null;
		
		/*
		 * 	Constructor, just puts the ui onscreen.
		 */
		SelectionDialog(Object[][] data, D_DetailExitNote doc, KernelEvent e) {
			// Owned by the desktop main frame so it stays above the application window.
			super(DesktopMain.sharedInstance());
			this.e = e;
			this.doc = doc;
	    	// Modal plus setVisible at the end of the constructor means the constructor blocks
	    	// until the dialog is disposed.
	    	setModal(true);
	    	setTitle(lng("Please select declarations to be used to generate exit note"));
	    	
	       	setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	       	// Get the content pane and set its layout
	       	JPanel contentPanel = createContentPanel();
	       	getContentPane().add(contentPanel, BorderLayout.CENTER);

	       	//table
	       	contentPanel.add(createDeclarationsPanel(data), BorderLayout.CENTER);
	       	//button panel
	       	contentPanel.add(createButtonPanel(), BorderLayout.SOUTH);
	       	
	    	// Size the dialog.
	    	pack();

			//center it on the screen
			Dimension dimension = getSize();
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension screenSize = toolkit.getScreenSize();
			// Centres the packed dialog; e.g. a 1920x1080 screen and a 900x540 dialog give
			// location (510, 270).
			setLocation((screenSize.width - dimension.width) / 2, (screenSize.height - dimension.height) / 2);
			
			setVisible(true);
		}
		
		/**
		 * creates the column headings 
		 */
		private Object[] createColumnNames() {
			// Headings by index must match the row layout from event 2028; indices 0, 3, 4, 5 and
			// 10 are copied into items during selection.
			Object[] columnNames = new Object[12];
			columnNames[0] = lng("Customs office code");
			columnNames[1] = lng("Declarant code");
			columnNames[2] = lng("Transit shed code");
			columnNames[3] = lng("Dec. ref. year");
			columnNames[4] = lng("Dec. ref. number");
			columnNames[5] = lng("Item number");
			columnNames[6] = lng("Pck. number");
			columnNames[7] = lng("Pck. Typ. Code");
			columnNames[8] = lng("Pck. Typ. Name");
			columnNames[9] = lng("Gross Weight");
			columnNames[10] = lng("Container ID");
			columnNames[11] = lng("Registration Number");
			return columnNames;
		}
		
		/**
		 * basic dialog initialisation, uses the look and feel's window decorations when supported
		 */
		protected void dialogInit() {
			// JDialog calls dialogInit from its constructor, before the fields of this class are
			// assigned, so it must not use them.
			super.dialogInit();
			boolean b = UIManager.getLookAndFeel().getSupportsWindowDecorations();
			if (b) {
				setUndecorated(true);
				getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
			}
		}
	    
	    /**
	     * creates the content Panel. This is the panel which holds the table, buttons etc. and is
	     * the size of the dialog
	     */
	    private JPanel createContentPanel() {
	    	// Panel with a background image and gradient that becomes the dialog's centre area;
	    	// the table and buttons are laid out in it by BorderLayout.
	    	KPanel contentPane = new KPanel();
	    	contentPane.setLayout(null);
	    	contentPane.setBackgroundImage(IconResourcer.getIcon("img/BG_Finder.gif"), 3);
	        contentPane.setOpaque(false);	        
	    	contentPane.setBackground(Color.red);
	    	contentPane.setBackgroundFilter(new Color(204, 204, 204, 255), false);
	        contentPane.setBackgroundGradientFilter(0, 0, new Color(255,255,255,0), 0, 60, new Color(175, 171, 205, 255), 1);
	        contentPane.setLayout(new BorderLayout());
	        return contentPane;
	    }
	    
		private JScrollPane createDeclarationsPanel(Object[][] data){
			model = new DefaultTableModel((Object[][]) data, createColumnNames());
			
			// Create a new table instance
			table = new JTable(model)
			{
				// Cells are read-only so a double click selects a row instead of starting an edit.
				public boolean isCellEditable(int rowIndex, int vColIndex) {
					return false;
				}
			};
			table.setOpaque(false);
			// Several intervals can be selected so multiple declarations go into one exit note.
			table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			table.setDragEnabled(true);
			//listen for double click
			table.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Unlike the OK button, a double click runs the selection without closing the
					// dialog.
					if (e.getClickCount() == 2) {
						System.out.println( " double click");
						selectDeclaration();
					}
				}
			});
			//listen for selections
			ListSelectionModel selectionModel = table.getSelectionModel();
			selectionModel.addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e) {
					if (e.getValueIsAdjusting()) {
						return;
					}
					ListSelectionModel lsm = (ListSelectionModel) e.getSource();
					
					if (lsm.isSelectionEmpty()) {
						
					}
				}

			});
			
			
			//columns cannot be reordered
			table.getTableHeader().setReorderingAllowed(false);
			
			JScrollPane statusPanel = new JScrollPane(table);
			statusPanel.setOpaque(false);
			statusPanel.getViewport().setOpaque(false);
			// This preferred size drives the dialog size computed by pack().
			statusPanel.setPreferredSize(new Dimension(900, 500));
			return statusPanel;
		}
		
	    private JPanel createButtonPanel(){
	    	JPanel buttonPanel = new JPanel();
	    	buttonPanel.setLayout(new FlowLayout());
	    	buttonPanel.setOpaque(false);
	    	//Create and Add buttonView to the panel
	    	buttonPanel.add(buttonView = new KButton("OK"){
	    		// Runs the selection, shrinks the window step by step, then disposes it, which
	    		// releases the modal constructor. Each step subtracts i/5 (integer division) from
	    		// both sides, so with max 10 the steps remove 0 five times, 1 five times, then 2,
	    		// for 7 pixels in total.
	    		public void actionPerformed(){
	    			selectDeclaration();
	    		int w = SelectionDialog.this.getRootPane().getParent().getSize().width;
	    		int h = SelectionDialog.this.getRootPane().getParent().getSize().height;
	    		int max = (w < h) ? w : h;
	    		for (int i = 0; i <= max; i++)
	    			SelectionDialog.this.getRootPane().getParent().setSize(SelectionDialog.this.getRootPane().getParent().getSize().width - (i / 5), 
	    				SelectionDialog.this.getRootPane().getParent().getSize().height - (i / 5));
	    		// hide the dialog by disposing it
	    		SelectionDialog.this.dispose();
	    		}
	    	});
	    	return buttonPanel;
	    }
	    
	    /**
	     * Builds the event 2029 request: declarant code, office code, and one ITM entry per
	     * selected row, plus unselected rows sharing the first non-empty container ID. It rejects
	     * a selection that mixes container IDs, removes document items with another container, and
	     * sends the request when anything was selected.
	     */
	    private void selectDeclaration(){
	    	KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
	    	int counter = 1;
	    	int nbrSelected = 0;
	    	boolean container = false;
	    	DataSet source = new DataSet();
	    	DataSet dec = source.seg("DEC");
	    	dec.add("COD");
	    	dec.de("COD").tryToSetContent(doc.ds("DEC").de("COD").getContent());
	    	source.seg("IDE").seg("CUO").add("COD").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());
	    	source.numberedItm("ITM", new DS_Itm());
	    	KNumberedSubDataSet source_itm_sds = (KNumberedSubDataSet) source.ds("ITM");
	    	
	    	String prev_cont = null;
	    	
	    	for (int i = 0 ; i < table.getRowCount() ; i++) {
	    		ListSelectionModel lsm = table.getSelectionModel();
	    		if (lsm.isSelectedIndex(i)) {
	    			// counter starts at 1, so the first selected row sets prev_cont without
	    			// comparison; e.g. selecting rows with containers "C1" then "C2" shows the
	    			// message, fires event 2031 on the document and sends nothing.
	    			if (counter != 1 && !prev_cont.equals((String) table.getValueAt(i, 10))){
		    				KOptionPane.showMessageDialog(
		    						DesktopMain.sharedInstance(), 
		    						lng("Please select declarations with the same containers ID")
		    				);
		    				doc.fire(new KernelEvent(doc, 2031));
		    					return;						    				
	    			}							
	    			prev_cont = (String) table.getValueAt(i, 10);
	    			//an Item was selected therefore we work on it and add it
					DS_Itm source_itm = (DS_Itm) source_itm_sds.at(source_itm_sds.countDocuments() + 1);
					
					counter++; nbrSelected++;
					source_itm.ds("SAD").ds("CUO").de("COD").tryToSetContent(table.getValueAt(i, 0));
					source_itm.ds("SAD").ds("DEC").de("YEA").tryToSetContent(table.getValueAt(i, 3));
					source_itm.ds("SAD").ds("DEC").de("NBR").tryToSetContent(table.getValueAt(i, 4));
					source_itm.ds("SAD").de("ITM").tryToSetContent(table.getValueAt(i, 5));
					source_itm.ds("SAD").ds("PCK").ds("EXT").ds("CTN").de("IDE").tryToSetContent(table.getValueAt(i, 10));
						// Only the first selected row with a non-empty container triggers
						// addAllItem; the flag keeps the other rows of that container from being
						// added again.
						if (!prev_cont.equals("") && !container){
							container = true;
							addAllItem(table, source_itm_sds, i);
						}
	    		}
	    	}
    		// Once declarations are chosen, the declarant, shed and office fields are locked;
    		// generateExitNote unlocks declarant and shed on failure.
    		if(nbrSelected > 0) {
    			doc.ds("DEC").de("COD").setEnabled(false);
    			doc.ds("SHD").de("COD").setEnabled(false);
    			doc.ds("IDE").ds("CUO").de("COD").setEnabled(false);
    			// clean the new item because there is not the same containers ID
    	    	for  (int i = itm_sds.countDocuments(); i>=1 ; i--) {
    	    		DS_Itm itm = (DS_Itm) itm_sds.at(i);
        			if (!itm.ds("SAD").ds("PCK").ds("EXT").ds("CTN").de("IDE").getString("").equals(prev_cont)){
        				int rnk = itm_sds.at(i).ds("keys").de("RNK").getInt(0);
        				itm_sds.deleteDocument(rnk);
        			}
    			}
    		}
	    	// An empty selection sends nothing to the server.
	    	if (nbrSelected >0) {
    			//generate exit note
	    		generateExitNote(source);
    		} 

		}
	    	
	    /**
	     * Reads the container ID of the last item added to source_itm_sds and appends every
	     * unselected table row with the same ID. Selected rows are skipped because
	     * selectDeclaration adds them itself. E.g. selecting row 0 with "C1" also adds rows 2 and
	     * 5 if they hold "C1" and are unselected. indiceTab is not read.
	     */
	    private void addAllItem(JTable table, KNumberedSubDataSet source_itm_sds, int indiceTab) {
			
			DS_Itm source_itm = (DS_Itm) source_itm_sds.at(source_itm_sds.countDocuments());
			source_itm.ds("SAD").ds("PCK").ds("EXT").ds("CTN").de("IDE").getString("");
			ListSelectionModel lsm = table.getSelectionModel();
			boolean selected = false;
	    	for (int i = 0 ; i < table.getRowCount() ; i++) {
	    			if (((String)table.getValueAt(i, 10)).equals(source_itm.ds("SAD").ds("PCK").ds("EXT").ds("CTN").de("IDE").getString(""))) {
	    				if (!lsm.isSelectedIndex(i)) {
	    				DS_Itm source_itmNew = (DS_Itm) source_itm_sds.at(source_itm_sds.countDocuments() + 1);
	    				source_itmNew.ds("SAD").ds("CUO").de("COD").tryToSetContent(table.getValueAt(i, 0));
	    				source_itmNew.ds("SAD").ds("DEC").de("YEA").tryToSetContent(table.getValueAt(i, 3));
	    				source_itmNew.ds("SAD").ds("DEC").de("NBR").tryToSetContent(table.getValueAt(i, 4));
	    				source_itmNew.ds("SAD").de("ITM").tryToSetContent(table.getValueAt(i, 5));
	    				source_itmNew.ds("SAD").ds("PCK").ds("EXT").ds("CTN").de("IDE").tryToSetContent(table.getValueAt(i, 10));
	    				}
	    			}
	    	}
		}
	    
	    /**
	     * Sends the selected items as event 2029. On an error flag or a server failure it clears
	     * and re-enables the declarant and shed fields and shows an error. Otherwise it copies
	     * each returned item into the document item at the same position.
	     */
	    private void generateExitNote(DataSet source) {
			
			// send this dataset to the middleware :-
			TransactionEvent te = null;
			te = doc.applyMiddleEvent(2029, source);
			if (te.getException() == null && te.getResult() != null) {
				// A non-empty Err_flg is the server's error text; it becomes the start of the
				// message shown to the user.
				if (!te.getResult().ds("RES").de("Err_flg").getString("").trim().equals("")) {
					doc.ds("DEC").de("COD").setString("");
					doc.ds("SHD").de("COD").tryToSetContent(null);
					doc.ds("DEC").de("COD").setEnabled(true);
					doc.ds("SHD").de("COD").setEnabled(true);
					
					setError(
								getList(new MessageDestination[] {
										doc.ds("DEC").de("COD"),
										doc.ds("SHD").de("COD"),
								}),
								lng(te.getResult().ds("RES").de("Err_flg").getString("").trim() + lng(". Please recapture a declarant code and transit shed code (optional)")),
								KernelEventConstants.DATA_VERIFY
						);
						return;
				}
				
				DataSet result = te.getResult().ds("RES");
				KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
				KNumberedSubDataSet res_itm_sds = (KNumberedSubDataSet) result.ds("ITM");
				
				// Result item i fills document item i, so the document items follow the order the
				// server returns them in.
				for  (int i=1; i<=res_itm_sds.countDocuments() ; i++) {
					DS_Itm itm = (DS_Itm) itm_sds.at(i);
					DS_Itm res_itm = (DS_Itm) res_itm_sds.at(i);
						itm.ds("SAD").ds("ASS").de("INS").copyFrom(res_itm.ds("SAD").ds("ASS").de("INS"));
						itm.ds("SAD").ds("DEC").de("YEA").copyFrom(res_itm.ds("SAD").ds("DEC").de("YEA"));
						itm.ds("SAD").ds("CUO").de("COD").copyFrom(res_itm.ds("SAD").ds("CUO").de("COD"));
						itm.ds("SAD").ds("CUO").de("NAM").copyFrom(res_itm.ds("SAD").ds("CUO").de("NAM"));
						itm.ds("SAD").ds("DEC").de("NBR").copyFrom(res_itm.ds("SAD").ds("DEC").de("NBR"));
						itm.ds("SAD").ds("ASS").de("ALL").copyFrom(res_itm.ds("SAD").ds("ASS").de("ALL"));
						itm.ds("SAD").ds("ASS").de("SER").copyFrom(res_itm.ds("SAD").ds("ASS").de("SER"));
						itm.ds("SAD").ds("REG").de("NBR").copyFrom(res_itm.ds("SAD").ds("REG").de("NBR"));
						itm.ds("SAD").ds("REG").de("SER").copyFrom(res_itm.ds("SAD").ds("REG").de("SER"));
						itm.ds("SAD").ds("ASS").de("NBR").copyFrom(res_itm.ds("SAD").ds("ASS").de("NBR"));
						itm.ds("SAD").ds("ASS").de("YEA").copyFrom(res_itm.ds("SAD").ds("ASS").de("YEA"));
						itm.ds("SAD").ds("ASS").de("DAT").copyFrom(res_itm.ds("SAD").ds("ASS").de("DAT"));
						itm.ds("SAD").ds("REG").de("DAT").copyFrom(res_itm.ds("SAD").ds("REG").de("DAT"));
						itm.ds("SAD").ds("ASS").de("INS").copyFrom(res_itm.ds("SAD").ds("ASS").de("INS")); 
						itm.ds("SAD").de("ITM").copyFrom(res_itm.ds("SAD").de("ITM"));
						itm.ds("SAD").ds("PCK").de("MK1").copyFrom(res_itm.ds("SAD").ds("PCK").de("MK1"));
						itm.ds("SAD").ds("PCK").de("MK2").copyFrom(res_itm.ds("SAD").ds("PCK").de("MK2"));
						itm.ds("SAD").ds("PCK").de("NBR").copyFrom(res_itm.ds("SAD").ds("PCK").de("NBR"));
						itm.ds("SAD").ds("PCK").ds("TYP").de("COD").copyFrom(res_itm.ds("SAD").ds("PCK").ds("TYP").de("COD"));
						itm.ds("SAD").ds("PCK").ds("TYP").de("NAM").copyFrom(res_itm.ds("SAD").ds("PCK").ds("TYP").de("NAM"));
						itm.ds("SAD").ds("WGT").de("GRS").copyFrom(res_itm.ds("SAD").ds("WGT").de("GRS"));
						itm.ds("MAN").de("REF").copyFrom(res_itm.ds("MAN").de("REF"));
						itm.ds("BOL").de("REF").copyFrom(res_itm.ds("BOL").de("REF"));
						itm.ds("TAR").de("NB1").copyFrom(res_itm.ds("TAR").de("NB1"));
						itm.ds("TAR").de("GDS").copyFrom(res_itm.ds("TAR").de("GDS"));
						itm.ds("RCP").de("NBR").copyFrom(res_itm.ds("RCP").de("NBR"));
						itm.ds("RCP").de("SER").copyFrom(res_itm.ds("RCP").de("SER"));
						
						itm.ds("SAD").ds("PCK").ds("EXT").ds("CTN").de("IDE").copyFrom(res_itm.ds("SAD").ds("PCK").ds("EXT").ds("CTN").de("IDE"));
						// The external package gross weight is taken from the item's gross weight,
						// not from a package-level value.
						itm.ds("SAD").ds("PCK").ds("EXT").de("GRS").copyFrom(res_itm.ds("SAD").ds("WGT").de("GRS"));
						/* use the UN_PKG_TAB verifier to extract the package block */
						ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
						Date wde = new Date(System.currentTimeMillis()); 
						boolean found =verifier.contains("UN_PKG_TAB", wde, new String[] {"PKG_COD"}, new Object[] {res_itm.ds("SAD").ds("PCK").ds("TYP").de("COD").getContent()});
						String pkg_blk = null;
						if(found){
							pkg_blk =  (String)verifier.find("UN_PKG_TAB", wde, "PKG_BLK", "PKG_COD", res_itm.ds("SAD").ds("PCK").ds("TYP").de("COD").getContent()).next();
						}
						
						// With a container, the external package count equals the package number;
						// without one, PKG_BLK "1" forces 1, otherwise the package number is used.
						// E.g. no container, PKG_BLK "1", 20 packages gives 1.
						if (!(itm.ds("SAD").ds("PCK").ds("EXT").ds("CTN").de("IDE").getString("").equals(""))){
							itm.ds("SAD").ds("PCK").ds("EXT").de("NBR").tryToSetContent(itm.ds("SAD").ds("PCK").de("NBR").getInt(0));
						}else {
							if ("1".equals(pkg_blk)) 
								itm.ds("SAD").ds("PCK").ds("EXT").de("NBR").tryToSetContent(new Integer(1));
							else
								itm.ds("SAD").ds("PCK").ds("EXT").de("NBR").tryToSetContent(itm.ds("SAD").ds("PCK").de("NBR").getInt(0));
						}
						// Overrides the earlier BOL REF copy: the bill of lading reference is kept
						// only when the manifest reference is non-empty, otherwise cleared.
						if(res_itm.ds("MAN").de("REF") != null && !"".equals(res_itm.ds("MAN").de("REF").getString("")))
							itm.ds("BOL").de("REF").copyFrom(res_itm.ds("BOL").de("REF"));
						else
							itm.ds("BOL").de("REF").tryToSetContent("");
				}
		
			} else {
					// Same reset as the error flag path, so the user can enter a new declarant and
					// shed.
					doc.ds("DEC").de("COD").setString("");
					doc.ds("SHD").de("COD").tryToSetContent(null);
					doc.ds("DEC").de("COD").setEnabled(true);
					doc.ds("SHD").de("COD").setEnabled(true);
					
					setError(
								getList(new MessageDestination[] {
										doc.ds("DEC").de("COD"),
										doc.ds("SHD").de("COD"),
								}),
								lng("Server exception problem. Please recapture a declarant code and transit shed code (optional)"),
								KernelEventConstants.DATA_VERIFY
						);
			}
		}
	    	
		
} // end of class  


	 

	/**
	 * Resolves a message key through the "un.asybrk" bundle; the dialog also uses it for headings
	 * and messages.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
