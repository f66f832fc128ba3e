/*
 * Builds a 420 by 405 panel listing the commodity codes of a selectivity list. A single code field
 * is bound to the TMP TAR COD entry, above a multi-select table bound to the document's TAR
 * dataset. getTable creates the table once, so the layout and facet steps work on one instance.
 * When the started operation is accepted in createTableFacets, a right-click popup is attached
 * whose Remove item sends a kernel event to the document.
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
import un.broker.client.swing.DataSetTableFacetController;
import un.broker.client.swing.SubDataSetTableFacetController;
import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;

public class VP_selectivitylistsTar extends AWVisualTemplate implements C_selectivitylists {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled on the first getTable call. The popup code reads it directly, so it must exist before
	 * mouse events start.
	 */
	private transient KTable loc_table;

	private transient ElfField fld_loc_cod = elfFieldPool.getElfField();

	/**
	 * Left null when createTableFacets skips the popup. The listener that uses item_remove is only
	 * added after both are built.
	 */
	private transient JPopupMenu popupMenu;
	private transient JMenuItem item_remove;

	/**
	 * Mouse pressed and released are both checked because the popup trigger flag is set on either
	 * one depending on the platform.
	 */
	private class PopupMenuActivator extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			checkPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			checkPopup(e);
		}
	}

	private void checkPopup(MouseEvent e) {
		// A disabled table gets no popup. invokeLater lets the current click finish updating the
		// selection before the menu state is computed.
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

	protected void preparePopupMenu(MouseEvent event) {
		// One selected row or several enable Remove, while an empty selection disables it.
		int[] rows = loc_table.getSelectedRows();
		if (rows != null && rows.length == 1) {
			item_remove.setEnabled(true);
		} else if (rows != null && rows.length > 1) {
			item_remove.setEnabled(true);

		} else {
			item_remove.setEnabled(false);
		}
	}// preparePopupMenu

	private void createPopupMenu() {
		popupMenu = new JPopupMenu();
		item_remove = new JMenuItem(lng("Remove"),
				IconResourcer.getIcon("img/Delete_Operation.gif"));
		item_remove.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Removal happens through the document: event 1045 is fired and nothing in this
				// panel changes the rows itself.
				getDocument().fire(
						new KernelEvent(getDocument(), 1045));
			}

		});
		popupMenu.add(item_remove);

	}

	public VP_selectivitylistsTar() {
		super("asybrk", 420, 405);
		initVisualControlsI18n();
	}

	protected void initVisualControls() {

		addTitleStripeAndFlag(0, 0, 420, 25, lng("Selectivity Lists - Commodity Codes"));

		add(10, 55, 150, 20, lng("Commodity Code"));
		add(10, 75, 150, 20, fld_loc_cod, lng("Commodity Code"));
		getTable();
	}// initVisualControls

	public void initFacets() {
		addFacetText(fld_loc_cod, ds("TMP").ds("TAR").de("COD"), "N11");
		// The table has one column, showing COD under the commodity code title.
		String[] columnNames = { lng("Commodity code") };
		String[] dataNames = { "COD" };
		createTableFacets(getTable(), columnNames, dataNames, "TAR", null);

	}// initFacets

	private void createTableFacets(KTable table, String[] columnNames, String[] dataNames,
			String dataSetName, VisualFacet[] visualFacet) {
		DataField d = new DataField("TMP", getDocument().ds(dataSetName));
		DataSetTableFacetController controller = new SubDataSetTableFacetController(
				columnNames, dataNames, visualFacet, false, false) {};
		addVisualFacet(new VisualFacetJTable(d, table, controller, true));
		AbstractOperation started_operation = ((D_selectivitylists) getDocument())
				.getStartedOperation();
		// The popup and its mouse listener exist only when this test passes; for other operations
		// the table has no right-click menu.
		if (started_operation == null || started_operation.equals("New")
				|| started_operation.equals("Update")) {
			createPopupMenu();

			PopupMenuActivator p = new PopupMenuActivator();
			loc_table.addMouseListener(p);
		}

	}

	/**
	 * This method initializes loc_table
	 * 
	 * @return KTable
	 */
	public KTable getTable() {
		if (loc_table == null) {
			loc_table = new KTable(getDefaultJLabelFont(), 20, true);
			loc_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			// Alpha 0 plus non-opaque lets the panel background show through.
			loc_table.setBackground(new Color(255, 255, 255, 0));
			loc_table.setOpaque(false);
			JScrollPane sp = new JScrollPane(loc_table);
			// Placed once at y 105 with height 300, ending at the panel's bottom edge of 405.
			add(10, 105, 400, 300, sp);
		}
		return loc_table;
	}

	/**
	 * No field rules are set for this panel.
	 */
	public void initRules() {

	}// initRules

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
