/*
 * A Swing page of a declaration form that shows the declaration's identification fields read-only
 * and lets the user attach scanned documents to the general segment or to one numbered item. The
 * user fills the staging data sets SCNTMP or SCNITMTMP through the entry fields. An Add button
 * checks them with checkFields, appends a copy to the numbered sub-data set SCN or SCN_ITM, then
 * clears the staging set. Two KTables are bound to SCN and SCN_ITM and share one popup menu for
 * viewing or removing a row. Viewing fires a start-operation event keyed by the scan's instanceId.
 * initFacets reads gsgtable and itmTable, so initVisualControls, which ends by calling initTable,
 * must run before it.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.kernel.core.events.StartOperationEvent;
import so.swing.KBarCode;
import so.swing.KButton;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.swing.models.RestrictHTComboBoxModelMultipleData;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.client.FormatDictionary;
import un.kernel.core.client.format.BigDecimalFormat;
import un.kernel.core.rules.KR_DataMandatory;

/**
 * Screen page for the scanned-document attachments of a declaration, built on the shared
 * AWVisualTemplate layout and facet helpers.
 */
public class VP_SwScanDoc extends AWVisualTemplate {


	private static final long serialVersionUID = 1L;

	/**
	 * Identification fields, from model and regime through the assessment date. initFacets binds
	 * them to the IDE, DEC, PTY and AST parts of the document, and initRules disables them so they
	 * stay display-only here.
	 */
	private transient ElfField Fld_Model= elfFieldPool.getElfField();
	private transient ElfField Fld_Regime= elfFieldPool.getElfField();
	private transient ElfField Fld_NbrItm= elfFieldPool.getElfField();

	private transient ElfField Fld_DecYea= elfFieldPool.getElfField();
	private transient ElfField Fld_DecRef= elfFieldPool.getElfField();
	private transient ElfField Fcx_DecCod= elfFieldPool.getElfField();
	private transient ElfField Fcx_OffCod= elfFieldPool.getElfField();
	private transient ElfField Fcx_OffNam= elfFieldPool.getElfField();
	private transient ElfField Fcx_DecNam= elfFieldPool.getElfField();
	
	private transient ElfField Fld_RegSer= elfFieldPool.getElfField();
	private transient ElfField Fld_RegYear= elfFieldPool.getElfField();
	private transient ElfField Fld_RegNbr= elfFieldPool.getElfField();
	private transient ElfField Fld_RegDat= elfFieldPool.getElfField();
	private transient ElfField Fld_AssSer= elfFieldPool.getElfField();
	private transient ElfField Fld_AssNbr= elfFieldPool.getElfField();
	private transient ElfField Fld_PstNum= elfFieldPool.getElfField();
	private transient ElfField Fld_AssYea= elfFieldPool.getElfField();
	private transient ElfField Fld_AssDat= elfFieldPool.getElfField();

	/**
	 * Shows the declaration barcode from IDE.BAR; setBarcodeProperties sets its rendering options.
	 */
	public transient KBarCode Lbl_BarCode=new KBarCode();

	/**
	 * Attachment-type code and name bound to SCAN.COD and SCAN.NAM. The code's combo list is
	 * restricted to sc_List once a list has been supplied.
	 */
	private transient ElfField Fcx_Att_Cod= elfFieldPool.getElfField();
	private transient ElfField Fld_Att_Nam= elfFieldPool.getElfField();
	
	/**
	 * Entry fields for a general-segment attachment, bound to the staging set SCNTMP rather than
	 * to SCN.
	 */
	private transient ElfField Fld_DocDate= elfFieldPool.getElfField();
	private transient ElfField Fld_DocRef= elfFieldPool.getElfField();
	
	/**
	 * Entry fields for an item attachment, bound to the staging set SCNITMTMP; the item number is
	 * checked against the item count in checkFields.
	 */
	private transient ElfField Fld_DocDate_Itm= elfFieldPool.getElfField();
	private transient ElfField Fld_DocRef_Itm= elfFieldPool.getElfField();
	private transient ElfField Fld_Doc_Itm= elfFieldPool.getElfField();

	/**
	 * Parallel arrays: header i labels the column whose value comes from DOM path i. The
	 * instanceId path sits at index 5, which the popup's View action reads directly, so reordering
	 * these arrays means changing that index too.
	 */
	private  static final transient String[] colHeader= {lng("Type"),lng("Type name"),lng("Date"),lng("Reference"),lng("Submitter"),"instanceID"};
	private  static final transient String[] colDOMMapper= {"DOC.COD","DOC.NAM","SCN.DAT","SCN.REF","OWN","SCN.instanceId"};
	/**
	 * Column widths in the same order as colHeader; the instanceID column gets width 0.
	 */
	private final int table_columns[]=new int[]{60,260,60,100,50,0};
	
