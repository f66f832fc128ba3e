/*
 * Shows a declaration's previous documents ("intrants") as three groups: entry fields for the
 * previous declaration, read-mostly fields for the current declaration, and a table of the intrant
 * lines already recorded. initFacets binds every field to a TEM data element and then binds the
 * table to the document's INT sub-dataset. The table and its popup menu are created lazily by
 * getTable, which initVisualControls calls, so the table exists before initMainTableFacets uses
 * it. Users act through two document events: the New button fires code 2048 with the document as
 * source, and the Delete menu item fires code 2050 with the selected line's first nine values.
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
import javax.swing.JTable;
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
   Visual panel for the previous documents (intrants) of the SAD.
*/
	
public class VP_Int extends AWVisualTemplate implements ActionListener {

   boolean state = false;
       
   /**
    * The single popup entry; actionPerformed compares the event source to this object to recognise
    * a delete request.
    */
   private MenuItem item;
   private PopupMenu popupMenu;
   
   /**
    * One listener instance is shared by the table and its scroll pane, so a right-click on either
    * opens the same menu.
    */
   private MouseAdapter popupMenuListener;
	
   private transient KButton	Btn_add	= null;
   /**
    * Both the table and the scroll pane are set once by getTable and reused afterwards.
    */
   private	KTable			table;
   private JScrollPane sp;
   /**
    * Widths and alignments are matched to table columns by position, so each array must keep
    * exactly 17 entries in the column order of initMainTableFacets; for example, index 11 gives
    * "Ref. value" a width of 140.
    */
   private final int[] table_columns = {60,40,30,60,40,70,30,30,80,100,60,140,30,90,110,100,100 };
   private final int[] table_align = { 0,4, 0, 4, 4, 0, 0, 0, 4, 4, 4, 4, 4,4,4,4,4};
	   
   /**
    * These fields hold the current declaration's packages, mass and supplementary quantity (NBR,
    * NET, QTY) together with the previous declaration's identification fields.
    */
   private transient ElfField fld_PckNbr = elfFieldPool.getKTextField();
   private transient ElfField fld_CtyOrigin = elfFieldPool.getKTextField();
   private transient ElfField fld_CommCodeNb1 = elfFieldPool.getKPopupBox();
   private transient ElfField fld_CommCodeNb2 = elfFieldPool.getKTextField();
   private transient ElfField fld_NetWeight = elfFieldPool.getKTextField();
   private transient ElfField fld_CuoCode = elfFieldPool.getKTextField();
   private transient ElfField fld_RegSer  = elfFieldPool.getKTextField();
   private transient ElfField fld_RegNbr  = elfFieldPool.getKTextField();
   private transient ElfField fld_RegDate = elfFieldPool.getKTextField();
   private transient ElfField fld_SupQty = elfFieldPool.getKTextField();
   
   /**
    * The "Courant" fields sit in the current-declaration row; fld_NumArtPrec sits in the
    * previous-declaration row.
    */
   private transient ElfField fld_NumArtPrec = elfFieldPool.getKTextField();
   private transient ElfField fld_NumArtCourant = elfFieldPool.getKTextField();
   private transient ElfField fld_CtyOriginCourant = elfFieldPool.getKTextField();
   private transient ElfField fld_CommCodeNb1Courant = elfFieldPool.getKPopupBox();
   private transient ElfField fld_CommCodeNb2Courant = elfFieldPool.getKTextField();
   
   /**
    * The initial-quantity row of the previous declaration, bound to NBRI, NETI and QTYI.
    */
   private transient ElfField fld_PckNbr_Ini = elfFieldPool.getKTextField();
   private transient ElfField fld_NetWeight_Ini = elfFieldPool.getKTextField();
   private transient ElfField fld_SupQty_Ini = elfFieldPool.getKTextField();
   
   /**
    * fld_ValUnit shows the previous document's reference value (VLU) and fld_ValCur the current
    * one (VLC); initRules disables both.
    */
   private transient ElfField fld_ValUnit = elfFieldPool.getKTextField();
   private transient ElfField fld_ValCur = elfFieldPool.getKTextField();
   
   /**
    * The remaining-quantity row, bound to NBRR, NETR and QTYR.
    */
   private transient ElfField fld_PckNbr_Res = elfFieldPool.getKTextField();
   private transient ElfField fld_NetWeight_Res = elfFieldPool.getKTextField();
   private transient ElfField fld_SupQty_Res = elfFieldPool.getKTextField();
   
