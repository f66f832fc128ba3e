/*
 * Checks the bill of lading that an item's transport document reference points to. For split
 * bills, it also fills declaration items and containers from the bill's lines. apply turns the
 * declaration's manifest reference into a search request, fires it through the document, and then
 * checks the returned bill's block and split flags. When no item names a sub-line, apply either
 * takes every container, asks the user through the modal SelectionDialog, or takes every line, and
 * then calls generateItem and enabledFields. The dialog and generateItem share the selectedCtn and
 * unloadedFlag fields, so the dialog must close before generation reads them.
 */
package un.broker.asysad.client.rules;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.RuleInterface;
import so.kernel.core.SubDataSet;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.IconResourcer;
import so.swing.KButton;
import so.swing.KOptionPane;
import so.swing.KPanel;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.sharedUtils.ServerDate;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * generateItem attaches a fresh instance to each generated item's LNK.TPT field, so every item
 * runs this check again when its reference changes.
 */
public class R_ChkBlBlocSplit extends Rule {

	/**
	 * Modal dialog listing distinct container ids from the bill's lines. Because it is modal, the
	 * constructor's setVisible call blocks until the dialog is disposed, and only then does apply
	 * read the outer selectedCtn.
	 */
	class SelectionDialog extends JDialog {

		/**
		 * Handler for the No button. The clicked button is the selected one, so the filter
		 * switches to lines not unloaded. The list is then rebuilt and the table model replaced,
		 * which drops any current selection.
		 */
		class StateListenerUnLoadedNo implements ActionListener {

			public void actionPerformed(final ActionEvent e) {
				if (((JRadioButton) e.getSource()).isSelected())
					unlodedFlag = false;
				else
					unlodedFlag = true;
				rows = listeCtn(bolSds);
				refreshTable(rows);
			}

		}

		/**
		 * Handler for the Yes button: switches the filter to unloaded lines and rebuilds the table
		 * in the same way.
		 */
		class StateListenerUnLoadedOk implements ActionListener {

			public void actionPerformed(final ActionEvent e) {
				if (((JRadioButton) e.getSource()).isSelected())
					unlodedFlag = true;
				else
					unlodedFlag = false;
				rows = listeCtn(bolSds);
				refreshTable(rows);
			}

		}

		private transient JTable table = null;

		private transient DefaultTableModel model = null;

		private transient KButton buttonView = null;

		private transient KernelEvent e = null;

		private transient D_asysad doc = null;

		private transient KNumberedSubDataSet bolSds = null;

		/**
		 * Current table data as rows of {container id, unloaded Boolean}, rebuilt whenever the
		 * filter changes.
		 */
		public Object[][] rows = null;

		/**
		 * Filter for listeCtn: only lines whose DEP flag equals this value are listed. It starts
		 * false to match the preselected No button.
		 */
		public boolean unlodedFlag = false;

		SelectionDialog(final KNumberedSubDataSet bolSds, final D_asysad doc,
				final KernelEvent e) {
			super(DesktopMain.sharedInstance());
			this.e = e;
			this.doc = doc;
			this.bolSds = bolSds;
			this.setModal(true);
			this
					.setTitle(lng("Please select containers to be used to generate items"));
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			final JPanel contentPanel = this.createContentPanel();
			this.getContentPane().add(contentPanel, BorderLayout.CENTER);

			final JPanel containerCheckPanel = new JPanel();
			final ButtonGroup groupe = new ButtonGroup();
			final JRadioButton check1 = new JRadioButton(lng("Yes"), false);
			final JRadioButton check2 = new JRadioButton(lng("No"), true);
			groupe.add(check1);
			groupe.add(check2);
			final JLabel label = new JLabel(lng("Unloaded:") + " ");
			check1.addActionListener(new StateListenerUnLoadedOk());
			check2.addActionListener(new StateListenerUnLoadedNo());
			containerCheckPanel.add(label, BorderLayout.NORTH);
			containerCheckPanel.add(check1);
			containerCheckPanel.add(check2);

			contentPanel.add(containerCheckPanel, BorderLayout.NORTH);
			this.rows = this.listeCtn(bolSds);
			contentPanel.add(this.createContainersPanel(this.rows),
					BorderLayout.CENTER);
			contentPanel.add(this.createButtonPanel(), BorderLayout.SOUTH);

			this.pack();
			final Dimension dimension = this.getSize();
			final Toolkit toolkit = Toolkit.getDefaultToolkit();
			final Dimension screenSize = toolkit.getScreenSize();

			// Centres the packed dialog on the screen; for example, a 400x300 dialog on a
			// 1920x1080 screen is placed at (760, 390).
			this.setLocation((screenSize.width - dimension.width) / 2,
					(screenSize.height - dimension.height) / 2);
			// Execution stays here until OK or the window's close button disposes the dialog,
			// because the dialog is modal.
			this.setVisible(true);

		}