	/**
	 * Item-table variant with a leading ITM column, which moves instanceId to index 6, the index
	 * used by the popup's View action.
	 */
	private  static final transient String[] colHeaderItm= {lng("Itm"),lng("Type"),lng("Type name"),lng("Date"),lng("Reference"),lng("Submitter"),"instanceID"};
	private  static final transient String[] colDOMMapperItm= {"ITM","DOC.COD","DOC.NAM","SCN.DAT","SCN.REF","OWN","SCN.instanceId"};
	private final int table_columnsItm[]=new int[]{50,60,260,60,100,50,0};

	private transient KButton Btn_addScn=null;
	private transient KButton Btn_addScnItm=null;
	/**
	 * Attachment codes supplied through updateScanList; while it is null, initFacets offers the
	 * full code list.
	 */
	private String[] sc_List;
	private transient KButton btn_ScanViewSgs=null;
	private transient KButton btn_ScanViewItm=null;
	private transient KTable gsgtable=null;
	private transient KTable itmTable=null;
	boolean loaded;
	

	public KTable getGsgtable() {
		return gsgtable;
	}

	public KTable getItmTable() {
		return itmTable;
	}

	JScrollPane sp=null;
	JScrollPane spItem=null;
	
	/**
	 * Registers the page under the name "asybrk.SAD" with a 925 by 800 canvas.
	 */
	public VP_SwScanDoc() {
		super("asybrk.SAD",925,800);
		initVisualControlsI18n();

	}


	public void initVisualControls() {

		addTitleStripeAndFlag(0, 0, 925, 25,lng("SAD")+" - "+lng("Single window attached Scanned Documents Page"));

		addTitledBorder(10, 45, 915,285, "");

		add(410,46,430,33,Lbl_BarCode,lng("Declaration identification, Barcode"));
		setBarcodeProperties(Lbl_BarCode);

		add(20,60,100,20,lng("Customs Office"));
		add(380,80,171,20,lng("Identification of the declaration"));

		add(20,121,41,20,lng("Model"));
		add(100,120,160,20,lng("Customs reference"));
		add(20,180,100,20,lng("Declarant"));
		add(380,120,160,20,lng("Declarant reference"));
		// When the ".AW.DecStd.PERefPrint" property is "Y", the assessment block starts 10 px
		// further left and gains a "/" label before the post-entry number. A missing property
		// fails the equals check and takes the default layout.
		if("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
			add(550,120,134,20,lng("Assessment reference"));
			add(712,140,3,20,"/");
			add(840,120,80,20,lng("Nbr of Items"));
		}else {
			add(560,120,134,20,lng("Assessment reference"));
			add(840,120,80,20,lng("Nbr of Items"));
		}

		add(20,80,41,20,Fcx_OffCod,lng("Office Code"));
		add(70,80,150,20,Fcx_OffNam,lng("Office Name"));

		add(20,140,30,20,Fld_Model,lng("Model of Declaration"));
		add(60,140,10,20,Fld_Regime,lng("General Regime"));


		add(100,140,30,20,Fld_RegYear,lng("Registration Year"));
		add(140,140,15,20,Fld_RegSer,lng("Registration serial"));
		add(160,140,100,20,Fld_RegNbr,lng("Registration number"));

		add(270,140,80,20,Fld_RegDat,lng("Registration Date"));

		add(380,140,30,20,Fld_DecYea,lng("Declarant reference Year"));
		add(420,140,100,20,Fld_DecRef,lng("Declarant reference number"));

		add(20,200,140,20,Fcx_DecCod,lng("Declarant Code"));
		add(20,240,300,80,Fcx_DecNam,lng("Declarant Name"));


		// Only the "Y" layout places Fld_PstNum; in the other layout the post-entry field is never
		// added to the page.
		if("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
			add(550,140,30,20,Fld_AssYea,lng("Assessment Year"));
			add(590,140,15,20,Fld_AssSer,lng("Assessment Serial"));
			add(610,140,100,20,Fld_AssNbr,lng("Assessment Number")); 
			add(717,140,18,20,Fld_PstNum,lng("Post-entry nb.")); 
			add(739,140,80,20,Fld_AssDat,lng("Assessment Date"));
		}else {
			add(560,140,30,20,Fld_AssYea,lng("Assessment Year"));
			add(600,140,15,20,Fld_AssSer,lng("Assessment Serial"));
			add(620,140,100,20,Fld_AssNbr,lng("Assessment Number")); 
			add(730,140,80,20,Fld_AssDat,lng("Assessment Date"));
		}

		if("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))) {
			add(840,140,30,20,Fld_NbrItm,lng("Number of items"));
		}else {
			add(840,140,30,20,Fld_NbrItm,lng("Number of items"));
		}
		// Opens the scan currently held in the general staging set. getInt(-1) yields -1 when no
		// instanceId is set, so the button does nothing until a scan id is present.
		btn_ScanViewSgs = new KButton("View",lng("View document")) {

			@Override
			public void actionPerformed(ActionEvent arg0) {

				
				D_asysad doc=(D_asysad)getDocument();
				
				if(doc.ds("SCNTMP").de("instanceId").getInt(-1)>=0) {
					viewDoc(doc.ds("SCNTMP").de("instanceId").getInt(-1));
				}
			}

		};

		btn_ScanViewSgs.setLocation(410, 425);
		add(btn_ScanViewSgs);

		
		// Same as the general View button, but reads the item staging set SCNITMTMP.
		btn_ScanViewItm = new KButton("View",lng("View document")) {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				D_asysad doc=(D_asysad)getDocument();
				
				if(doc.ds("SCNITMTMP").de("instanceId").getInt(-1)>=0) {
					viewDoc(doc.ds("SCNITMTMP").de("instanceId").getInt(-1));
				}
			}

		};