   /**
    * Only some of these labels get setLabelProp styling; codeSH and org keep the default label
    * look.
    */
   JLabel codeSH;
   JLabel org;
   JLabel valCaf;
   JLabel colis;
   JLabel poids;
   JLabel us;
   JLabel declCourante;
   JLabel artC;
   
   public VP_Int() {
     super("asybrk.SAD", 1200, 900);
     initVisualControlsI18n();
   }
   /**
    * Places everything at absolute coordinates inside a 1200-wide form. currentObj is a vertical
    * offset that is reset for each block, and currentX shifts the quantity columns right, so
    * "Packages" lands at x = 640 + 55 = 695.
    */
   public void initVisualControls() {	
      addTitleStripeAndFlag( 0, 0, 1200, 25, lng("SAD") + " - " + lng("Previous documents") );
	   
      addTitledBorder(10,45,1180,150,"");
      add( 20, 60, 1000, 18, lng("Previous declaration"));
      
      int currentObj = 5;
      add( 20,80+currentObj,250, 18,lng("Office"));
      add( 100,80+currentObj,250, 18,lng("Year"));
      add( 170,80+currentObj,250, 18,lng("Reg. Nb."));
      
      add( 305,80+currentObj,50, 18,lng("Itm. Nb."));
      add( 360,80+currentObj,150, 18,lng("SH Code"));
      add( 510,80+currentObj,104, 18,lng("Origin"));
      int currentX = 55;
      add( 575,80+currentObj,104, 18,lng("Initial Qty :"));
      add( 640+currentX,80+currentObj,58, 18,lng("Packages"));
      add( 710+currentX,80+currentObj,129, 18,lng("Net mass"));
      add( 830+currentX,80+currentObj,150, 18,lng("Sup. Unit"));
      add( 950+currentX,80+currentObj,150, 18,lng("Reference CIF value"));
      
      // With 15, the "Remaining Qty" label sits at y = 125 + 15 = 140, the previous-declaration
      // fields at 103 + 15 = 118, and the remaining fields at 153 + 15 = 168.
      currentObj = 15;
      
      add( 575,125+currentObj,104, 18,lng("Remaining Qty :"));
      
      add( 640+currentX,125+currentObj,58, 18,lng("Packages"));
      add( 710+currentX,125+currentObj,129, 18,lng("Net mass"));
      add( 830+currentX,125+currentObj,150, 18,lng("Sup. Unit"));
      
      
      add( 20,103+currentObj,70, 18, fld_CuoCode,lng("Customs clearance office - code"));
      add( 100,103+currentObj,65, 18,fld_RegDate,lng("Registration Year"));
      add( 170,103+currentObj,15, 18,fld_RegSer,lng("Registration serial"));
      add( 190,103+currentObj,90, 18,fld_RegNbr,lng("Registration number"));
      
      add( 305,103+currentObj,30, 18, fld_NumArtPrec,lng("Item number"));
      add( 360,103+currentObj, 90, 18, fld_CommCodeNb1,lng("Harmonized system commodity code"));
      
      add( 465,103+currentObj,30, 18, fld_CommCodeNb2,lng("Commodity code (national precision # 2"));
      add( 510,103+currentObj,30, 18, fld_CtyOrigin,lng("Cty. orig. Code"));
      add( 640+currentX,103+currentObj,48, 18, fld_PckNbr_Ini, lng("Number of packages"));
      add( 710+currentX,103+currentObj,100, 18, fld_NetWeight_Ini,lng("Net mass"));
      add( 830+currentX,103+currentObj,100, 18, fld_SupQty_Ini,lng("Sup. Unit"));
      add( 950+currentX,103+currentObj,150, 18, fld_ValUnit,lng("Reference CIF value"));
      
      add( 640+currentX,153+currentObj,48, 18, fld_PckNbr_Res, lng("Number of packages"));
      add( 710+currentX,153+currentObj,100, 18, fld_NetWeight_Res,lng("Net mass"));
      add( 830+currentX,153+currentObj,100, 18, fld_SupQty_Res,lng("Sup. Unit"));
      
      
      // With 35, the current-declaration title lands at y = 231, its header labels at 258, its
      // fields at 296 and the New button at 335.
      currentObj = 35;
      addTitledBorder(10,210,1180,450,"");
   
      
      
      declCourante = new JLabel(lng("Current declaration"));
      
      colis= new JLabel(lng("Packages"));
      poids= new JLabel(lng("Net mass"));
      us= new JLabel(lng("Sup. Unit"));
      valCaf= new JLabel(lng("Reference CIF value"));
   
      codeSH= new JLabel(lng("SH Code"));
      org= new JLabel(lng("Origin"));
      artC= new JLabel(lng("Itm. Nb."));
   
   
   
      setLabelProp(colis);
      setLabelProp(poids);
      setLabelProp(us);
      setLabelProp(valCaf);
   
      setLabelProp(declCourante);
   
      setLabelProp(artC);
   
   
   
   
      add( 20,196+currentObj,300, 18,declCourante);
   
   
   
   
      add( 305,223+currentObj,50, 18,artC);
      add( 360,223+currentObj,150, 18,codeSH);
      add( 510,223+currentObj,104, 18,org);
      add( 640+currentX,223+currentObj,58, 18,colis);
      add( 710+currentX,223+currentObj,129, 18,poids);
      add( 830+currentX,223+currentObj,150, 18,us);
      add( 950+currentX,223+currentObj,150, 18,valCaf);
   
   
   
   
   
   
   
      add( 305,261+currentObj,30, 18, fld_NumArtCourant,lng("Item Number"));
      add( 360,261+currentObj,90, 18, fld_CommCodeNb1Courant,lng("Harmonized system commodity code"));
   
      add( 465,261+currentObj,30, 18, fld_CommCodeNb2Courant,lng("Commodity code (national precision # 2"));
      add( 510,261+currentObj,30, 18, fld_CtyOriginCourant,lng("Cty. orig. Code"));
      add( 640+currentX,261+currentObj,48, 18, fld_PckNbr, lng("Number of packages"));
      add( 710+currentX,261+currentObj,100, 18, fld_NetWeight,lng("Net mass"));
      add( 830+currentX,261+currentObj,100, 18, fld_SupQty,lng("Sup. Unit"));
      add( 950+currentX,261+currentObj,150, 18, fld_ValCur,lng("Value"));	
   
      // Creates the table, its scroll pane and its popup menu now, so initMainTableFacets later
      // finds a non-null table.
      getTable();
   
      // The anonymous KButton subclass handles its own click. It only fires event 2048 on the
      // document, and whatever follows is up to the document's listeners.
      add( Btn_add	= new KButton( "New", lng("Add intrant")) {
			   public void actionPerformed(ActionEvent e) {				
               D_asysad	doc	= (D_asysad)(D_asysad)	getDocument();
               doc.fire(new KernelEvent(doc, 2048));
					
            }
         });
   
      Btn_add.setLocation(20,300+currentObj);
   
   
   }
   
