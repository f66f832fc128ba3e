/*
 * Countries page, with code and name fields above a multi-select table bound to the CTY data set.
 * Both fields are bound with lookups on UN_CTY_TAB, the code through model column 0 and the name
 * through column 3. getTable, first called from initVisualControls, creates the transparent table
 * used by createTableFacets. When the document has no started operation, or it equals New or
 * Update, a Remove popup is added that fires kernel event 1045 on the document.
 */
package un.broker.selectivitylists.client;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.AbstractOperation;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTable;
import so.swing.IconResourcer;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.client.swing.DataSetTableFacetController;
import un.broker.client.swing.SubDataSetTableFacetController;
import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;

/**
 * Countries
 *
 */
public class VP_selectivitylistsCty extends AWVisualTemplate implements  
		C_selectivitylists{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Both press and release are checked, because the popup trigger arrives on either one
	 * depending on the platform.
	 */
	private class PopupMenuActivator extends MouseAdapter {
        @Override
		public void mousePressed(final MouseEvent e) {
            checkPopup(e);
        }
        @Override
		public void mouseReleased(final MouseEvent e) {
            checkPopup(e);
        }
    }
    private void checkPopup(final MouseEvent e) {
        if (e.isPopupTrigger()) {
            // A disabled table gets no popup.
            if (loc_table.isEnabled()) {
                final MouseEvent event = e;
                // The popup is built and shown on a later pass of the event dispatch thread, after
                // the current mouse event is handled.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
					public void run() {
                        preparePopupMenu(event);
                        if (popupMenu != null) {
                            popupMenu.show(event.getComponent(),
                                    event.getX(), event.getY());
                        }
                    }
                });             
            }
        }
    }
    
    /**
     * Remove is enabled for one or more selected rows and disabled for none; for example, 2
     * selected rows enable it.
     */
    protected void preparePopupMenu(final MouseEvent event) {
    	// enable/disable popup item
    	int[] rows = loc_table.getSelectedRows();
    	if(rows!= null && rows.length == 1){
    		item_remove.setEnabled(true);
    	} else if (rows!= null && rows.length > 1){
    		item_remove.setEnabled(true);
    	} else {
    		item_remove.setEnabled(false);
    	}
    }
    
    /** 
     * popup menu for loc_table
     */
    private void createPopupMenu() {
    	popupMenu = new JPopupMenu();
        
        item_remove = new JMenuItem(lng("Remove"),
                                 IconResourcer.getIcon("img/Delete_Operation.gif"));
        item_remove.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ae) {
                // Removal itself is left to the rule bound to event 1045, which is R_Cmp_Del in
                // DC_selectivitylists.
                getDocument().fire(
                        new KernelEvent(getDocument(), 1045));
            }
        });
        popupMenu.add(item_remove);
    }
    
    transient private JPopupMenu     popupMenu;
    transient private JMenuItem      item_remove;
	transient private KTable loc_table;
	
        /**
	 * Form element
	 */
	transient private ElfField fld_loc_cod = elfFieldPool.getElfField();
	transient private ElfField fld_loc_nam = elfFieldPool.getElfField();
	
	public VP_selectivitylistsCty() {
		super("asybrk", 420, 405);
		initVisualControlsI18n();
	}

	@Override
	protected void initVisualControls() {
		addTitleStripeAndFlag(0,0,420,25,lng("Selectivity Lists - Country Codes"));		
		add(10,55,150,20,lng("Country Code"));
		add(170,55,250,20,lng("Country Description"));
		add(10,75,150,20,fld_loc_cod,lng("Country Code"));
		add(170,75,250,20,fld_loc_nam,lng("Country Description"));
		getTable();
	}
	
	public void initFacets() {	
	    D_selectivitylists doc = (D_selectivitylists)getDocument();
		// The code field uses column 0 of the UN_CTY_TAB model with the format CTY_CODNAM.
		addFacetHistorize(fld_loc_cod,ds("TMP").ds("CTY")
				.de("COD"),DHMMapManager.getModel(doc, "UN_CTY_TAB", 0), "CTY_CODNAM");
		// The name field uses column 3 of the same model with the format CTY_NAM.
		addFacetHistorize(fld_loc_nam,ds("TMP").ds("CTY")
				.de("NAM"),DHMMapManager.getModel(doc, "UN_CTY_TAB", 3), "CTY_NAM");
		
		String[] columnNames = new String[2];
        columnNames[0] = lng("Country code");
        columnNames[1] = lng("Country name");
        String[] dataNames = new String[2];
        dataNames[0] = "COD";
        dataNames[1] = "NAM";
         createTableFacets(getTable(),columnNames,dataNames, "CTY", null);
    }
	
	private void createTableFacets(KTable table, String[] columnNames,
			String[] dataNames, String dataSetName, VisualFacet[] visualFacet) {
		// Rows come from a field named TMP that wraps the document's CTY data set; COD and NAM
		// fill the code and name columns in that order.
		final DataField d =
				new DataField("TMP", getDocument().ds(dataSetName));
	        DataSetTableFacetController controller =
	                new SubDataSetTableFacetController(
	                columnNames, dataNames, visualFacet,
	                false, false) {
	            // nothing more to do!
	        };
			addVisualFacet(
	                new VisualFacetJTable(d, table, controller, true));
			
		    // popup menu for table that contains country codes
		    AbstractOperation started_operation = ((D_selectivitylists)getDocument()).getStartedOperation();
		    // For any other started operation no popup is added, and entries cannot be removed
		    // from the table.
		    if (started_operation == null ||
		    		started_operation.equals("New") || 
		    		started_operation.equals("Update")){
		    	createPopupMenu();
		    	PopupMenuActivator p = new PopupMenuActivator();
		        loc_table.addMouseListener(p);
		    }
	}

	public KTable getTable() {
        // Created only on the first call, then placed in a scroll pane at 10,105 with a size of
        // 400 by 300; the same table is returned afterwards.
        if (loc_table == null) {
    			loc_table = new KTable(getDefaultJLabelFont(), 20, true);
            loc_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // A fully transparent white background, together with setOpaque(false), lets the panel
            // behind show through the table.
            loc_table.setBackground(new Color(0xFF, 0xFF, 0xFF, 0x00) );
    			loc_table.setOpaque(false);
            JScrollPane sp = new JScrollPane(loc_table);
            add(10,105,400,300, sp);
        }
        return loc_table;
	}

	@Override
	public void initRules() {
	
		// The name field is disabled; the user edits only the code.
		fld_loc_nam.setEnabled(false);
	}

    private static String lng(String ppty) {
        return IntlObj.createMessage("un.asybrk", ppty);
    }
  }