		/**
		 * Collects each distinct CTN value among lines whose DEP flag matches unlodedFlag, keeping
		 * the first occurrence. With lines A(false), A(false), B(true) and the filter false, the
		 * result is one row {A, false}. Row order follows HashMap iteration, not line order, and
		 * no matching line gives an empty array.
		 */
		public Object[][] listeCtn(final KNumberedSubDataSet bolLin_sds) {

			final Map list = new HashMap();
			for (int i = 1; i <= bolLin_sds.countDocuments(); i++) {
				final KNumberedSubDocument sub_Lin = bolLin_sds.at(i);
				final DataSet lin_doc = sub_Lin.ds("normal");
				final String ctnIdt = lin_doc.de("CTN").getString("");
				boolean locUnloadFlag;
				locUnloadFlag = lin_doc.de("DEP").getBoolean(false);
				if (locUnloadFlag == this.unlodedFlag) {
					if (!list.containsKey(ctnIdt)) {
						list.put(ctnIdt, new Boolean(locUnloadFlag));
					}
				}
			}

			// Copies the map into the n-by-2 array that DefaultTableModel expects.
			final Object[][] objCtn = new Object[list.size()][2];
			int j = 0;
			for (final Iterator i = list.entrySet().iterator(); i.hasNext();) {
				final Map.Entry me = (Map.Entry) i.next();
				final Object ref = me.getKey();
				final Boolean value = (Boolean) me.getValue();
				objCtn[j][0] = ref;
				objCtn[j][1] = value;
				j++;
			}

			return objCtn;

		}

		private JPanel createButtonPanel() {
			final JPanel buttonPanel = new JPanel();

			buttonPanel.setLayout(new FlowLayout());
			buttonPanel.setOpaque(false);

			// OK records the selection and disposes the dialog, which releases the blocked
			// constructor and returns control to apply.
			buttonPanel.add(this.buttonView = new KButton("OK") {
				public void actionPerformed() {
					SelectionDialog.this.selectContainers();
					SelectionDialog.this.dispose();
				}

			});

			return buttonPanel;
		}

		private Object[] createColumnNames() {
			final Object[] columnNames = new Object[2];
			columnNames[0] = lng("Container No.");
			columnNames[1] = lng("UNLOADED");

			return columnNames;
		}

		private JScrollPane createContainersPanel(final Object[][] data) {
			this.model = new DefaultTableModel(data, this.createColumnNames());

			// Cells are read-only; rows can only be selected, in any combination of intervals.
			this.table = new JTable(this.model) {
				@Override
				public boolean isCellEditable(final int row, final int column) {
					return false;
				}
			};

			this.table.setOpaque(false);

			this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

			this.table.setDragEnabled(true);

			this.table.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(final MouseEvent e) {
					// A double click records the current selection into the outer fields but
					// leaves the dialog open.
					if (e.getClickCount() == 2) {
						System.out.println(" double click");
						SelectionDialog.this.selectContainers();
					}
				}
			});

			final ListSelectionModel selectionModel = this.table
					.getSelectionModel();