   /**
    * Builds the table only on the first call and returns the same instance afterwards. This also
    * keeps popupMenuCreation from attaching a second mouse listener. The scroll pane is fixed at x
    * 20, y 400, 1160 by 305 pixels.
    */
   public JTable getTable() {
		
      if (table == null) {
         table = new KTable(getDefaultJLabelFont(), 20, true);
         table.setRowHeight(15);
         table.setBackground(Color.WHITE);
         table.setFocusable(true);
         table.setEnabled(true);
         sp = new JScrollPane(table);
         sp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.LIGHT_GRAY,Color.LIGHT_GRAY, Color.LIGHT_GRAY,Color.LIGHT_GRAY));
			
         add(sp);
			
         sp.setBackground(Color.WHITE);
         sp.setBounds(20,400,1160,305);
         popupMenuCreation();
      }
      return table;
   }  
  
   /**
    * Creates a one-item AWT popup menu. The panel itself is registered as the item's
    * ActionListener, so selecting the item lands in actionPerformed.
    */
   public void popupMenuCreation(){
      popupMenu = new PopupMenu(lng("Intrant"));
      item = new MenuItem(lng("Delete intrant"));
      popupMenu.add(item);
      item.addActionListener(this);
      popupMenuListener = new MouseAdapter(){
							
            public void	mousePressed(MouseEvent e){
							
					
               // isPopupTrigger fires on press on some platforms and on release on others. Testing
               // for the right button as well makes the menu open on press everywhere.
               if((e.getSource().equals(sp) || e.getSource().equals(table)) &&
                  (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))) {
                  viewPopup(e);
                 
               }
   
            }
         };
      table.addMouseListener(popupMenuListener);
      sp.addMouseListener(popupMenuListener);
   }
	
   /**
    * An AWT PopupMenu must have a parent component before show. Adding it to the table on every
    * call is allowed, because AWT moves the menu from any previous parent. The coordinates are the
    * event's own x and y.
    */
   public void viewPopup(MouseEvent e){
					
				
      table.add(popupMenu);
      popupMenu.show(table, e.getX(), e.getY());
					
   } 
	
   /**
    * Deletes nothing unless a row is selected; getSelectedRow returns -1 when none is. The confirm
    * dialog must also return 0, after which the line's identifying values are sent to the document
    * as event 2050.
    */
   public void actionPerformed(ActionEvent e) {
      Object	source	=	e.getSource();
      if (source.equals(item)) {
         int row = table.getSelectedRow();
         if (row !=	-1)	{
            int choix =	KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),	lng("Would you like to delete this intrant?"),
               lng("Warning!"), 2, 3);
            if (choix == 0) {
					
               D_asysad doc	= (D_asysad)(D_asysad)getDocument();
               // The first 9 columns identify the intrant line to delete
               Object[] lineRef = new Object[9];
               // Columns 0 to 8 are Office, Year, Ser., Reg. Nb., Prv Itm, SH Code, Prec, Orig.
               // and Packages. The array of their values becomes the event source instead of the
               // document.
               TableModel myT = table.getModel();
               for(int i=0;i<9;i++)
                  lineRef[i] = myT.getValueAt(row, i);
					
               doc.fire(new KernelEvent(lineRef,2050));						
            }	
         }
      }
		
   }
	
   /**
    * Binds each entry field to a TEM data element with a format name. The Historize variant also
    * ties the field to a lookup model built from the named table, column 0, with the given
    * code/name key. The table binding comes last.
    */
   public void initFacets() {
      D_asysad sad = (D_asysad)getDocument();
		
      // Office and both origin fields are backed by the UN_CUO_TAB and UN_CTY_TAB lookups; the
      // other fields are free text or numbers checked by the format string.
      addFacetHistorize(fld_CuoCode,ds("TEM").de("COD"),sad.htModel("UN_CUO_TAB", 0),"CUO_CODNAM");
      addFacetText(fld_RegDate,ds("TEM").de("DAT"), "N4");
      addFacetText(fld_RegSer,ds("TEM").de("SER"),"UN1");
      addFacetText(fld_RegNbr,ds("TEM").de("RNB"),"X11");
		
      addFacetText(fld_NumArtPrec,ds("TEM").de("ART"),"N3");
      addFacetText(fld_NumArtCourant,ds("TEM").de("ARC"),"N2");
      addFacetText(fld_CommCodeNb1,ds("TEM").de("NB1"),"ComCod");
      addFacetText(fld_CommCodeNb2,ds("TEM").de("NB2"),"N3");
      addFacetHistorize(fld_CtyOrigin,ds("TEM").de("CTY"),sad.htModel("UN_CTY_TAB", 0),"CTY_CODNAM");
      addFacetNumeric(fld_PckNbr,ds("TEM").de("NBR"),"Pack_Nbr");
      addFacetNumeric(fld_NetWeight,ds("TEM").de("NET"),"NETMASS");
      addFacetNumeric(fld_SupQty,ds("TEM").de("QTY"),"SUP");
		
      addFacetText(fld_CommCodeNb1Courant,ds("TEM").de("N1C"),"ComCod");
      addFacetText(fld_CommCodeNb2Courant,ds("TEM").de("N2C"),"N3");
      addFacetHistorize(fld_CtyOriginCourant,ds("TEM").de("CTC"),sad.htModel("UN_CTY_TAB", 0),"CTY_CODNAM");
      addFacetNumeric(fld_PckNbr_Res,ds("TEM").de("NBRR"),"Pack_Nbr");
      addFacetNumeric(fld_NetWeight_Res,ds("TEM").de("NETR"),"NETMASS");
      addFacetNumeric(fld_SupQty_Res,ds("TEM").de("QTYR"),"SUP");
		
      addFacetNumeric(fld_PckNbr_Ini,ds("TEM").de("NBRI"),"Pack_Nbr");
      addFacetNumeric(fld_NetWeight_Ini,ds("TEM").de("NETI"),"NETMASS");
      addFacetNumeric(fld_SupQty_Ini,ds("TEM").de("QTYI"),"SUP");
		
      addFacetNumeric(fld_ValUnit, ds("TEM").de("VLU"),"NMU");
      addFacetNumeric(fld_ValCur, ds("TEM").de("VLC"),"NMU");
		
      initMainTableFacets();
		
		
   }
	
   /**
    * columnNames, dataNames and visualFacet are read in parallel, so entry i of each describes
    * table column i; all three must stay 17 long and in the same order. Every cell editor facet is
    * owned by the INT sub-dataset.
    */
   public void initMainTableFacets() {
      D_asysad	doc = (D_asysad)getDocument();
      SubDataSet int_ = (SubDataSet)doc.ds("INT");
     
      DataField d = new DataField("INT", ds("INT"));
		
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      String[] columnNames = { lng("Office"), lng("Year"), lng("Ser."),
         lng("Reg. Nb."), lng("Prv Itm"), lng("SH Code"),
         lng("Prec"), lng("Orig."), lng("Packages"),
         lng("Weight"), lng("S.U."), lng("Ref. value"), lng("Itm"),lng("Qty written-off"),lng("Weight written-off"),
         lng("S.U. written-off"),lng("Ref. value")};
      Object[] dataNames = { "IDE.CUO.COD",
				"IDE.REG.DAT",
				"IDE.REG.SER",
				"IDE.REG.NBR",
				"TAR.HSC.ART",
				"TAR.HSC.NB1",
				"TAR.HSC.NB2",
				"GDS.ORG.CTY",
				"PCP.NBR",
				"VIP.WGT.NET",
				"SPP.QTY",
				"VAL.PRC",
				"ARC",
				"PCK.NBR",
				"VIT.WGT.NET",
				"SUP.QTY",
				"VAL.CUR"
         };
      VisualFacet[] visualFacet = { 
         new VisualFacetJTextField(int_, new JTextField()),
         new VisualFacetJInteger(int_, new JTextField()),
         new VisualFacetJTextField(int_, new JTextField()),
         new VisualFacetJInteger(int_, new JTextField()),
         
         new VisualFacetJInteger(int_, new JTextField()),
			
         new VisualFacetJTextField(int_, new JTextField()),
         new VisualFacetJTextField(int_, new JTextField()),
         new VisualFacetJTextField(int_, new JTextField()),
         new VisualFacetJInteger(int_, new JTextField())	,
         new VisualFacetJDouble(int_, new JTextField()),
         new VisualFacetJDouble(int_, new JTextField()),
         new VisualFacetJDouble(int_, new JTextField()),			
         new VisualFacetJInteger(int_, new JTextField()),
         new VisualFacetJInteger(int_, new JTextField()),
         new VisualFacetJDouble(int_, new JTextField()),
         new VisualFacetJDouble(int_, new JTextField()),
         new VisualFacetJDouble(int_, new JTextField())	
      };
		
      // Keys are 0-based column indexes into the arrays above. Columns 8 to 11 show the previous
      // document's packages, weight, S.U. and reference value, and 13 to 16 show the written-off
      // amounts. Column 12 (Itm) gets no format.
      HashMap<Integer, String>	columnFormats = new HashMap<Integer, String>();
      // Column number => Format
      columnFormats.put(16, "NMU");
      columnFormats.put(15, "SUP");
      columnFormats.put(14, "NETMASS");
      columnFormats.put(13, "Pack_Nbr");
      columnFormats.put(11, "NMU");
      columnFormats.put(10, "SUP");
      columnFormats.put(9, "NETMASS");
      columnFormats.put(8, "Pack_Nbr");
   
		
      addVisualFacet(new VisualFacetJTableSDSImpl(d, table,
         columnNames, dataNames, visualFacet, false, false, columnFormats));
      // Applies table_columns and table_align to the columns that the facet has just installed.
      table.customizeTable(table_columns, table_align);
   
   
   
   }
	
   /**
    * Makes the current-declaration values read-only. The supplementary quantity is disabled on its
    * TEM "QTY" data element rather than on fld_SupQty, which initFacets binds to that element.
    */
   public void initRules() {
      fld_ValUnit.setEnabled(false);
      fld_PckNbr.setEnabled(false);
      fld_NetWeight.setEnabled(false);
      getDocument().ds("TEM").de("QTY").setEnabled(false);
      fld_CtyOriginCourant.setEnabled(false);
      fld_CommCodeNb1Courant.setEnabled(false);
      fld_CommCodeNb2Courant.setEnabled(false);
      fld_ValCur.setEnabled(false);
   }
   
   /**
    * Gives the header labels a bold 11-point Arial font in dark green. The label stays non-opaque,
    * so Swing does not paint the black background.
    */
   public void setLabelProp(JLabel label){
		
      label.setFont(new Font("Arial", Font.BOLD, 11));
      label.setForeground(new Color(0, 91, 57));
      label.setBackground(Color.black);
      label.setOpaque(false);
   
   }
   /**
    * Looks up the text for a key in the "un.asybrk" message resource through IntlObj. Every label
    * and column title in this panel goes through here.
    */
   static public String lng(String property) {
      return IntlObj.createMessage("un.asybrk", property);
   } 	
}
