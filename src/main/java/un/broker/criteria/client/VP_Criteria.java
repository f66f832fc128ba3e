/*
 * Detailed criteria page with a customs-office header, import and export check boxes, a six-column
 * table of the document's CRI records, and a memo for the selected criterion. initVisualControls
 * builds the table and title. initFacets colours the title by operation name, binds the table and
 * fields, and selects the first row. A left click on a row, or the popup item, runs
 * changeSelection. It finds the CRI record whose COD and LVL match that row and copies its IMP,
 * EXP, COD and TXT into the document's top-level fields.
 */
package un.broker.criteria.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableModel;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTableSDS;
import so.kernel.core.client.facets.VisualFacetJTextField;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.criteria.C_Criteria;
import un.broker.criteria.DS_Itm;
import un.broker.criteria.D_Criteria;

public class VP_Criteria extends AWVisualTemplate implements C_Criteria,	ActionListener {

	/**
	 * Fields come from elfFieldPool when the page is built. initVisualControls places each one and
	 * initFacets binds it to a data element.
	 */
	private	transient ElfField	Fld_CuoCod	= elfFieldPool.getElfField();
	private	transient ElfField	Fld_CuoNam	= elfFieldPool.getElfField();
	private	transient ElfField	Fld_ImpFlg	= elfFieldPool.getElfField();
	private	transient ElfField	Fld_ExpFlg	= elfFieldPool.getElfField();
	private	transient ElfField	Fld_CriCod	= elfFieldPool.getElfField();
	private	transient ElfField	Ftx_Doc		= elfFieldPool.getElfField();
	
	/**
	 * Created in initVisualControls; the colour methods dereference it, so they must run after
	 * that method.
	 */
	JLabel title;

	private KTable tableItemList;
	private	JScrollPane	spItemList;
	private MenuItem item;
	private PopupMenu popupMenu;

	/**
	 * One entry per table column, in the order of the column names in initItemTableFacets;
	 * customizeTable receives it together with table_columns.
	 */
	private int [] table_align = {
        0,
        0,
        0,
        0,
        0,
        0,
    };
	
	/**
	 * Widths for the same six columns, adding up to 250+100+120+120+170+150 = 910.
	 */
	private int [] table_columns = {
        250,
        100,
        120,
        120,
        170,
        150,
    };
	
	/**
	 * Left-click handler shared by the scroll pane and the table. It enables the popup item only
	 * when a table row is hit, then selects that row and loads its criterion.
	 */
	private class PopupMenuActivator extends MouseAdapter {

        public void mouseClicked(MouseEvent e) {

            int row = -1;

            if( e.getButton() == 1) {

                // A click on the pane outside the table has another source, so the item is
                // disabled and the selection is left alone.
                if( !(e.getSource() instanceof KTable)) {
                    item.setEnabled( false);
                    return;
                }

                // -1 means no row lies under the point, for example a click below the last row of
                // a short table.
                row = tableItemList.rowAtPoint( e.getPoint());

                if( row != -1) {
                    item.setEnabled( true);
                    tableItemList.setRowSelectionInterval( row,row);
                    changeSelection();
                    } else {
                    item.setEnabled( false);
                }

                return;

            }
        }

    }
	
	public VP_Criteria() {
		super( "asybrk.SAD", 718, 700);
		
		initVisualControlsI18n();
		
		
		
	}
	
	/**
	 * Fallback for operation names not matched in initFacets; unlike the coloured variants it does
	 * not add the title label.
	 */
	public void initTitleColor(){
		setDefaultKTitleStripeColor(new Color( 204, 204, 204, 255),new Color(  0,  0, 51, 255), true );
	}
	
	/**
	 * setOpaque is needed for a JLabel to paint its background. The yellow, blue and green methods
	 * differ only in colour.
	 */
	public void initTitleColorRed(){
	
		title.setBackground(Color.RED);
		title.setOpaque(true);
		title.setFont(new Font("Arial",Font.BOLD,15));
		add(title);
	}
	
	public void initTitleColorYellow(){
	
		title.setBackground(Color.YELLOW);
		title.setOpaque(true);
		title.setFont(new Font("Arial",Font.BOLD,15));
		add(title);

	}
	
	public void initTitleColorBlue(){
		
		title.setBackground(Color.BLUE);
		title.setOpaque(true);
		title.setFont(new Font("Arial",Font.BOLD,15));
		add(title);
		
	}
	
	public void initTitleColorGreen(){
		title.setBackground(Color.GREEN);
		title.setOpaque(true);
		title.setFont(new Font("Arial",Font.BOLD,15));
		add(title);
	}
	
