/*
 * Shows a read-only header of a customs declaration above a table of selectivity rows, one per
 * administration and item, and lets the user open a row through a popup menu. initVisualControls
 * places the labels and calls getTable, which builds the table, its scroll pane and the popup menu
 * once. initFacets binds each header field to a data element of the document and installs the
 * table controller, so the menu actions, which all read rows through controller, work only after
 * initFacets has run. Each action reads the selected row's ResultItem document and fires a
 * StartOperationEvent. Retrieve and View Criteria are enabled only when a server-supplied list of
 * authorised administrations, fetched lazily and cached in authorisedAdms and admin, covers the
 * row.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Operation;
import so.kernel.core.TransactionEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTable;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.search.ResultItem;
import so.swing.IconResourcer;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.admitmsel.D_AdmItmSel;
import un.broker.asysad.D_asysad;
import un.broker.client.swing.AbstractTableFacetController;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * <p>
 * Title: VisualPanel for Selectivity lanes - administrations.
 * </p>
 */
public class VP_SadAdmItmSel extends AWVisualTemplate {

	/**
	 * Set in initFacets by casting the panel's document; null until then.
	 */
	D_asysad sad = null;

	final private transient ElfField Fld_Model = elfFieldPool.getElfField();

	final private transient ElfField Fld_Regime = elfFieldPool.getElfField();

	final private transient ElfField Fld_RegYear = elfFieldPool.getElfField();

	final private transient ElfField Fld_RegSer = elfFieldPool.getElfField();

	final private transient ElfField Fld_RegNbr = elfFieldPool.getElfField();

	final private transient ElfField Fld_RegDat = elfFieldPool.getElfField();

	final private transient ElfField Fld_DecYea = elfFieldPool.getElfField();

	final private transient ElfField Fld_DecRef = elfFieldPool.getElfField();

	final private transient ElfField Fcx_DecCod = elfFieldPool.getElfField();

	final private transient ElfField Fcx_DecNam = elfFieldPool.getElfField();

	final private transient ElfField Fld_AssYea = elfFieldPool.getElfField();

	final private transient ElfField Fld_AssSer = elfFieldPool.getElfField();

	final private transient ElfField Fld_AssNbr = elfFieldPool.getElfField();

	final private transient ElfField Fld_AssDat = elfFieldPool.getElfField();

	final private transient ElfField Fld_PstNum = elfFieldPool.getElfField();

	final private transient ElfField Fld_NbrItm = elfFieldPool.getElfField();

	final private transient ElfField fld_ItmNbr = elfFieldPool.getKTextField();

	final private transient ElfField Fcx_OffCod = elfFieldPool.getElfField();

	final private transient ElfField Fcx_OffNam = elfFieldPool.getElfField();

	/**
	 * Created lazily by getTable, which initVisualControls and initFacets both call, so every
	 * caller shares the single instance.
	 */
	private transient KTable table;

	/**
	 * Maps table rows to ResultItem objects; null until initFacets, and every menu action
	 * dereferences it.
	 */
	private transient AbstractTableFacetController controller;

	/**
	 * Built by createPopupMenu with the three items below; preparePopupMenu toggles them before
	 * each display.
	 */
	protected transient JPopupMenu popupMenu;

	private transient JMenuItem item;
	private JMenuItem itemRetreive;
	private JMenuItem itemViewCriteria;

	/**
	 * Added to both the table and its scroll pane, so a click on the empty viewport area arrives
	 * with a non-KTable source and disables View.
	 */
	private class PopupMenuActivator extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {

			final MouseEvent event = e;
			int row = -1;

			// A primary-button click only selects the row under the pointer and enables View when
			// it hits a row; any other button opens the menu.
			if (e.getButton() == MouseEvent.BUTTON1) {
				if (!(e.getSource() instanceof KTable)) {
					item.setEnabled(false);
				} else {
					final KTable source = (KTable) e.getSource();
					row = source.rowAtPoint(e.getPoint());

					if (row != -1) {
						item.setEnabled(true);
						table.setRowSelectionInterval(row, row);
					} else {
						item.setEnabled(false);
					}
				}
			} else {
				// Deferred to the event queue so the menu is prepared and shown after the current
				// mouse dispatch has finished.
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
	}