		btn_ScanViewItm.setLocation(410, 655);
		add(btn_ScanViewItm);

		
		// Appends the staged general attachment to SCN. Validation runs first, and a row is added
		// only when a non-negative instanceId shows that a scan is linked.
		Btn_addScn=new KButton("Add",lng("Add document")) {

			@Override
			public void actionPerformed(ActionEvent arg0) {

				D_asysad doc=(D_asysad)getDocument();

				if(checkFields(doc,doc.ds("SCNTMP"),false)) {//check if inserted scan doc is valid
					
					
					if(doc.ds("SCNTMP").de("instanceId").getInt(-1)>=0) {

						KNumberedSubDataSet sds = (KNumberedSubDataSet) doc.ds("SCN");
						// Sub-documents are numbered from 1, so at(count+1) addresses the slot
						// after the last one. With two attachments the copy lands in entry 3.
						KNumberedSubDocument scn=sds.at(sds.countDocuments()+1);
						scn.ds("SCN").de("DAT").tryToSetContent(doc.ds("SCNTMP").de("DAT").getContent());
						scn.ds("SCN").de("REF").tryToSetContent(doc.ds("SCNTMP").de("REF").getContent());
						scn.ds("SCN").de("instanceId").tryToSetContent(doc.ds("SCNTMP").de("instanceId").getContent());
						scn.ds("DOC").de("COD").tryToSetContent(doc.ds("SCNTMP").ds("DOC").de("COD").getContent());
						scn.ds("DOC").de("NAM").tryToSetContent(doc.ds("SCNTMP").ds("DOC").de("NAM").getContent());
						// OWN lives on the sub-document itself, not inside its SCN part, which
						// matches the "OWN" column path.
						scn.de("OWN").tryToSetContent(doc.ds("SCNTMP").de("OWN").getContent());

						// Clearing the staging set afterwards means a second click cannot append
						// the same scan twice without new input.
						resetFieldsGsg(doc);
					}
				}
			}

		};
		Btn_addScn.setLocation(450, 425);
		add(Btn_addScn);
		
