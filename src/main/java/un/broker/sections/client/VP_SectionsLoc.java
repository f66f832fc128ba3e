/*
 * Builds the location-of-goods page. It has an entry row for a location code and description,
 * bound to the TMP data set, and a multi-select table showing the code and description of the LOC
 * data set. getTable creates the table lazily, first from initVisualControls, so initFacets reuses
 * the same instance. Depending on the document's started operation, a right-click popup is
 * attached whose Remove item fires event 1045; DC_Sections routes that event to R_Loc_Del.
 */
package un.broker.sections.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.AbstractOperation;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTable;
import so.swing.IconResourcer;
import so.swing.KTable;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.client.swing.DataSetTableFacetController;
import un.broker.client.swing.SubDataSetTableFacetController;
import un.broker.sections.C_Sections;
import un.broker.sections.D_Sections;

public class VP_SectionsLoc extends AWVisualTemplate implements C_Sections {

	private static final long	serialVersionUID = 1L;

	/**
	 * Swing reports the popup trigger on press on some platforms and on release on others, so both
	 * mouse events are checked.
	 */
	private class PopupMenuActivator extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            checkPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            checkPopup(e);
        }
    }

	/**
	 * The menu is considered only for a popup trigger on an enabled table. It is prepared and
	 * shown through invokeLater, after the current mouse event has finished.
	 */
	private void checkPopup(MouseEvent e) {
	      if (e.isPopupTrigger() && loc_table.isEnabled()) {
	          final MouseEvent event = e;
	          SwingUtilities.invokeLater(new Runnable() {
	              public void run() {
	                  preparePopupMenu(event);
	                  if (popupMenu != null) {
	                      popupMenu.show(event.getComponent(), event.getX(), event.getY());
	                  }
	              }
	          });
	      }
	  }

	/**
	 * Remove is enabled when one or more rows are selected and disabled when none are; a single
	 * row and several rows are treated alike.
	 */
	protected void preparePopupMenu(MouseEvent event) {
		int[] rows = loc_table.getSelectedRows();
		if (rows != null && rows.length == 1) {
			item_remove.setEnabled(true);
		} else if (rows != null && rows.length > 1) {
			item_remove.setEnabled(true);
		} else {
			item_remove.setEnabled(false);
		}
    }

    private void createPopupMenu() {
        popupMenu = new JPopupMenu();
        item_remove = new JMenuItem(lng("Remove"), IconResourcer.getIcon("img/Delete_Operation.gif"));
        item_remove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Remove does not touch the rows itself; it fires kernel event 1045 on the
            	// document, and the rule registered for that id does the work.
            	getDocument().fire(new KernelEvent(getDocument(), 1045));
            }
        });
        popupMenu.add(item_remove);
    }

    private transient JPopupMenu popupMenu;
    private transient JMenuItem item_remove;

    private transient KTable loc_table;

    private transient ElfField fld_loc_cod = elfFieldPool.getElfField();
    private transient ElfField fld_loc_nam = elfFieldPool.getElfField();

    public VP_SectionsLoc() {
        super("asybrk", 430, 405);
        initVisualControlsI18n();
    }

    protected void initVisualControls() {

        addTitleStripeAndFlag(0, 0, 420, 25, lng("Section - Location Codes"));

        add(10, 55, 120, 20, lng("Location Code"));
        add(160, 55, 180, 20, lng("Location Description"));

        add(10, 75, 120, 20, fld_loc_cod, lng("Location Code"));
        add(160, 75, 250, 20, fld_loc_nam, lng("Location Description"));


        // Creates the table and adds its scroll pane to the page now; the later call in initFacets
        // gets the same instance back.
        getTable();

    }

    public void initFacets() {
    	D_Sections doc = (D_Sections) getDocument();

    	// Both entry fields take their lookups from column 0 of the same location table, using
    	// different formats for code-and-name and for name.
    	addFacetHistorize(fld_loc_cod, ds("TMP").de("COD"), doc.htModel("UN_SHD_TAB", 0), "SHD_CODNAM");
    	addFacetHistorize(fld_loc_nam, ds("TMP").de("NAM"), doc.htModel("UN_SHD_TAB", 0), "SHD_NAM");
		
    	String[] columnNames = { lng("Location code"), lng("Location description") };
        String[] dataNames = { "COD", "NAM" };
        createTableFacets(getTable(), columnNames, dataNames, "LOC", null);
    }

    private void setPreferredColumnWidths(JTable table) {
        TableColumnModel tcm = table.getColumnModel();
        TableColumn column = tcm.getColumn(1);
        column.setPreferredWidth(200);

        column = tcm.getColumn(0);
        // Column 1 is given 200 pixels and column 0 the rest of the total column width, so a total
        // of 450 leaves 250 for column 0.
        column.setPreferredWidth(tcm.getTotalColumnWidth() - 200);
    }

    private void createTableFacets(JTable table, String[] columnNames, String[] dataNames, String dataSetName,
            VisualFacet[] visualFacet) {

		D_Sections doc = (D_Sections) getDocument();

        // The table facet is bound to a DataField named TMP that wraps the LOC data set.
        DataField d = new DataField("TMP", getDocument().ds(dataSetName));

        DataSetTableFacetController controller =
            new SubDataSetTableFacetController(columnNames, dataNames, visualFacet, false, false) {
                    };

        addVisualFacet((VisualFacet)new VisualFacetJTable(d, table, controller, true));

        AbstractOperation started_operation = doc.getStartedOperation();
        // When this condition is false, no listener is added, so popupMenu and item_remove are
        // never created or used.
        if (started_operation == null || started_operation.equals("New") || started_operation.equals("Update")) {
            createPopupMenu();
            PopupMenuActivator p = new PopupMenuActivator();
            loc_table.addMouseListener(p);
        }
        setPreferredColumnWidths(table);
    }


	public JTable getTable () {
		// Created only once; its scroll pane is added to the page at that moment, so repeated
		// calls never add a second table.
		if (loc_table == null) {
			loc_table = new un.broker.client.swing.KTable();
			loc_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			loc_table.setOpaque(false);
			JScrollPane sp = new JScrollPane(loc_table);
			add(10, 105, 400, 300, sp);
		}
		return loc_table;
	}

	public void initRules() {
		fld_loc_nam.setEnabled(false);
	}

	private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