	public void initVisualControls(){
		
		// Must come first, because initFacets later binds data to this same table instance.
		getTableListItem();
		
		title = new JLabel("      " + lng( "Selection Criteria"));
		title.setBounds(0,60,720,24);
		
		add(	20,	50, 120,  20,	lng( "Customs office"));
		add(	370, 50,  75,  20,	lng( "Export"));
		add(	370, 80, 100,  20,	lng( "Import"));
		add(	20,	320, 215,  20,	lng( "Documentation for selected criteria"));
		
		add(	160,50,  70,  20,	Fld_CuoCod,	lng( "Customs office code"));
		add(	160,80, 150,  20,	Fld_CuoNam,	lng( "Customs office name"));
		
		add(	460,50,  18,  18,	Fld_ExpFlg,	lng( "Export flag"));
		add(	460,80,  18,  18,	Fld_ImpFlg,	lng( "Import flag"));
	
		add( 250,320, 200,  20, Fld_CriCod, lng( "Selected criteria"));
		
		add( 20,  350, 690, 200, Ftx_Doc, lng( "Documentation for selected criteria"));
		
	}
	
	public void initFacets() {
	
		D_Criteria d_cri = ( D_Criteria) getDocument();
		// Only these four exact operation names choose a colour; any other name, including a
		// renamed operation, gets the default stripe.
		String oprtn = d_cri.getStartedOperation().getName();
		
		if (oprtn.equals("View criteria (red)")){
			this.initTitleColorRed();
		}else if (oprtn.equals("View criteria (blue)")){
			this.initTitleColorBlue();
		}else if (oprtn.equals("View criteria (yellow)")){
			this.initTitleColorYellow();
		}else if (oprtn.equals("View criteria (green)")){
			this.initTitleColorGreen();
		}else{
			this.initTitleColor();
		}
		
		// initItemTableFacets also selects row 0 and runs changeSelection, which fills COD and TXT
		// before the fields below are bound.
		this.initItemTableFacets();
		
		KNumberedSubDataSet cri_sds = (KNumberedSubDataSet)d_cri.ds("CRI");
		// The customs office is read only from the first CRI record, since records are numbered
		// from 1. Flags, code and text come from the document's own fields, which changeSelection
		// fills.
		DS_Itm	cri_1 = ( DS_Itm) cri_sds.at(1);
		
		addFacetText(	Fld_CuoCod, cri_1.ds( "CUO").de( "COD"), "UN5");
		addFacetText(	Fld_CuoNam, cri_1.ds( "CUO").de( "NAM"), "UX5");
		addFacetCheckBox(	Fld_ImpFlg, d_cri.de( "IMP"));
		addFacetCheckBox(	Fld_ExpFlg, d_cri.de( "EXP"));		
		addFacetText( 	Fld_CriCod, d_cri.de( "COD"), "UN17");
		addFacetMemo( Ftx_Doc, d_cri.de( "TXT"), "X4000");
	}
	
	/**
	 * COD and TXT are copied only when there is exactly one criterion; with zero or several
	 * records the table selection decides.
	 */
	public void initRules(){
		D_Criteria doc = ( D_Criteria) (D_Criteria)getDocument();
		
		KNumberedSubDataSet cri_sds = (KNumberedSubDataSet)doc.ds("CRI");
		
		if ( cri_sds.countDocuments() == 1	){
		
			DS_Itm	cri_1	= ( DS_Itm) cri_sds.at(1);
			
			doc.de( "COD").tryToSetContent( cri_1.de( "COD").getContent());
			doc.de( "TXT").tryToSetContent( cri_1.de( "TXT").getContent());
		
		}
	}
	