		// Item counterpart of the Add button. It also copies ITM, and validation includes the
		// item-number check.
		Btn_addScnItm=new KButton("Add",lng("Add document")) {

			@Override
			public void actionPerformed(ActionEvent arg0) {

				D_asysad doc=(D_asysad)getDocument();

				if(checkFields(doc,doc.ds("SCNITMTMP"),true)) {//check if inserted scan doc is valid
					
					
					if(doc.ds("SCNITMTMP").de("instanceId").getInt(-1)>=0) {

						KNumberedSubDataSet sds = (KNumberedSubDataSet) doc.ds("SCN_ITM");
						KNumberedSubDocument scn=sds.at(sds.countDocuments()+1);
						scn.de("ITM").tryToSetContent(doc.ds("SCNITMTMP").de("ITM").getContent());
						scn.ds("SCN").de("DAT").tryToSetContent(doc.ds("SCNITMTMP").de("DAT").getContent());
						scn.ds("SCN").de("REF").tryToSetContent(doc.ds("SCNITMTMP").de("REF").getContent());
						scn.ds("SCN").de("instanceId").tryToSetContent(doc.ds("SCNITMTMP").de("instanceId").getContent());
						scn.ds("DOC").de("COD").tryToSetContent(doc.ds("SCNITMTMP").ds("DOC").de("COD").getContent());
						scn.ds("DOC").de("NAM").tryToSetContent(doc.ds("SCNITMTMP").ds("DOC").de("NAM").getContent());
						scn.de("OWN").tryToSetContent(doc.ds("SCNITMTMP").de("OWN").getContent());

						resetFieldsItm(doc);
					}
				}
			}

		};
		Btn_addScnItm.setLocation(450, 655);
		add(Btn_addScnItm);

		addTitledBorder(10, 340, 915,220, "General segment");
		addTitledBorder(10, 570, 915,220, "Items");

		add(20,355,100,20,lng("Doc. ref. date"));
		add(200,355,160,20,lng("Doc. reference"));
	

		add(20,375,100,20,Fld_DocDate,lng("Document reference date"));
		add(200,375,190,20,Fld_DocRef,lng("Document reference"));

		add(20,585,60,20,lng(lng("Itm")));
		add(90,585,100,20,lng("Doc. ref. date"));
		add(200,585,160,20,lng("Doc. reference"));

		add(20,605,60,20,Fld_Doc_Itm,lng(lng("Itm")));
		add(90,605,100,20,Fld_DocDate_Itm,lng("Document reference date"));
		add(200,605,190,20,Fld_DocRef_Itm,lng("Document reference"));