	/**
	 * Enables or disables the items for the clicked point before the menu is shown, and selects
	 * the clicked row so the actions, which read table.getSelectedRow, act on it.
	 */
	protected void preparePopupMenu(MouseEvent event) {
		// Prepare the popup menu
		if (!(event.getSource() instanceof KTable)) {
			item.setEnabled(false);
			itemRetreive.setEnabled(false);
			itemViewCriteria.setEnabled(false);
		} else {
			final KTable source = (KTable) event.getSource();
			int row = source.rowAtPoint(event.getPoint());

			// Check if we have access right for all operations.
			// If not disable them in the popup menu.
			if (row != -1) {
				// Takes the "normal" subset of the clicked row's document, which holds the ADM
				// element that haveAccess checks.
				DataSet dataSet = controller.getDocument(row);

				final DataSet admItmSel = dataSet.ds("normal");

				if (haveAccess(admItmSel)) {
					itemRetreive.setEnabled(true);
					itemViewCriteria.setEnabled(true);
				}
				else {
					// The items are turned off on denied access only when the menu does not hold
					// exactly four components; with just the three items from createPopupMenu the
					// count is 3, so they are disabled. When the count is 4 they keep their
					// previous state.
					if (popupMenu.getComponentCount() != 4) {
						itemRetreive.setEnabled(false);
						itemViewCriteria.setEnabled(false);
					}
				}
				// View is offered for any row, whatever the access result.
				item.setEnabled(true);

				// Select the clicked row
				table.setRowSelectionInterval(row, row);
			} else {
				item.setEnabled(false);
				itemRetreive.setEnabled(false);
				itemViewCriteria.setEnabled(false);
			}
		}
	}

	/**
	 * Each item's listener calls one method that reads the current table selection, so the item
	 * order here is also the order shown in the menu.
	 */
	private void createPopupMenu() {
		popupMenu = new JPopupMenu();

		item = new JMenuItem(lng("View"), IconResourcer.getIcon("img/Btn_View_Normal.gif"));
		item.addActionListener(new ActionListener() {
			final Object[] param = new Object[2];

			public void actionPerformed(ActionEvent e) {
				param[0] = new Integer(table.getSelectedRow());
				param[1] = new Integer(0);
				viewAdmItmSel();
			}
		});
		popupMenu.add(item);

		itemRetreive = new JMenuItem(lng("Retrieve"), IconResourcer.getIcon("img/Btn_Open_Normal.gif"));
		itemRetreive.addActionListener(new ActionListener() {
			final Object[] param = new Object[2];

			public void actionPerformed(ActionEvent e) {
				param[0] = new Integer(table.getSelectedRow());
				param[1] = new Integer(0);
				retreiveAdmItmSel();
			}
		});
		popupMenu.add(itemRetreive);

		itemViewCriteria = new JMenuItem(lng("View Criteria"), IconResourcer.getIcon("img/Btn_ViewCriteria.gif"));
		itemViewCriteria.addActionListener(new ActionListener() {
			final Object[] param = new Object[2];

			public void actionPerformed(ActionEvent e) {
				param[0] = new Integer(table.getSelectedRow());
				param[1] = new Integer(0);
				viewCriteria();
			}
		});
		popupMenu.add(itemViewCriteria);
	}

	/**
	 * Fires a Retrieve operation for the selected row using the row's own "keys" subset; rows
	 * without keys do nothing. A row must be selected first, which the mouse handler does on every
	 * click on a row.
	 */
	protected void retreiveAdmItmSel() {

		DataSet dataSet = controller.getDocument(table.getSelectedRow());

		DataSet keys = dataSet.ds("keys");
		DataSet document = dataSet.ds("normal");

		if (keys != null) {

			String binderName = "un.asybrk B_AdmItmSel";

			KernelEvent evt = new StartOperationEvent(binderName, getDocument(), "Retrieve", keys);
			getDocument().fire(evt);
		}

	}