	/**
	 * Creates the table lazily, once. Later calls return the same instance, so the scroll pane,
	 * listeners and popup menu are not added twice.
	 */
	public KTable getTableListItem() {
        if (tableItemList == null) {
            tableItemList = new KTable(getDefaultJLabelFont(), 20, true);
            tableItemList.setRowHeight(17);
            tableItemList.setBackground(Color.WHITE);
            tableItemList.setFocusable(true);
            tableItemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            tableItemList.setSelectionBackground(new Color (128, 128, 255));
            spItemList = new JScrollPane(tableItemList);
            spItemList.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.LIGHT_GRAY, Color.LIGHT_GRAY, Color.LIGHT_GRAY, Color.LIGHT_GRAY));
            add(spItemList);
            spItemList.setBackground(Color.WHITE);
            spItemList.setBounds(20, 200, 700, 170);
            popupMenuCreation();
        }
        return tableItemList;
    }
	
	
	/**
	 * The same activator instance listens on both the pane and the table; the single menu item
	 * reaches changeSelection through actionPerformed.
	 */
	public void popupMenuCreation() {
        popupMenu = new PopupMenu("Criteria");

        item = new MenuItem("View Criteria Details");

        popupMenu.add(item);
        item.addActionListener(this);
        
        PopupMenuActivator p = new PopupMenuActivator();

        spItemList.addMouseListener(p);
        tableItemList.addMouseListener(p);

    }
	
	public void viewPopup(MouseEvent e) {

        // AWT's PopupMenu.show needs the menu to be added to the component it is shown on, so it
        // is added to the table first.
        tableItemList.add(popupMenu);
        popupMenu.show(tableItemList, e.getX(), e.getY());

    }

    public void actionPerformed(ActionEvent e) {

        Object source = e.getSource();

        if (source.equals(item)) {
            changeSelection();
        }

    }
	

	/**
	 * Does nothing while no row is selected (-1).
	 */
	private void changeSelection(){
		int row = tableItemList.getSelectedRow();
		
        if (row != -1) {
        	D_Criteria doc = ( D_Criteria) (D_Criteria)getDocument();
            
            // Six slots match the six bound columns; only cell 0 (code) and cell 1 (level) take
            // part in matching.
            Object[] lineRef = new Object[6]; //the number of columns...
            TableModel myT = this.tableItemList.getModel();
            
            for (int i = 0; i < lineRef.length; i++) {
                lineRef[i] = myT.getValueAt(row, i);
            }
            
            // Cleared first so that when no record matches, no old text stays shown; IMP and EXP
            // then keep their earlier values.
            doc.de( "COD").tryToSetContent( "");
            doc.de( "TXT").tryToSetContent( "");
            
            KNumberedSubDataSet cri_sds = (KNumberedSubDataSet)doc.ds("CRI");
            
            for ( int j=1; j<= cri_sds.countDocuments(); j++){
            	DataSet to_be_updated = cri_sds.getDocument(j);
            	// The key is code followed by level with no separator. For example, cells "C01 "
            	// and "3" give "C013", which equals a record with COD C01 and LVL 3. Records run
            	// from 1 to countDocuments.
            	String row_key = lineRef[0].toString().trim() + "" + lineRef[1].toString().trim();
            	String to_be_updated_key = to_be_updated.de( "COD").getString( "") + "" + to_be_updated.de( "LVL").getString( "");
            	// The row side is trimmed per cell, the record side only at the ends of the joined
            	// key; break makes the first match win.
            	if ( row_key.equals( to_be_updated_key.trim() )	){
            		doc.de( "IMP").tryToSetContent( to_be_updated.de( "IMP").getContent());
            		doc.de( "IMP").changeOriginalContent();
            		doc.de( "EXP").tryToSetContent( to_be_updated.de( "EXP").getContent());
					doc.de( "EXP").changeOriginalContent();
            		doc.de( "COD").tryToSetContent( to_be_updated.de( "COD").getContent());
					doc.de( "COD").changeOriginalContent();
            		doc.de( "TXT").tryToSetContent( to_be_updated.de( "TXT").getContent());
					doc.de( "TXT").changeOriginalContent();
            		break;
            	}
            }
               
        }
		
		
				
	}
	
	/**
	 * The CRI records are bound to the table. columnNames, dataNames and visualFacet pair up by
	 * index, so they must keep the same length and order as table_columns and table_align.
	 */
	public void initItemTableFacets(){
				
		D_Criteria doc = ( D_Criteria) getDocument();
		SubDataSet itm_ = ( SubDataSet) doc.ds("CRI");
        DataField d = new DataField("CRI", ds("CRI"));
        tableItemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        String[] columnNames = {
        	lng( "Criteria Code"), //0
            lng( "Level"), //1
            lng( "Valid from"), //2
            lng( "Valid to"), //3
            lng( "Random selection"), //4
            lng( "Hit on items ") //5
        };
        Object[] dataNames = {
            "COD", //0
            "LVL", //1
            "BEG.DAT", //2
            "END.DAT", //3
            "RDM", //4
            "ITM" //5
        };
        VisualFacet[] visualFacet = {
            new VisualFacetJTextField(itm_, new JTextField()), //0
            new VisualFacetJTextField(itm_, new JTextField()), //1
            new VisualFacetJTextField(itm_, new JTextField()), //2
            new VisualFacetJTextField(itm_, new JTextField()), //3
            new VisualFacetJTextField(itm_, new JTextField()), //4
            new VisualFacetJTextField(itm_, new JTextField()) //5
        };
        addVisualFacet(new VisualFacetJTableSDS(d, tableItemList, columnNames, dataNames, visualFacet, false, false));

		
		tableItemList.customizeTable( table_columns, table_align);
        // Loads the first row so a criterion shows when the page opens; this assumes the table has
        // at least one row.
        tableItemList.setRowSelectionInterval(0, 0);
        changeSelection();
	}
	
	 private static String lng(final String property) {
	        return IntlObj.createMessage("un.asybrk",property);
	 }
}