		// Builds the two tables last, after the layout above; initFacets later binds these tables.
		initTable();

	}

	/**
	 * Creates the shared popup menu and its mouse listener, and the two scroll-wrapped tables. The
	 * null guards mean a second call (for example through reinit) reuses the existing components
	 * instead of adding duplicates.
	 */
	private void initTable() {
		ActionListener actLst = new ActionListener() {

			// One listener serves both menu items. It finds the clicked table by walking MenuItem
			// to PopupMenu to KTable, which works because viewPopup adds the popup to the table
			// before showing it.
			public void actionPerformed(ActionEvent e) {
				Object source = e.getSource();
				if (source.equals(itemDel)) {
					KTable table = (KTable) ((PopupMenu) ((MenuItem) e.getSource())
							.getParent()).getParent();

					int row = table.getSelectedRow();

					if (row != -1) {
						// Asks for confirmation first; only a returned choice of 0 goes on to
						// delete.
						int choix = KOptionPane.showConfirmDialog(
								DesktopMain.sharedInstance(), lng("Would you like to delete this scanned document?"),
								lng("Warning!"), 0,
								3);
						if (choix == 0) {

							if (table==gsgtable) {
								
								D_asysad doc=(D_asysad) getDocument();
								KNumberedSubDataSet sds = (KNumberedSubDataSet) doc.ds("SCN");
								// Table rows count from 0 and sub-documents from 1, hence row+1.
								// For example, selected row 0 deletes sub-document 1 of SCN.
								sds.deleteDocument(row+1);
								
							} else if (table==itmTable) {
								
								D_asysad doc=(D_asysad) getDocument();
								KNumberedSubDataSet sds = (KNumberedSubDataSet) doc.ds("SCN_ITM");
								sds.deleteDocument(row+1);
								
							}

						}
					}
					
				} else if (source.equals(itemView)) {
					
					KTable table = (KTable) ((PopupMenu) ((MenuItem) e.getSource())
							.getParent()).getParent();

					int row = table.getSelectedRow();
					

					if (row != -1) {

						int id = -1;
						
						if (table==gsgtable) {

							// Index 5 is the position of "SCN.instanceId" in colDOMMapper; the
							// item table uses 6 for the same reason.
							id = (Integer) table.getValueAt(row, 5);

						} else if (table==itmTable) {							

							id = (Integer) table.getValueAt(row, 6);
						}

						if (id!=-1){
							viewDoc(id);
						}
					}
				}
			}
		};
		// The menu and listener are created once and shared by both tables; only the listener's
		// target changes with each event source.
		if (popupMenu == null) {
			popupMenu = new PopupMenu(lng("Scan"));
			itemView = new MenuItem(lng("View doc"));
			popupMenu.add(itemView);
			itemView.addActionListener(actLst);
			itemDel = new MenuItem(lng("Remove doc"));
			popupMenu.add(itemDel);
			itemDel.addActionListener(actLst);
			
			// Any press on either table re-enables both tables and the menu. The menu then opens
			// for a platform popup trigger or for any right-button press, to cover platforms where
			// the trigger comes on release.
			popupMenuListener = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if (e.getSource().equals(gsgtable) || e.getSource().equals(itmTable)) {
						gsgtable.setEnabled(true);
						itmTable.setEnabled(true);
						
						popupMenu.setEnabled(true);
						if (e.isPopupTrigger()
								|| SwingUtilities.isRightMouseButton(e)) {
							viewPopup(e);
						}
					}
				}
			};
		}
		if (gsgtable==null) {
			gsgtable = new KTable(getDefaultJLabelFont(), 20, false);
			sp = new JScrollPane(gsgtable);
			add(20, 400, 890, 150, sp);
			gsgtable.addMouseListener(popupMenuListener);
		}
		if (itmTable==null) {
			itmTable = new KTable(getDefaultJLabelFont(), 20, false);
			spItem = new JScrollPane(itmTable);
			add(20, 630, 890, 150, spItem);
			itmTable.addMouseListener(popupMenuListener);
		}
	}
	
	
	/**
	 * Wraps the id in a "keys" DataSet under "instanceId" and asks the document to start operation
	 * 2 of the "un.asyscan.scan.D_Scan" document with those keys.
	 */
	private void viewDoc(int instanceId) {
		
		DataSet doc_keys=new DataSet("keys");
        doc_keys.add("instanceId").tryToSetContent(instanceId);

		getDocument().fire(new StartOperationEvent(getDocument(),"un.asyscan.scan.D_Scan",2,doc_keys));
		
	}


	private MenuItem itemView, itemDel;
	private PopupMenu popupMenu;
	private MouseAdapter popupMenuListener;

	/**
	 * Sets which menu items are enabled, then shows the menu at the pointer. In a started "View"
	 * operation only View is offered, even over empty space. Otherwise both items need a row under
	 * the pointer, and neither is enabled when there is none.
	 */
	public void viewPopup(MouseEvent e) {
		if (e.getSource() instanceof JTable) {
			int row = ((JTable) e.getSource()).rowAtPoint(e.getPoint());
			if (getDocument().getStartedOperation() != null
					&& getDocument().getStartedOperation().getName().equals("View")) {
				itemView.setEnabled(true);
				itemDel.setEnabled(false);
			} else if (row != -1) {
				itemView.setEnabled(true);
				itemDel.setEnabled(true);
			} else {
				itemView.setEnabled(false);
				itemDel.setEnabled(false);
			}
		} else {
			itemDel.setEnabled(false);
			itemView.setEnabled(false);
		}
		((KTable)e.getSource()).add(popupMenu);
		popupMenu.show((KTable)e.getSource(),e.getX(), e.getY());
	}


	/**
	 * Binds every control to its document field. It returns early when no document is attached,
	 * because nothing can be bound then.
	 */
	public void initFacets() {

		D_asysad sad=(D_asysad)getDocument();
		VD_asysad vd=(VD_asysad)getVisualDocument();
		
		if(sad==null) return;

		// The visual document's locale, set by languageChanged, takes precedence over the
		// component's default language.
		String lng=(vd.locale==null)?getLocale().getLanguage():vd.locale;

		// Element 1 of the returned array is a suffix appended to "ATD_CODNAM" to pick the lookup
		// format for that language.
		Object indexes[]=sadUtil.getLngIndexes(sad,lng);

		String index_=(String)indexes[1];

		addFacet(Lbl_BarCode,sad.ds("IDE").de("BAR"));

		addFacetText(Fcx_OffCod,sad.ds("IDE").ds("CUO").de("COD"),"UN5");
		addFacetText(Fcx_OffNam,sad.ds("IDE").ds("CUO").de("NAM"),"X35");

		addFacetText(Fld_Model,sad.ds("IDE").ds("TYP").de("SAD"),"UN3");
		addFacetText(Fld_Regime,sad.ds("IDE").ds("TYP").de("PRC"),"N1");
		addFacetText(Fld_NbrItm,sad.ds("PTY").ds("NBR").de("ITM"),"N3");
		addFacetText(Fld_DecYea,sad.ds("DEC").ds("REF").de("YER"),"N4");
		addFacetText(Fld_DecRef,sad.ds("DEC").ds("REF").de("NBR"),"UX11");
		addFacetText(Fcx_DecCod,sad.ds("DEC").de("COD"),"UX17");
		addFacetMemo(Fcx_DecNam,sad.ds("DEC").de("NAM"),"X110*3*35");
		
		addFacetText(Fld_RegSer,sad.ds("IDE").ds("REG").de("SER"),"U1");
		addFacetText(Fld_RegNbr,sad.ds("IDE").ds("REG").de("NBR"),"N11");
		addFacetDate(Fld_RegDat,sad.ds("IDE").ds("REG").de("DAT"),"Date");
		addFacetText(Fld_AssSer,sad.ds("IDE").ds("AST").de("SER"),"U1");
		addFacetText(Fld_AssNbr,sad.ds("IDE").ds("AST").de("NBR"),"N11");
		addFacetDate(Fld_AssDat,sad.ds("IDE").ds("AST").de("DAT"),"Date");
		addFacetText(Fld_RegYear,sad.ds("AST").de("RYR"),"N4");
		addFacetText(Fld_AssYea,sad.ds("AST").de("AYR"),"N4");
		addFacetText(Fld_PstNum,sad.ds("IDE").ds("PST").de("NBR"),"N2");

		Data data=new Data();

		// When SCAN.COD is editable and a scan list has been supplied, the code combo offers only
		// the codes in sc_List, matched against the UN_ATD_TAB model through the ATD_COD key.
		// Otherwise the whole table is offered.
		if (sad.ds("SCAN").de("COD").isEnabled()&&sc_List!=null) {

			data=new Data();
			data.tryToSetContent(sc_List);

			addFacetHistorizeRestrictedMultipleData(Fcx_Att_Cod,sad.ds("SCAN").de("COD"),
					RestrictComboBoxModelMultipleDataFactory.getComponent(data,
					 DHMMapManager.getModel(sad,"UN_ATD_TAB",0),
					 FormatDictionary.getInstance().getLookupFormat("ATD_CODNAM"+index_),"ATD_COD"),
					 "ATD_CODNAM"+index_, null);
		} else {

			addFacetHistorize(Fcx_Att_Cod,sad.ds("SCAN").de("COD"),
					 DHMMapManager.getModel(sad,
					"UN_ATD_TAB",0),
					"ATD_CODNAM"+index_);
		}

		addFacetText(Fld_Att_Nam,sad.ds("SCAN").de("NAM"),"X70");
		
		addFacetDate(Fld_DocDate,sad.ds("SCNTMP").de("DAT"),"Date");
		addFacetText(Fld_DocRef,sad.ds("SCNTMP").de("REF"),"X35");
		
		addFacetText(Fld_Doc_Itm,sad.ds("SCNITMTMP").de("ITM"),"N3");
		addFacetDate(Fld_DocDate_Itm,sad.ds("SCNITMTMP").de("DAT"),"Date");
		addFacetText(Fld_DocRef_Itm,sad.ds("SCNITMTMP").de("REF"),"X35");

		BigDecimalFormat bdf = new BigDecimalFormat("#,##0.00");
		SimpleDateFormat sDF = new SimpleDateFormat("dd/MM/yyyy");

		SubDataSet scn=(SubDataSet)sad.ds("SCN");
		SubDataSet scnItm=(SubDataSet)sad.ds("SCN_ITM");
		VisualFacet[] visualFacets = {
				new VisualFacetJTextField(scn,new JTextField()),
				new VisualFacetJTextField(scn,new JTextField()),
				new VisualFacetJTextField(scn,new JTextField()),
				new VisualFacetJTextField(scn,new JTextField()),
				new VisualFacetJTextField(scn,new JTextField()),
				new VisualFacetJTextField(scn,new JTextField())

		};
		// Maps column index to display format: column 2 holds SCN.DAT and is shown as a date.
		HashMap<Integer,String> columnFormatsdate = new HashMap<Integer,String>();
		columnFormatsdate.put(2, "Date");

		DataField d=new DataField("SCN",ds("SCN"));
		// Binds SCN to the general table with the column headers and DOM paths above, one
		// text-field facet per column.
		VisualFacet vf = new VisualFacetJTableSDSImpl(d,getGsgtable(), colHeader, colDOMMapper,
				visualFacets , false, true, null,columnFormatsdate,null);
		addVisualFacet(vf);

		((KTable) gsgtable).customizeTable(table_columns, null);
		
		VisualFacet[] visualFacetsItem = {
				new VisualFacetJTextField(scn,new JTextField()),
				new VisualFacetJTextField(scn,new JTextField()),
				new VisualFacetJTextField(scn,new JTextField()),
				new VisualFacetJTextField(scn,new JTextField()),
				new VisualFacetJTextField(scn,new JTextField()),
				new VisualFacetJTextField(scn,new JTextField()),
				new VisualFacetJTextField(scn,new JTextField())

		};
		columnFormatsdate = new HashMap<Integer,String>();
		// In the item table the date moves to column 3 because ITM comes first.
		columnFormatsdate.put(3, "Date");
		DataField dItem=new DataField("SCN_ITM",ds("SCN_ITM"));
		VisualFacet vfItem = new VisualFacetJTableSDSImpl(dItem,getItmTable(), colHeaderItm, colDOMMapperItm,
				visualFacetsItem , false, true, null,columnFormatsdate,null);
		addVisualFacet(vfItem);

		((KTable) itmTable).customizeTable(table_columnsItm, null);
 
	}

	/**
	 * Records the allowed attachment codes for later initFacets calls and rebinds the code combo
	 * straight away. This binding goes to SCAN.COD of the attached data set through a
	 * hashtable-backed restricted model.
	 */
	public void updateScanList(String[] scan_List) {

		D_asysad sad=(D_asysad)getDocument();
		VD_asysad vd=(VD_asysad)getVisualDocument();
		DataSet itm=getAttachedDataSet();
		
		String lng=(vd.locale==null)?getLocale().getLanguage():vd.locale;

		Object indexes[]=sadUtil.getLngIndexes(sad,lng);

		String index_=(String)indexes[1];

		sc_List=scan_List;

		Data data=new Data();
		data.tryToSetContent(sc_List); 

		addFacetHistorizeRestrictedMultipleData(Fcx_Att_Cod,itm.ds("SCAN").de("COD"),
				new RestrictHTComboBoxModelMultipleData(data, 
						DHMMapManager.htI18n(sad,"UN_ATD_TAB",0),
						FormatDictionary.getInstance().getLookupFormat("ATD_CODNAM"+index_),"ATD_COD"),
						"ATD_CODNAM"+index_, null);

	}

	/**
	 * Disables every identification field and the attachment name, so the only editable inputs are
	 * the attachment code and the staging entry fields.
	 */
	public void initRules() {

		Fcx_OffCod.setEnabled(false);
		Fcx_OffNam.setEnabled(false);
		Fld_RegYear.setEnabled(false);
		Fld_AssYea.setEnabled(false);
		Fld_PstNum.setEnabled(false);
		Fld_Model.setEnabled(false);
		Fld_Regime.setEnabled(false);
		Fld_NbrItm.setEnabled(false);
		Fld_DecYea.setEnabled(false);
		Fld_DecRef.setEnabled(false);
		Fcx_DecCod.setEnabled(false);
		Fcx_DecNam.setEnabled(false);

		Fld_RegSer.setEnabled(false);
		Fld_RegNbr.setEnabled(false);
		Fld_RegDat.setEnabled(false);
		Fld_AssSer.setEnabled(false);
		Fld_AssNbr.setEnabled(false);
		Fld_AssDat.setEnabled(false);

		Fld_Att_Nam.setEnabled(false);

		D_asysad doc=(D_asysad)getDocument();

		if (doc.getStartedOperation()!=null&&"Control Results".equals(doc.getStartedOperation().getName())) {

		}

	}


	/**
	 * Stops when either document is missing. Otherwise it records the new language in vd.locale
	 * before reinit, so the rebuilt facets pick the matching lookup format. All facets are removed
	 * first so that reinit does not bind the controls a second time.
	 */
	@Override
	public void languageChanged(Locale l) {

		D_asysad doc=(D_asysad)getDocument();
		VD_asysad vd=(VD_asysad)getVisualDocument();

		if(vd==null||doc==null) return;

		super.languageChanged(l);

		vd.locale=l.getLanguage();

		this.removeAllFacets();
		reinit();


	}


	/**
	 * Rebuilds the page and then its translated controls, in that order.
	 */
	public void intermediateReinit() {

		initVisualPage();
		initVisualControlsI18n();

	}


	/**
	 * Applies the fixed barcode settings to the given component: type 13, check character, Code
	 * 128 set C, 1.1 cm bars with 0.1 cm margins, black on white.
	 */
	public void setBarcodeProperties(KBarCode barCode) {
		KBarCode code = Lbl_BarCode;
		barCode.setBarCodeType(13);
		barCode.setTitle("");
		barCode.setCheckCharacter(true);
		barCode.setCode128Set('C');
		barCode.setUPCESytem('1');
		barCode.setBarHeightCM(1.1);
		barCode.setLeftMarginCM(0.1);
		barCode.setTopMarginCM(0.1);
		barCode.setBarCodeForeground(Color.black);
		barCode.setBarCodeBackground(Color.white);
	}

	/**
	 * Looks up a translated message in the "un.asybrk" message group.
	 */
	private static String lng(String property) { return IntlObj.createMessage("un.asybrk",property);}

	/**
	 * Nulls every SCNTMP field that the Add button copies, so the staging set matches an empty
	 * form again.
	 */
	private void resetFieldsGsg(D_asysad doc) {
		doc.ds("SCNTMP").de("DAT").tryToSetContentNull();
		doc.ds("SCNTMP").de("REF").tryToSetContentNull();
		doc.ds("SCNTMP").de("instanceId").tryToSetContentNull();
		doc.ds("SCNTMP").ds("DOC").de("COD").tryToSetContentNull();
		doc.ds("SCNTMP").ds("DOC").de("NAM").tryToSetContentNull();
		doc.ds("SCNTMP").de("OWN").tryToSetContentNull();
	}
	
	/**
	 * Item counterpart of resetFieldsGsg; it also clears the staged item number.
	 */
	private void resetFieldsItm(D_asysad doc) {
		doc.ds("SCNITMTMP").de("ITM").tryToSetContentNull();
		doc.ds("SCNITMTMP").de("DAT").tryToSetContentNull();
		doc.ds("SCNITMTMP").de("REF").tryToSetContentNull();
		doc.ds("SCNITMTMP").de("instanceId").tryToSetContentNull();
		doc.ds("SCNITMTMP").ds("DOC").de("COD").tryToSetContentNull();
		doc.ds("SCNITMTMP").ds("DOC").de("NAM").tryToSetContentNull();
		doc.ds("SCNITMTMP").de("OWN").tryToSetContentNull();
	}
	
	/**
	 * Checks the staging fields in order (item number, date, reference), shows one error dialog
	 * for the first failure and returns false, or returns true when all pass. The else belongs to
	 * the inner if, so both item checks apply only when items is true.
	 */
	private boolean checkFields(D_asysad doc, DataSet tmp, boolean items) {
		String message= "";
		if(items)
		if ("".equals(tmp.de("ITM").getString(""))) {
			message = getMandatoryMessage(tmp.de("ITM"));
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message, lng("ERROR"), 0);
			 return false;
			 
		} else {
			int itmCount = doc.ds("PTY").ds("NBR").de("ITM").getInt(0);
			KNumberedSubDataSet sad_items = (KNumberedSubDataSet) doc.ds("ITM");
			// The trimmed item number is compared with the number of ITM sub-documents. For
			// example, "5" against 3 items is rejected, and the message quotes the PTY.NBR.ITM
			// count.
			Integer itemNbr = new Integer(tmp.de("ITM").getString("0").trim()).intValue();
			if (itemNbr>sad_items.countDocuments()) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Specified item number is out of range")+", "+lng("declaration has only")+" "+itmCount+" "+lng("items"), lng("ERROR"),0);
				 return false;
			}	
		}
		
		if ("".equals(tmp.de("DAT").getString(""))) {
			message = getMandatoryMessage(tmp.de("DAT"));
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message, lng("ERROR"), 0);
			 return false;
		}
		
		if ("".equals(tmp.de("REF").getString(""))) {
			message = getMandatoryMessage(tmp.de("REF"));
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message, lng("ERROR"), 0);
			 return false;
		}
		return true;
	}
	
	/**
	 * Builds the translated mandatory-field message from the field's human name, or its technical
	 * name when it has none. It returns null when the field has any content.
	 */
	protected String getMandatoryMessage(DataField df) {
		String message = null;
		if (df.getContent() == null) {
			Object name = df.getHumanName();
			if (name == null) {
				name = df.getName();
			}
			message = KR_DataMandatory.lng(name).getTranslation();
		}
		return message;
	}
	
}