	/**
	 * Returns true when the user may act on the row's administration. On the first call it asks
	 * the server through middle event 3064; the answer "ALL" (any case) sets admin, and any other
	 * non-blank answer is split on commas into authorisedAdms. For example, "A1,B2" gives
	 * ["A1","B2"], and ADM "b2" matches because the comparison ignores case.
	 */
	private boolean haveAccess(DataSet admItmSel) {

		String administration = admItmSel.de("ADM").getString("");

		// authorisedAdms stays null when the answer is "ALL", blank or absent, so in those cases
		// the request is repeated on each later call.
		if (authorisedAdms == null) {

			// Ask the server for the user's authorized administrations.
			TransactionEvent te = getDocument().applyMiddleEvent(3064, new DataSet());

			DataSet result = te.getResult();
			if (result != null) {
				String usrAuthorizedAdm = result.de("USR_AUTHORIZED_ADM").getString("").trim();

				if (usrAuthorizedAdm.equalsIgnoreCase("ALL")) {
					admin = true;
				} else {
					if (!usrAuthorizedAdm.equals("")) {
						// split keeps surrounding spaces, so "A1, B2" yields " B2", which does not
						// match "B2".
						authorisedAdms = usrAuthorizedAdm.split(",");
					}
				}
			}
		}

		// If user is admin
		if (admin) {
			return true;
		}
		// If authorized administration found in list
		for (int i = 0; authorisedAdms != null && i < authorisedAdms.length; i++) {
			String string = authorisedAdms[i];

			if (string.equalsIgnoreCase(administration)) {
				return true;
			}
		}

		// Access denied (administration not in list)
		return false;
	}

	/**
	 * Fires a criteria operation on the row's "normal" document rather than on the panel's
	 * document. The operation name depends on the row's colour, and the keys are copied from the
	 * row's SAD subset plus its ITM and ADM elements.
	 */
	protected void viewCriteria() {

		final String OP_VIEW_RED = "View criteria (red)";
		final String OP_VIEW_YELLOW = "View criteria (yellow)";
		final String OP_VIEW_BLUE = "View criteria (blue)";
		final String OP_VIEW_GREEN = "View criteria (green)";

		DataSet dataSet = controller.getDocument(table.getSelectedRow());
		DataSet admItmSel = dataSet.ds("normal");

		if (admItmSel != null) {

			String binderName = "un.asybrk B_AdmItmSel";

			DataSet keys = new DataSet("keys");

			keys.add("YER");
			keys.de("YER").copyFrom(admItmSel.ds("SAD").de("YEA"));
			keys.add("CUO");
			keys.de("CUO").copyFrom(admItmSel.ds("SAD").de("CUO"));
			keys.add("DEC");
			keys.de("DEC").copyFrom(admItmSel.ds("SAD").de("DEC"));
			keys.add("NBR");
			keys.de("NBR").copyFrom(admItmSel.ds("SAD").de("NBR"));
			keys.add("ITM");
			keys.de("ITM").copyFrom(admItmSel.de("ITM"));
			keys.add("ADM");
			keys.de("ADM").copyFrom(admItmSel.de("ADM"));
			keys.add("DAT");
			keys.de("DAT").copyFrom(admItmSel.ds("SAD").de("DAT"));

			String oper = "View";

			// Compares the displayed colour description with the translated colour names, so a
			// match depends on both using the same language. A colour that matches none keeps the
			// plain "View" operation.
			if (admItmSel.ds("PTY").ds("COL").de("DSC").getString("").equals(lng("Red"))) {
				oper = OP_VIEW_RED;
			} else if (admItmSel.ds("PTY").ds("COL").de("DSC").getString("").equals(lng("Blue"))) {
				oper = OP_VIEW_BLUE;
			} else if (admItmSel.ds("PTY").ds("COL").de("DSC").getString("").equals(lng("Yellow"))) {
				oper = OP_VIEW_YELLOW;
			}
			else if (admItmSel.ds("PTY").ds("COL").de("DSC").getString("").equals(lng("Green"))) {
				oper = OP_VIEW_GREEN;
			}

			KernelEvent evt = new StartOperationEvent("un.asybrk B_Criteria_nonGCF", admItmSel, oper, keys);
			getDocument().fire(evt);

		}
	}