			selectionModel.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(final ListSelectionEvent e) {
					if (e.getValueIsAdjusting())
						return;

					final ListSelectionModel lsm = (ListSelectionModel) e
							.getSource();
					if (lsm.isSelectionEmpty()) {
					}
				}
			});

			final JScrollPane statusPanel = new JScrollPane(this.table);
			statusPanel.setOpaque(false);
			statusPanel.getViewport().setOpaque(false);
			statusPanel.setPreferredSize(new Dimension(350, 200));
			return statusPanel;
		}

		private JPanel createContentPanel() {
			// The background image and colour filters only affect appearance. The final
			// BorderLayout is what the NORTH, CENTER and SOUTH adds in the constructor rely on.
			final KPanel contentPane = new KPanel();
			contentPane.setLayout(null);
			contentPane.setBackgroundImage(IconResourcer
					.getIcon("img/BG_Finder.gif"), 3);
			contentPane.setOpaque(false);
			contentPane.setBackground(java.awt.Color.red);
			contentPane.setBackgroundFilter(new Color(204, 204, 204, 255),
					false);
			contentPane.setBackgroundGradientFilter(0, 0, new Color(255, 255,
					255, 0), 0, 60, new Color(175, 171, 205, 255),
					1);
			contentPane.setLayout(new BorderLayout());
			return contentPane;
		}

		/**
		 * Replaces the whole model instead of updating it, so the column names are rebuilt and any
		 * selection is lost.
		 */
		private void refreshTable(final Object[][] data) {
			this.model = new DefaultTableModel(data, this.createColumnNames());
			this.table.setModel(this.model);
		}

		/**
		 * Rebuilds the outer selectedCtn from scratch, mapping each selected row's id to its
		 * unloaded flag, and sets the outer unloadedFlag from the last selected row. Since
		 * listeCtn lists only one DEP value at a time, all rows share the same flag. With no row
		 * selected, the map ends empty and unloadedFlag keeps its previous value.
		 */
		private void selectContainers() {
			R_ChkBlBlocSplit.this.selectedCtn = new HashMap();
			for (int i = 0; i < this.table.getRowCount(); i++) {
				final ListSelectionModel lsm = this.table.getSelectionModel();
				if (lsm.isSelectedIndex(i)) {
					R_ChkBlBlocSplit.this.selectedCtn.put(this.table.getValueAt(
							i, 0), this.table.getValueAt(i, 1));
					R_ChkBlBlocSplit.this.unloadedFlag = ((Boolean) this.table.getValueAt(i, 1))
							.booleanValue();
				}
			}
		}
	}

	/**
	 * Attaches to d, for DATA_VERIFY, every rule from the enumeration whose runtime class name is
	 * exactly un.broker.asysad.R_ChkBolBloc; all other rules are skipped.
	 */
	public static void addRule(final DataField d, final Enumeration rules) {
		RuleInterface r;
		boolean add = false;
		while (rules.hasMoreElements()) {
			r = (RuleInterface) rules.nextElement();
			add = "un.broker.asysad.R_ChkBolBloc".equals(((Object) r).getClass().getName());
			if (add)
				d.addRule(r, KernelEventConstants.DATA_VERIFY);

		}
	}

	/**
	 * Looks up the localised text for the key in the un.asybrk message set.
	 */
	private static String lng(final String property) {

		return IntlObj.createMessage("un.asybrk", property);
	}

	/**
	 * Detaches from d each rule whose runtime class name exactly equals the given fully qualified
	 * name string.
	 */
	private static void removeRule(final DataField d) {
		RuleInterface r;
		boolean remove = false;
		for (final Enumeration rules = d.getRules(); rules.hasMoreElements();) {
			r = (RuleInterface) rules.nextElement();
			remove = "un.broker.asysad.R_ChkBlBlocSplit".equals(((Object) r).getClass()
					.getName());
			if (remove)
				d.removeRule(r);

		}
	}

	/**
	 * Container ids to generate items for, mapped to their unloaded flag. Null makes generateItem
	 * take every B/L line, while an empty map after the dialog means nothing was chosen.
	 */
	Map selectedCtn = null;

	/**
	 * True when the chosen containers are unloaded. In that case generateItem adds no declaration
	 * containers and apply leaves item fields editable.
	 */
	boolean unloadedFlag = false;

	/**
	 * @see so.kernel.core.Rule#apply(so.kernel.core.KernelEvent)
	 */
	@Override
	public void apply(final KernelEvent e) {
		// Fields that are disabled or not inside an item sub-document are ignored.
		final DataField df = e.getDataField();
		if (!df.isEnabled())
			return;
		final DataSet itm = df.getSubDocument();
		if (itm == null)
			return;

		// An emptied reference also clears the item's B/L sub-line, so no line number from the
		// previous reference remains.
		if (df == null || df.getContent() == null
				|| "".equals(df.getContent())) {
			itm.ds("LNK").de("SLN").tryToSetContent(null);
			return;
		}

		final D_asysad doc = (D_asysad) df.getDocument();
		final DataField ide_man = doc.ds("IDE").de("MAN");
		final DataField prv_doc = itm.ds("LNK").de("TPT");
		final DataField cuo_cod = doc.ds("IDE").ds("CUO").de("COD");
		// A declaration is simplified when both its SAD type and its procedure type equal the
		// configured non-commercial values. Simplified declarations skip the check, as do
		// declarations missing the manifest, the reference or the office.
		boolean isSimplified = doc.ds("IDE").ds("TYP").de("SAD").getString("")
				.trim().equals(GlobalConfigUtilities.getProperty("Client.config.NonCommercial.typSAD"));
		isSimplified = isSimplified && doc.ds("IDE").ds("TYP").de("PRC").getString("").trim().equals(
				GlobalConfigUtilities.getProperty("Client.config.NonCommercial.typPRC"));
		if (isEmpty(prv_doc) || isEmpty(ide_man) || isEmpty(cuo_cod) || isSimplified)
			return;

		// Build request
		final DataSet criteria = new DataSet();
		// The criteria hold the registration number and year, reference, voyage and date, and
		// office. The office defaults to the declaration's own office.
		final DataSet gen = criteria.seg("GEN");
		final DataSet reg = gen.seg("REG");
		reg.add("NBR");
		reg.add("YEA");
		final DataSet ide = criteria.seg("IDE");
		ide.add("REF");
		ide.add("VOY");
		ide.add("DAT");
		final DataSet cuo = ide.seg("CUO");
		cuo.add("COD");
		cuo.de("COD").tryToSetContent(
				doc.ds("IDE").ds("CUO").de("COD").getContent());

		final String man_ref = ide_man.getString("").trim();
		final DateFormat formatter1 = new SimpleDateFormat("dd/MM/yyyy");
		boolean VoyNbr_Dat_Format = true;

		// The manifest reference is split on spaces. Only two or three tokens are accepted; any
		// other count sets an error on the manifest field.
		final StringTokenizer st = new StringTokenizer(man_ref, " ");

		if (st.countTokens() == 2) { // YYYY NN[N[N]] or VVVVVVV DATE
			final String token1 = st.nextToken().toString();
			final String token2 = st.nextToken().toString();
			String reg_yer = null;
			String reg_nbr = null;
			String dep_dat = null;
			String voy_nbr = null;
			final ServerDate s_date = new ServerDate();
			s_date.initServerDate(doc, e);
			// d defaults to the server date and is overwritten only when the second token parses
			// as a date.
			Date d = s_date;
			if (!token2.equals("")) {
				try {
					dep_dat = token2;
					// With two tokens, a second token in dd/MM/yyyy form means voyage number plus
					// date. Otherwise the pair is read as year and registration number, and both
					// must parse as integers or the manifest field gets an error.
					d = formatter1.parse(dep_dat);
				} catch (final ParseException exc) {
					VoyNbr_Dat_Format = false;
				}
				if (!VoyNbr_Dat_Format) {

					reg_yer = token1;
					reg_nbr = token2;
					Integer i_reg_nbr;
					Integer i_reg_yer;
					try {
						i_reg_nbr = new Integer(reg_nbr);
						i_reg_yer = new Integer(reg_yer);
					} catch (final Exception ex)
					{
						setError(ide_man, lng("Manifest reference not valid"),
								e);
						return;
					}
					reg.de("NBR").tryToSetContent(i_reg_nbr);
					reg.de("YEA").tryToSetContent(i_reg_yer);
				} else {
					voy_nbr = token1;
					ide.de("VOY").tryToSetContent(voy_nbr);
					ide.de("DAT").tryToSetContent(d);
				}
			}
		} else if (st.countTokens() == 3) // office, year and registration number
		{
			// Three tokens are office, year and number, and the office token replaces the
			// declaration's office in the criteria.
			final String token1 = st.nextToken().toString();
			final String token2 = st.nextToken().toString();
			final String token3 = st.nextToken().toString();
			String reg_yer = null;
			String reg_nbr = null;
			if (!(token2.equals("")) && !(token3.equals(""))) {
				reg_yer = token2;
				reg_nbr = token3;
				Integer i_reg_nbr;
				Integer i_reg_yer;
				try {
					i_reg_nbr = new Integer(reg_nbr);
					i_reg_yer = new Integer(reg_yer);
				} catch (final Exception ex) {
					setError(ide_man, lng("Manifest reference not valid"), e);
					return;
				}
				reg.de("NBR").tryToSetContent(i_reg_nbr);
				reg.de("YEA").tryToSetContent(i_reg_yer);
				ide.ds("CUO").de("COD").tryToSetContent(token1);
			}
		}

		else {
			setError(ide_man, lng("Manifest reference not valid"), e);
			return;
		}

		// REF carries the item's transport document reference in every accepted layout.
		ide.de("REF").tryToSetContent(prv_doc.getContent());

		// Fire event
		System.out.println("checking b/l blocked");
		// The read request is fired through the document with event code 2054, and the returned
		// event's result is inspected at once.
		final TransactionEvent te = doc.applyMiddleEvent(
				2054, criteria);

		// Depending read response
		final DataSet dest = te.getResult();
		if (dest == null)
			return;

		// Get DataSet
		final DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
		// A missing result, a missing item or an item of type 3 ends the check without any error.
		if (item == null || item.getType() == 3)
			return;

		final DataSet bolDoc = item.getDataSet();
		final DataSet bol = bolDoc.ds("BOL");

		// check block flag
		final Integer blc = bol.de("BLC").getContentInteger();
		System.out.println("block flag " + blc);
		// A blocked bill raises an error, but the checks below still run.
		if (blc != null && blc.intValue() == 1) {
			setError(df, lng("Bill of lading is blocked"), e);
		}

		// check split does not require validation
		if (bol.de("SPL").getInt(0) != 1) {
			final KNumberedSubDataSet bolLin_sds = (KNumberedSubDataSet) bolDoc
					.ds("LIN");
			if (bolLin_sds == null)
				return;
			final int nbLin = bolLin_sds.countAll();
			if (nbLin != 0) {
				setError(prv_doc, lng("B/L splitting must be validated"), e);
				return;
			}
		}

		// check if container initialisation is needed
		if (bol.de("SPL").getInt(0) == 1) {

			// check if user intentionally selected only bl
			boolean slFlag = false;
			// slFlag becomes true when this item or any other item already names a sub-line, and
			// only then is item generation skipped.
			if (itm.ds("LNK").de("SLN").getString("").equals(""))// if slFlag
			// false
			// then
			// the
			// user
			// selected
			// full
			// B/L
			// number
			{
				final KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
				for (int i = 1; i <= itm_sds.countDocuments(); i++) {
					final KNumberedSubDocument sub_Itm = itm_sds.at(i);
					final DataSet itm_doc = sub_Itm.ds("normal");
					if (!itm_doc.ds("LNK").de("SLN").getString("").equals("")) {
						slFlag = true;
						break; // breaks out of for loop
					}
				}
			} else
				slFlag = true;

			// B/L Validation point
			final KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
			// Each sub-line named on an item must not exceed the number of B/L lines; for example,
			// with 4 lines, a sub-line of 5 on item 2 raises an error naming item 2.
			for (int i = 1; i <= itm_sds.countDocuments(); i++) {
				final KNumberedSubDocument sub_Itm = itm_sds.at(i);
				final DataSet itm_doc = sub_Itm.ds("normal");
				if (!itm_doc.ds("LNK").de("SLN").getString("").equals("")) {
					final int total = ((KNumberedSubDataSet) bolDoc.ds("LIN"))
							.countDocuments();
					final String sln = itm_doc.ds("LNK").de("SLN").getString("")
							.trim();
					final int sln_int = Integer.parseInt(sln);

					if (total < sln_int) {
						setError(itm_doc.ds("LNK").de("SLN"), lng(
								"B/L sub-line does not exist in item")
								+ " " + i, e);
					}
				}
			}

			// The Tot_Woff switch set to Y lets the user generate items for every line's container
			// without the selection dialog.
			final boolean totWO = "Y".equals(GlobalConfigUtilities.
					getProperty("Client.AW.ManStd.Tot_Woff"));

			// B/L total carton use validation point
			if (!slFlag && totWO)// check if switch is on
			{
				// --------------- ask if they want to proceed automatically
				final int choix = KOptionPane.showConfirmDialog(DesktopMain
						.sharedInstance(), lng(
						"Would you like to generate all items automatically?")
						, lng("Warning!"), 2,
						3);

				if (choix == 0) // yes is 0
				{
					// Every line's container id is taken, using the DEP flag of its first line.
					// CTF is set when at least one id exists, and the generated fields are then
					// locked.
					this.selectedCtn = new HashMap();
					final KNumberedSubDataSet bolLin_sds = (KNumberedSubDataSet) bolDoc
							.ds("LIN");
					for (int i = 1; i <= bolLin_sds.countDocuments(); i++) {
						final KNumberedSubDocument sub_Lin = bolLin_sds.at(i);
						final DataSet lin_doc = sub_Lin.ds("normal");
						final String ctnIdt = lin_doc.de("CTN").getString("");
						boolean locUnloadFlag;
						locUnloadFlag = lin_doc.de("DEP").getBoolean(false);
						if (!this.selectedCtn.containsKey(ctnIdt)) {
							this.selectedCtn.put(ctnIdt, new Boolean(lin_doc
									.de("DEP").getBoolean(false)));
						}
					}
					if (this.selectedCtn != null && this.selectedCtn.size() > 0)
						doc.ds("TPT").de("CTF").tryToSetContent(
								new Boolean(true));
					this.generateItem(doc, itm, bolDoc, e);
					this.enabledFields(doc, false);

				} else {
					// Declining leaves the sub-line as required input.
					setError(itm.ds("LNK").de("SLN"),
							lng("B/L sub-line, input required"), e);
					return;

				}
			} else if (!slFlag) {
				// Without the switch, the bill's container count decides the path: containers lead
				// to the selection dialog, and none lead to a plain confirmation.
				final int nbLin = bolDoc.ds("BOL").de("CTN").getInt(0);
				// ----------------------------- container count > 0
				if (nbLin > 0) {
					// Reset before the dialog, so closing it without OK leaves null and is
					// rejected below.
					this.selectedCtn = null;

					new SelectionDialog((KNumberedSubDataSet) bolDoc.ds("LIN"),
							doc, e);
					if (this.selectedCtn == null || this.selectedCtn.size() <= 0) {
						setError(itm.ds("LNK").de("SLN"),
								lng("B/L sub-line, input required"), e);
						return;

					}
					// CTF is set true only for containers that are not unloaded. For unloaded
					// ones, item fields stay editable and no declaration containers are generated.
					doc.ds("TPT").de("CTF").tryToSetContent(
							new Boolean(!this.unloadedFlag));
					this.generateItem(doc, itm, bolDoc, e);
					if (!this.unloadedFlag) {
						this.enabledFields(doc, false);
					} else {
						this.enabledFields(doc, true);
					}

				}

				else {
					final int choix = KOptionPane.showConfirmDialog(DesktopMain
									.sharedInstance(), lng(
									"Would you like to generate all items automatically?")
									, lng("Warning!"), 2,
									3);
					if (choix != 0)
					{
						setError(itm.ds("LNK").de("SLN"),
								lng("B/L sub-line, input required"), e);
						return;
					}

					// A null selection makes generateItem create one item per B/L line without
					// container records.
					this.selectedCtn = null;
					this.generateItem(doc, itm, bolDoc, e);
				}
			}

		}

	}

	/**
	 * Writes one declaration item for each B/L line whose container is in selectedCtn, or for
	 * every line when the map is null, overwriting items from rank 1 upward. For selected
	 * containers that are not unloaded, it also appends a matching declaration container. Callers
	 * must set selectedCtn and unloadedFlag first.
	 */
	public void generateItem(final D_asysad sad, final DataSet itm,
			final DataSet bolDoc, final KernelEvent e) {
		final KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad.ds("ITM");
		int rnk_Ctn_new = 0;
		final KNumberedSubDataSet bolLin_sds = (KNumberedSubDataSet) bolDoc
				.ds("LIN");
		KNumberedSubDocument sub_Lin = bolLin_sds.at(1);
		DataSet lin_doc = sub_Lin.ds("normal");
		int rnk_new = itm_sds.countDocuments();
		KNumberedSubDocument sub_Itm = itm_sds.at(rnk_new);
		DataSet itm_doc = sub_Itm.ds("normal");
		boolean firstItemOk = false;
		final boolean is3ItemPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.
				getProperty(".AW.DecStd.3ItemsPerPage"));
		final int itemsPerPage = DS_Itm.getNbrOfItemsInPage();
		int inc = 1;
		for (int i = 1; i <= bolLin_sds.countDocuments(); i++) {
			sub_Lin = bolLin_sds.at(i);
			lin_doc = sub_Lin.ds("normal");
			if (this.selectedCtn == null
					|| this.selectedCtn != null
					&& this.selectedCtn.containsKey(lin_doc.de("CTN")
							.getString(""))) {
				// Before each item after the first, event 1025 is fired on the declaration. With
				// the 3-items-per-page setting, it fires only when inc modulo the page size equals
				// the page size minus one; with 3 items per page, inc values 2, 5 and 8 fire, that
				// is, before items 2, 5 and 8.
				if (firstItemOk && ((is3ItemPage &&
						inc % itemsPerPage == itemsPerPage -1) || !is3ItemPage))
					sad.fire(new KernelEvent(sad, 1025));
				rnk_new = inc++;
				sub_Itm = itm_sds.at(rnk_new);
				firstItemOk = true;
				final VD_asysad vd = (VD_asysad) e.getDataField()
						.getVisualDocument();

				itm_doc = sub_Itm.ds("normal");
				itm_doc.ds("LNK").de("TPT").tryToSetContent(
						itm.ds("LNK").de("TPT").getContent());
				itm_doc.ds("LNK").de("SLN").tryToSetContent(
						String.valueOf(i));
				itm_doc.ds("PCK").ds("MRK").de("MK1").tryToSetContent(
						lin_doc.ds("MRK").de("DSC").getContent());

				itm_doc.ds("GDS").de("DS3").tryToSetContent(
						lin_doc.ds("GDS").de("DSC").getContent());

				itm_doc.ds("PCK").de("NBR").tryToSetContent(
						lin_doc.ds("PCK").de("NBR").getContent());
				itm_doc.ds("PCK").ds("TYP").de("COD").tryToSetContent(
						lin_doc.ds("PCK").de("COD").getContent());

				// The line's gross weight fills both the gross and the net mass.
				itm_doc.ds("VIT").ds("WGT").de("GRS").tryToSetContent(
						lin_doc.de("GRS").getContent());
				itm_doc.ds("VIT").ds("WGT").de("NET").tryToSetContent(
						lin_doc.de("GRS").getContent());

				// Tariff price fields are copied from the previous item, so item 1 keeps its own
				// values.
				if (rnk_new > 1) {
					itm_doc.ds("TAR").ds("PRC").de("EXT").tryToSetContent(
							itm_sds.at(rnk_new - 1).ds("normal").ds("TAR").ds(
									"PRC").de("EXT").getContent());

					itm_doc.ds("TAR").ds("PRC").de("NAT").tryToSetContent(
							itm_sds.at(rnk_new - 1).ds("normal").ds("TAR").ds(
									"PRC").de("NAT").getContent());
				}
				// Each generated item gets its own instance of this rule on DATA_CHANGED, so later
				// edits to its reference run the check again.
				itm_doc.ds("LNK").de("TPT").addRule(
						new R_ChkBlBlocSplit(),
						KernelEventConstants.DATA_CHANGED);

				if (this.selectedCtn != null && !this.unloadedFlag) {
					final KNumberedSubDataSet sad_ctnSds = (KNumberedSubDataSet) sad
							.ds("CTN");

					// Containers are appended after the existing ones, so with 2 present the new
					// one gets rank 3. Each is linked back to its item by item number.
					rnk_Ctn_new = sad_ctnSds.countDocuments() + 1;
					final KNumberedSubDocument ctnSub = sad_ctnSds
							.at(rnk_Ctn_new);
					final DataSet sadCtn = ctnSub.ds("normal");

					sadCtn.ds("ITM").de("NBR").tryToSetContent(rnk_new);

					sadCtn.de("IDT").tryToSetContent(
							lin_doc.de("CTN").getString(""));

					sadCtn.de("GDS").tryToSetContent(
							lin_doc.ds("GDS").de("DSC").getContent());

					sadCtn.ds("PKG").de("NBR").tryToSetContent(
							lin_doc.ds("PCK").de("NBR").getContent());
					sadCtn.ds("PKG").de("TYP").tryToSetContent(
							lin_doc.ds("PCK").de("COD").getContent());
					sadCtn.ds("PKG").de("WGT").tryToSetContent(
							lin_doc.de("GRS").getContent());

					final SubDataSet ctn_from_bl = (SubDataSet) bolDoc
							.ds("CTN");
					// Scans every B/L container entry, reading the first CTN of each, and copies
					// type, fill state and EWG weight into WTC when its IDT matches. When several
					// entries match, the last one wins.
					for (int x = 0; x < ctn_from_bl.countAll(); x++) {
						final DataSet bol_ctn__ = (DataSet) ctn_from_bl
								.getAllAt(x);
						final SubDataSet bol_ctn_ = (SubDataSet) bol_ctn__
								.ds("normal").ds("CTN");

						final DataSet bol_ctn = (DataSet) bol_ctn_.getAllAt(0);

						// copy the matching B/L container details to the declaration container
						final String bol_ctn_content = bol_ctn.ds("normal")
								.de("IDT").getContentString();

						if (sadCtn.de("IDT").getString("").equals(
								bol_ctn_content)) {
							sadCtn.de("TYP").tryToSetContent(
									bol_ctn.ds("normal").de("TYP").getContent());
							sadCtn.de("FUL").tryToSetContent(
									bol_ctn.ds("normal").de("FUL").getContent());
							sadCtn.de("WTC").tryToSetContent(
									bol_ctn.ds("normal").de("EWG").getContent());
						}
					}
				}

			}
		}

	}

	/**
	 * True for a null field, null content or content equal to the empty string; a whitespace-only
	 * string counts as filled.
	 */
	public boolean isEmpty(final DataField d) {
		if (d == null || d.getContent() == null
				|| "".equals(d.getContent()))
			return true;
		return false;
	}

	/**
	 * Locks or unlocks the copied fields on every item, plus the declaration's container segment.
	 * Net mass and tariff fields are left as they are, and with no items nothing changes.
	 */
	private void enabledFields(final D_asysad sad, final boolean enabledFlag) {
		final KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad.ds("ITM");

		for (int i = 1; i <= itm_sds.countDocuments(); i++) {
			final KNumberedSubDocument itmSub = itm_sds.at(i);
			final DataSet itm_doc = itmSub.ds("normal");
			itm_doc.ds("PCK").ds("MRK").de("MK1").setEnabled(enabledFlag);
			itm_doc.ds("GDS").de("DS3").setEnabled(enabledFlag);
			itm_doc.ds("PCK").de("NBR").setEnabled(enabledFlag);
			itm_doc.ds("PCK").ds("TYP").de("COD").setEnabled(enabledFlag);

			itm_doc.ds("VIT").ds("WGT").de("GRS").setEnabled(enabledFlag);

			sad.ds("CTN").setEnabled(enabledFlag);
		}

	}
}
