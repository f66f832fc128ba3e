/*
 * Page where the user enters the current owner and warehouse, searches that warehouse's goods,
 * picks one product line from a result table, and enters the new owner, movement and delay. The
 * search button fires event 2029 on the document, and DC_WhsChgOwner registers R_GetItems for that
 * event. The table shows the TMP sub data set. A right click on the table opens a popup whose
 * Select product item copies the chosen TMP row into the ITM fields after a confirmation. Facets
 * bind each field to OWN, NOW, ITM or the document's own COD.
 */
package un.broker.whschgowner.client;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetBigDecimal;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.KButton;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl2;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.whschgowner.C_WhsChgOwner;
import un.broker.whschgowner.D_WhsChgOwner;
import un.globalConfig.util.GlobalConfigUtilities;

public class VP_WhsChgOwner extends AWVisualTemplate implements C_WhsChgOwner,
		ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Created in initVisualControls rather than at construction, because its action needs the
	 * page's document.
	 */
	private transient KButton Btn_Search = null;

	/**
	 * All fields come from the shared elfFieldPool: the first three and the last two are text
	 * fields, the others popup boxes.
	 */
	private transient ElfField fld_WhsCod = elfFieldPool.getKTextField();
	private transient ElfField fld_OwnCode = elfFieldPool.getKTextField();
	private transient ElfField fld_OwnName = elfFieldPool.getKTextField();
	private transient ElfField fld_NewOwnCode = elfFieldPool.getKPopupBox();
	private transient ElfField fld_NewOwnName = elfFieldPool.getKPopupBox();
	private transient ElfField fld_CommCode = elfFieldPool.getKPopupBox();
	private transient ElfField fld_Spec = elfFieldPool.getKPopupBox();
	private transient ElfField fld_Uom = elfFieldPool.getKPopupBox();
	private transient ElfField fld_Cty = elfFieldPool.getKPopupBox();
	private transient ElfField fld_Qty = elfFieldPool.getKPopupBox();
	private transient ElfField fld_Mouvement = elfFieldPool.getKTextField();
	private transient ElfField fld_Delay = elfFieldPool.getKTextField();

	private KTable table;
	private JScrollPane sp;
	/**
	 * Column widths in table order: commodity code, spec, UOM, country, quantity. They are applied
	 * through customizeTable.
	 */
	private int[] table_columns = { 180, 75, 140, 125, 130 };
	/**
	 * Alignment per column, in the same order; only the quantity column differs from the text
	 * columns.
	 */
	private int[] table_align = { 0, 0, 0, 0, 4 };
	/**
	 * The single popup item; actionPerformed matches the event source against this exact instance.
	 */
	private MenuItem item;

	private PopupMenu popupMenu;
	private MouseAdapter popupMenuListener;

	public VP_WhsChgOwner() {
		// The page template is 590 by 585 pixels; the title stripe and every border below are laid
		// out within that width.
		super("asybrk", 590, 585);
		initVisualControlsI18n();
	}

	@Override
	public void initVisualControls() {
		addTitleStripeAndFlag(0, 0, 590, 25, lng("Change Goods Ownership"));

		addTitledBorder(10, 55, 580, 290, lng("Parameters"));

		add(20, 85, 200, 20, lng("Current Owner"));
		add(20, 105, 110, 20, fld_OwnCode, lng("Current Owner Code"));
		add(140, 105, 200, 20, fld_OwnName, lng("Current Owner Name"));

		add(20, 135, 200, 20, lng("Warehouse Code"));
		add(20, 155, 110, 20, fld_WhsCod, lng("Warehouse Code"));

		// The button only fires the search event on the page's document; the rule registered for
		// that event does the actual work.
		Btn_Search = new KButton("Search", lng("Search in Warehouse")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				D_WhsChgOwner doc = (D_WhsChgOwner) VP_WhsChgOwner.this.getDocument();
				// 2029: warehouse search event
				doc.fire(new KernelEvent(doc, 2029));
			}
		};

		add(220, 155, 25, 25, Btn_Search, lng("Search in Warehouse"));
		// Builds the table and its scroll pane and places them at y 185 to 335, inside the
		// Parameters border and below the search button.
		getTable();

		addTitledBorder(10, 375, 580, 60, lng("Selected Product"));
		add(20, 405, 150, 20, fld_CommCode, lng("HS Code"));
		add(180, 405, 45, 20, fld_Spec, lng("Spec"));
		add(235, 405, 60, 20, fld_Uom, lng("UOM"));
		add(305, 405, 95, 20, fld_Cty, lng("Country"));
		add(410, 405, 140, 20, fld_Qty, lng("Quantity"));

		addTitledBorder(10, 465, 580, 120, lng("Changes"));
		add(20, 495, 400, 20, lng("New Owner"));
		add(20, 515, 110, 20, fld_NewOwnCode, lng("New Owner Code"));
		add(140, 515, 220, 20, fld_NewOwnName, lng("New Owner Name"));
		add(20, 535, 200, 20, lng("Discharge"));
		add(20, 555, 105, 20, fld_Mouvement, lng("Movement"));

		add(255, 535, 200, 20, lng("Delay"));
		add(255, 555, 105, 20, fld_Delay, lng("Delay"));
	}

	public void initMainTableFacets() {
		D_WhsChgOwner doc = (D_WhsChgOwner) getDocument();

		// The table rows come from the TMP sub data set; d wraps it as a field named TMP for the
		// table facet.
		SubDataSet itm = (SubDataSet) doc.ds("TMP");
		DataField d = new DataField("TMP", ds("TMP"));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		String[] columnNames = new String[] { lng("Commodity Code"), lng("Spec."),
				lng("UOM"), lng("Cty of origin"), lng("Quantity") };
		// Data names line up by index with columnNames and visualFacet; only the fifth column,
		// QTY, uses a BigDecimal facet.
		Object[] dataNames = new Object[] { "COD", "SPC", "UOM", "CTY", "QTY" };
		VisualFacet[] visualFacet = new VisualFacet[] {
				new VisualFacetJTextField(itm, new JTextField()),
				new VisualFacetJTextField(itm, new JTextField()),
				new VisualFacetJTextField(itm, new JTextField()),
				new VisualFacetJTextField(itm, new JTextField()),
				new VisualFacetBigDecimal(itm, new JTextField()) };
		Map<Integer, String> numericFormats = new HashMap<Integer, String>();
		// Column index 4, counting from 0, is QTY and is formatted with WGT.
		numericFormats.put(4, "WGT");

		addVisualFacet(new VisualFacetJTableSDSImpl2(d, table, columnNames, dataNames,
				visualFacet, false, false, numericFormats, null, null, null, 2, "SUP"));

		table.customizeTable(table_columns, table_align);
	}

	public void initFacets() {
		// The table facet is set up first, before the field facets.
		initMainTableFacets();
		D_WhsChgOwner doc = (D_WhsChgOwner) getDocument();

		addFacetText(fld_OwnCode, ds("OWN").de("COD"), "CmpCod");
		addFacetText(fld_OwnName, ds("OWN").de("NAM"), "UX50");
		// The warehouse code binds to the document's own COD through a historizing facet backed by
		// the UN_WHS_TAB model.
		addFacetHistorize(fld_WhsCod, de("COD"), doc.htModel("UN_WHS_TAB", 0), "WHS_CODNAM");

		addFacetText(fld_NewOwnCode, ds("NOW").de("COD"), "CmpCod");
		addFacetText(fld_NewOwnName, ds("NOW").de("NAM"), "UX50");
		// Movement is bound numerically with SUP; delay is bound as text with N3.
		addFacetNumeric(fld_Mouvement, ds("ITM").de("MVT"), "SUP");
		addFacetText(fld_Delay, ds("ITM").de("DLY"), "N3");
		addFacetText(fld_CommCode, ds("ITM").de("HSC"), "UX17");
		addFacetText(fld_Spec, ds("ITM").de("SPC"), "X50");
		addFacetText(fld_Cty, ds("ITM").de("CTY"), "X50");
		addFacetText(fld_Uom, ds("ITM").de("UOM"), "X50");
		addFacetNumeric(fld_Qty, ds("ITM").de("QTY"), "SUP");
	}

	@Override
	public void initRules() {

		// These fields are display-only. The product fields are filled from the selected table row
		// in actionPerformed; only the owner codes, warehouse, movement and delay stay editable.
		fld_NewOwnName.setEnabled(false);
		fld_OwnName.setEnabled(false);
		fld_CommCode.setEnabled(false);
		fld_Spec.setEnabled(false);
		fld_Qty.setEnabled(false);
		fld_Uom.setEnabled(false);
		fld_Cty.setEnabled(false);
	}

	public KTable getTable() {
		// The table and scroll pane are built once; later calls reuse them.
		if (table == null) {
			table = new KTable(getDefaultJLabelFont(), 20, true);
			table.setRowHeight(15);
			table.setFocusable(true);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getTableHeader().setResizingAllowed(true);
			sp = new JScrollPane(table);
			add(20, 185, 550, 150, sp);

		}
		// popupMenuCreation needs both table and sp, so it runs only after the null check has
		// built them.
		popupMenuCreation();
		return table;
	}

	public void popupMenuCreation() {
		// Each call creates a new menu and a new item, replacing any earlier ones held in the
		// fields.
		popupMenu = new PopupMenu(lng("Goods"));

		item = new MenuItem(lng("Select product"));
		popupMenu.add(item);
		item.addActionListener(this);

		// One listener is shared by the table and the scroll pane, and the source check limits it
		// to those two.
		popupMenuListener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.getSource().equals(sp) || e.getSource().equals(table)) {
					// Checking for the right button as well catches platforms where the popup
					// trigger is reported on release instead of press.
					if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
						viewPopup(e);
					}
				}
			}
		};

		table.addMouseListener(popupMenuListener);
		sp.addMouseListener(popupMenuListener);
	}

	public void viewPopup(MouseEvent e) {
		// The AWT PopupMenu is added to the table before show, because show needs the invoker
		// inside the menu's parent hierarchy.
		table.add(this.popupMenu);
		this.popupMenu.show(table, e.getX(), e.getY());

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		// Only the Select product item is handled; any other source does nothing.
		if (source.equals(item)) {
			int row = table.getSelectedRow();

			// A row of -1 means no row is selected, and nothing is copied.
			if (row != -1) {
				// CONFIRM YES/NO
				int choice = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
						lng("Would you like to select these good(s)?"), lng("Warning!"),
						2, 3);

				// Any answer other than 0 cancels the copy.
				if (choice != 0) {
					return;
				}

				D_WhsChgOwner doc = (D_WhsChgOwner) getDocument();

				KNumberedSubDataSet prod_sds = (KNumberedSubDataSet) doc.ds("TMP");
				// Table rows count from 0 but the numbered sub data set counts from 1, so selected
				// row 0 maps to at(1).
				KNumberedSubDocument prod = prod_sds.at(row + 1);

				String commCode = prod.ds("normal").de("COD").getString("");
				String spc = prod.ds("normal").de("SPC").getString("");
				String uom = prod.ds("normal").de("UOM").getString("");
				String cty = prod.ds("normal").de("CTY").getString("");
				prod.ds("normal").de("QTY").getString("");

				// Copies the row's commodity, spec, UOM and country from its normal data set into
				// ITM; COD goes into ITM.HSC.
				doc.ds("ITM").de("HSC").tryToSetContent(commCode);
				doc.ds("ITM").de("SPC").tryToSetContent(spc);
				doc.ds("ITM").de("UOM").tryToSetContent(uom);
				doc.ds("ITM").de("CTY").tryToSetContent(cty);
				// The quantity format depends on UOM: with an empty or null UOM, QTY is read with
				// WGT, otherwise with SUP. For example, a row with UOM "" is read with WGT.
				// BigDecimal.ZERO is passed as the default in both cases.
				if (uom == null || uom.equals("")) {
					BigDecimal fqty = GlobalConfigUtilities.getBigDecimal(prod.ds(
						"normal").de("QTY"), "WGT", BigDecimal.ZERO);
					doc.ds("ITM").de("QTY").tryToSetContent(fqty);
				} else {
					BigDecimal fqty = GlobalConfigUtilities.getBigDecimal(prod.ds(
						"normal").de("QTY"), "SUP", BigDecimal.ZERO);
					doc.ds("ITM").de("QTY").tryToSetContent(fqty);
				}
			}
		}
	}

	public static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