	/**
	 * Same as retreiveAdmItmSel, but starts the View operation.
	 */
	protected void viewAdmItmSel() {

		DataSet dataSet = controller.getDocument(table.getSelectedRow());

		DataSet keys = dataSet.ds("keys");

		if (keys != null) {

			String binderName = "un.asybrk B_AdmItmSel";

			KernelEvent evt = new StartOperationEvent(binderName, getDocument(), "View", keys);
			getDocument().fire(evt);
		}

	}

	/**
	 * Column data paths for the table controller, matched by position to the four column titles
	 * built in initFacets.
	 */
	private static transient Object[] DATA_NAMES = new Object[] { "SADDSC", "ADM", "ITM", "PTY.COL.DSC" };

	/**
	 * Cached list of authorised administration codes from haveAccess; null until a non-blank,
	 * non-"ALL" answer is received.
	 */
	private String[] authorisedAdms;

	/**
	 * Set once the server answers "ALL"; never reset afterwards, so every later row passes
	 * haveAccess.
	 */
	private boolean admin = false;

	public VP_SadAdmItmSel() {
		super("asybrk.SAD", 925, 900);

		initVisualControlsI18n();
	}

	/**
	 * Places labels and fields by absolute x, y, width, height; y is zero and is added to each x
	 * value, so it shifts nothing. The ".AW.DecStd.PERefPrint" setting "Y" moves the assessment
	 * group left (label at 550 instead of 560) and adds the "/" separator and the post-entry
	 * number field.
	 */
	public void initVisualControls() {

		final Integer y = new Integer(0);

		addTitleStripeAndFlag(0, 0, 925, 25, lng("Selectivity lanes - administrations"));

		addTitledBorder(10, 45, 915, 285, "");

		add(new Integer(20).intValue() + y.intValue(), new Integer(60).intValue(), new Integer(100).intValue(),
				new Integer(20).intValue(), lng("Customs Office"));

		add(new Integer(380).intValue() + y.intValue(), new Integer(80).intValue(), new Integer(171).intValue(),
				new Integer(20).intValue(), lng("Identification of the declaration"));

		add(new Integer(20).intValue() + y.intValue(), new Integer(121).intValue(), new Integer(41).intValue(),
				new Integer(20).intValue(), lng("Model"));

		add(new Integer(100).intValue() + y.intValue(), new Integer(120).intValue(), new Integer(150).intValue(),
				new Integer(20).intValue(), lng("Customs reference"));

		add(new Integer(20).intValue() + y.intValue(), new Integer(180).intValue(), new Integer(100).intValue(),
				new Integer(20).intValue(), lng("Declarant"));

		add(new Integer(380).intValue() + y.intValue(), new Integer(120).intValue(), new Integer(160).intValue(),
				new Integer(20).intValue(), lng("Declarant reference"));

		if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
			add(new Integer(550).intValue() + y.intValue(), new Integer(120).intValue(), new Integer(134).intValue(),
					new Integer(20).intValue(), lng("Assessment reference"));

			add(new Integer(712).intValue() + y.intValue(), new Integer(140).intValue(), new Integer(3).intValue(),
					new Integer(20).intValue(), "/");

			add(new Integer(840).intValue() + y.intValue(), new Integer(120).intValue(), new Integer(80).intValue(),
					new Integer(20).intValue(), lng("Nbr of Items"));
		} else {
			add(new Integer(560).intValue() + y.intValue(), new Integer(120).intValue(), new Integer(134).intValue(),
					new Integer(20).intValue(), lng("Assessment reference"));

			add(new Integer(840).intValue() + y.intValue(), new Integer(120).intValue(), new Integer(80).intValue(),
					new Integer(20).intValue(), lng("Nbr of Items"));
		}

		// Builds the table and popup menu before any field is added, so the scroll pane is added
		// to the panel ahead of the fields.
		getTable();

		add(new Integer(20).intValue() + y.intValue(), new Integer(80).intValue(), new Integer(41).intValue(),
				new Integer(20).intValue(), Fcx_OffCod, lng("Office Code"));

		add(new Integer(70).intValue() + y.intValue(), new Integer(80).intValue(), new Integer(150).intValue(),
				new Integer(20).intValue(), Fcx_OffNam, lng("Office Name"));

		add(new Integer(20).intValue() + y.intValue(), new Integer(140).intValue(), new Integer(30).intValue(),
				new Integer(20).intValue(), Fld_Model, lng("Model of Declaration"));

		add(new Integer(60).intValue() + y.intValue(), new Integer(140).intValue(), new Integer(10).intValue(),
				new Integer(20).intValue(), Fld_Regime, lng("General Regime"));

		add(new Integer(100).intValue() + y.intValue(), new Integer(140).intValue(), new Integer(30).intValue(),
				new Integer(20).intValue(), Fld_RegYear, lng("Registration Year"));

		add(new Integer(140).intValue() + y.intValue(), new Integer(140).intValue(), new Integer(15).intValue(),
				new Integer(20).intValue(), Fld_RegSer, lng("Registration serial"));

		add(new Integer(160).intValue() + y.intValue(), new Integer(140).intValue(), new Integer(100).intValue(),
				new Integer(20).intValue(), Fld_RegNbr, lng("Registration number"));

		add(new Integer(270).intValue() + y.intValue(), new Integer(140).intValue(), new Integer(80).intValue(),
				new Integer(20).intValue(), Fld_RegDat, lng("Registration Date"));

		add(new Integer(380).intValue() + y.intValue(), new Integer(140).intValue(), new Integer(30).intValue(),
				new Integer(20).intValue(), Fld_DecYea, lng("Declarant reference Year"));

		add(new Integer(420).intValue() + y.intValue(), new Integer(140).intValue(), new Integer(100).intValue(),
				new Integer(20).intValue(), Fld_DecRef, lng("Declarant reference number"));

		add(new Integer(20).intValue() + y.intValue(), new Integer(200).intValue(), new Integer(140).intValue(),
				new Integer(20).intValue(), Fcx_DecCod, lng("Declarant Code"));

		add(new Integer(20).intValue() + y.intValue(), new Integer(240).intValue(), new Integer(300).intValue(),
				new Integer(80).intValue(), Fcx_DecNam, lng("Declarant Name"));

		if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
			add(new Integer(550).intValue() + y.intValue(), new Integer(140).intValue(), new Integer(30).intValue(),
					new Integer(20).intValue(), Fld_AssYea, lng("Assessment Year"));

			add(new Integer(590).intValue() + y.intValue(), new Integer(140).intValue(), new Integer(15).intValue(),
					new Integer(20).intValue(), Fld_AssSer, lng("Assessment Serial"));

			add(new Integer(610).intValue() + y.intValue(), new Integer(140).intValue(), new Integer(100).intValue(),
					new Integer(20).intValue(), Fld_AssNbr, lng("Assessment Number"));

			add(new Integer(717).intValue() + y.intValue(), new Integer(140).intValue(), new Integer(18).intValue(),
					new Integer(20).intValue(), Fld_PstNum, lng("Post-entry nb."));

			add(new Integer(739).intValue() + y.intValue(), new Integer(140).intValue(), new Integer(80).intValue(),
					new Integer(20).intValue(), Fld_AssDat, lng("Assessment Date"));
		} else {
			add(new Integer(560).intValue() + y.intValue(), new Integer(140).intValue(), new Integer(30).intValue(),
					new Integer(20).intValue(), Fld_AssYea, lng("Assessment Year"));
			add(new Integer(600).intValue() + y.intValue(), new Integer(140).intValue(), new Integer(15).intValue(),
					new Integer(20).intValue(), Fld_AssSer, lng("Assessment Serial"));

			add(new Integer(620).intValue() + y.intValue(), new Integer(140).intValue(), new Integer(100).intValue(),
					new Integer(20).intValue(), Fld_AssNbr, lng("Assessment Number"));

			add(new Integer(730).intValue() + y.intValue(), new Integer(140).intValue(), new Integer(80).intValue(),
					new Integer(20).intValue(), Fld_AssDat, lng("Assessment Date"));
		}

		// This check reads a different property key. Both branches add the same items field, but
		// only the non-"Y" branch adds the second titled border around the table area.
		if ("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))) {
			add(new Integer(840).intValue() + y.intValue(), new Integer(140).intValue(), new Integer(30).intValue(),
					new Integer(20).intValue(), Fld_NbrItm, lng("Number of items"));
		} else {
			add(new Integer(840).intValue() + y.intValue(), new Integer(140).intValue(), new Integer(30).intValue(),
					new Integer(20).intValue(), Fld_NbrItm, lng("Number of items"));

			addTitledBorder(10, 360, 915, 500, "");
		}
	}

	/**
	 * Binds each header field to its data element with a format string, then builds the table
	 * controller. Each table row is an element of the current data's Object[] content, cast to
	 * ResultItem.
	 */
	public void initFacets() {
		sad = (D_asysad) getDocument();

		addFacetText(this.Fcx_OffCod, sad.ds("IDE").ds("CUO").de("COD"), "UN5");

		addFacetText(this.Fcx_OffNam, sad.ds("IDE").ds("CUO").de("NAM"), "X35");

		addFacetText(this.Fld_Model, sad.ds("IDE").ds("TYP").de("SAD"), "UN3");

		addFacetText(this.Fld_Regime, sad.ds("IDE").ds("TYP").de("PRC"), "N1");

		addFacetText(this.Fld_RegYear, sad.ds("AST").de("RYR"), "N4");

		addFacetText(this.Fld_RegSer, sad.ds("IDE").ds("REG").de("SER"), "U1");

		addFacetText(this.Fld_RegNbr, sad.ds("IDE").ds("REG").de("NBR"), "N11");

		addFacetDate(this.Fld_RegDat, sad.ds("IDE").ds("REG").de("DAT"), "Date");

		addFacetText(this.Fld_DecYea, sad.ds("DEC").ds("REF").de("YER"), "N4");

		addFacetText(this.Fcx_DecCod, sad.ds("DEC").de("COD"), "UX17");
		addFacetText(this.Fld_AssYea, sad.ds("AST").de("AYR"), "N4");
		addFacetText(this.Fld_AssSer, sad.ds("IDE").ds("AST").de("SER"), "U1");
		addFacetText(this.Fld_PstNum, sad.ds("IDE").ds("PST").de("NBR"), "N2");
		addFacetText(this.Fld_AssNbr, sad.ds("IDE").ds("AST").de("NBR"), "N11");
		addFacetDate(this.Fld_AssDat, sad.ds("IDE").ds("AST").de("DAT"), "Date");
		addFacetMemo(this.Fcx_DecNam, sad.ds("DEC").de("NAM"), "X110*3*35");

		addFacetText(this.Fld_DecRef, sad.ds("DEC").ds("REF").de("NBR"), "UN11");
		addFacetText(this.Fld_NbrItm, sad.ds("PTY").ds("NBR").de("ITM"), "N3");

		String[] columnNames = new String[] { lng("Reference nbr"), lng("Administration"), lng("Item"),
				lng("Colour") };

		final DataField d = new DataField("TMP", de("ADM"));

		controller = new AbstractTableFacetController(columnNames, DATA_NAMES, null, false, false) {

			// Returns the row's full document, which the menu actions split into "keys" and
			// "normal" subsets; null when the row holds no item.
			public DataSet getDocument(int row) {
				ResultItem item = (ResultItem) getValue(row);
				return item != null ? item.getDocument() : null;
			}

			/**
			 * @see un.broker.client.swing.AbstractTableFacetController#getRowSize()
			 */
			public int getRowSize() {
				// Reports zero rows when there is no current data or its content is null, so an
				// empty result shows an empty table.
				if (null == getCurrentData())
					return 0;
				return (currentData.getContent() != null) ? ((Object[]) (Object[]) currentData.getContent()).length : 0;
			}

			/**
			 * @see un.broker.client.swing.AbstractTableFacetController#getValue(int)
			 */
			public Object getValue(int row) {
				return getCurrentData().getContent() != null ? ((Object[]) (Object[]) getCurrentData().getContent())[row]
						: null;
			}

			// Accepts any data object, so the facet never rejects what it is handed.
			public boolean supportData(Object data) {
				return true;
			}
		};

		final KTable table = getTable();
		addVisualFacet((VisualFacet) new VisualFacetJTable(d, table, controller, true));

		getDocument().getStartedOperation();
	}

	/**
	 * Disables every header field, so the panel only displays the declaration and the table offers
	 * the only actions.
	 */
	public void initRules() {

		this.Fcx_OffCod.setEnabled(false);
		this.Fcx_OffNam.setEnabled(false);
		this.Fld_Model.setEnabled(false);
		this.Fld_Regime.setEnabled(false);
		this.Fld_RegYear.setEnabled(false);
		this.Fld_RegSer.setEnabled(false);
		this.Fld_RegNbr.setEnabled(false);
		this.Fcx_DecCod.setEnabled(false);
		this.Fcx_DecNam.setEnabled(false);
		this.Fld_RegDat.setEnabled(false);
		this.Fld_DecYea.setEnabled(false);
		this.Fld_DecRef.setEnabled(false);
		this.Fld_AssYea.setEnabled(false);
		this.Fld_AssSer.setEnabled(false);
		this.Fld_AssNbr.setEnabled(false);
		this.Fld_AssDat.setEnabled(false);
		this.Fld_NbrItm.setEnabled(false);
		this.Fld_PstNum.setEnabled(false);
	}

	/**
	 * Every row has the same document class, whatever the row index.
	 */
	public String getDocumentClass(int row) {
		return D_AdmItmSel.class.getName();
	}

	/**
	 * Delegates to the controller, so it must not be called before initFacets has run.
	 */
	public ResultItem getResultItem(int row) {
		return (ResultItem) controller.getValue(row);
	}

	/**
	 * Returns null when the row holds no ResultItem.
	 */
	public DataSet getKeys(int row) {
		ResultItem item = getResultItem(row);
		return item != null ? item.getKeys() : null;
	}

	/**
	 * Nothing to do here...
	 */
	public void refresh() {
	}

	/**
	 * Denies the operation when the row holds no ResultItem; otherwise the item's own access check
	 * decides.
	 */
	public boolean hasAccess(int row, Operation op) {
		ResultItem item = getResultItem(row);
		return item != null ? item.hasAccess(op) : false;
	}

	/**
	 * Creates the table on first call only. The scroll pane sits at (30, 450) and is 880 wide and
	 * 550 less than the panel height, so a height of 900 gives 350.
	 */
	public KTable getTable() {
		if (table == null) {
			table = new KTable(getDefaultJLabelFont(), 20, true);

			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.setBackground(Color.WHITE);
			table.setOpaque(false);
			table.setFocusable(true);
			table.setEnabled(false);
			final JScrollPane sp = new JScrollPane(table);

			sp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.LIGHT_GRAY, Color.LIGHT_GRAY,
					Color.LIGHT_GRAY, Color.LIGHT_GRAY));
			sp.setLocation(30, 450);
			sp.setSize(880, getHeight() - 550);
			sp.getViewport().setOpaque(false);
			sp.setOpaque(false);

			// The menu must exist before the listener is attached, because the left-click handler
			// and preparePopupMenu dereference its items.
			createPopupMenu();

			final PopupMenuActivator p = new PopupMenuActivator();
			sp.addMouseListener(p);
			table.addMouseListener(p);
			sp.setFocusable(true);

			add(sp);
		}

		return table;
	}

	/**
	 * Looks up the text in the "un.asybrk" message set through IntlObj; every label, column title
	 * and colour name in the panel goes through it.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
