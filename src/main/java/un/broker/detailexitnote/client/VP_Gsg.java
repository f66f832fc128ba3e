/*
 * Builds a gate pass form. It lays out bordered panels, labels, data fields, a barcode and an item
 * table at fixed coordinates, binds each field to an element of the exit-note document through
 * facets, and disables the display-only fields. initVisualControls must create the table before
 * initFacets reaches initItemTableFacets, which binds that table. A right click on the table leads
 * to viewPopup, which decides whether the delete entry is enabled; actionPerformed then fires
 * event 2032 with the selected row's values. The property enableReleaseOrderPrinting decides
 * whether a print button exists, whether table selection is single, and whether selecting a row
 * enables that button.
 */
package un.broker.detailexitnote.client;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDataSet;
import so.kernel.core.TransactionEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJDouble;
import so.kernel.core.client.facets.VisualFacetJInteger;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.KBarCode;
import so.swing.KButton;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.D_DetailExitNote;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.client.FormatDictionary;
import un.kernel.util.JasperPrintingToolClient;

public class VP_Gsg extends AWVisualTemplate implements C_DetailExitNote , ActionListener {

	public transient Label lblBarCode = new Label();
	/**
	 * Each ElfField comes from the template's pool; it is placed in initVisualControls and bound
	 * to a data element in initFacets.
	 */
	public transient ElfField Fld_BarIn = elfFieldPool.getElfField();
	public transient KBarCode Lbl_BarCode = new KBarCode();
	private transient ElfField Fld_IdeYea = elfFieldPool.getElfField();
	private transient ElfField Fld_IdeSer = elfFieldPool.getElfField();
	private transient ElfField Fld_IdeNbr = elfFieldPool.getElfField();
	private transient ElfField Fld_CuoCod = elfFieldPool.getElfField();
	private transient ElfField Fld_CuoNam = elfFieldPool.getElfField();
	private transient ElfField Fdt_ValDat = elfFieldPool.getElfField();
	private transient ElfField Fdt_ValTim = elfFieldPool.getElfField();
	private transient ElfField Fld_ValUsr = elfFieldPool.getElfField();
	private transient ElfField Fcx_ShdCod = elfFieldPool.getElfField();
	private transient ElfField Fcx_ShdNam = elfFieldPool.getElfField();
	private transient ElfField Fld_DecCod = elfFieldPool.getElfField();
	private transient ElfField Ftx_DecNam = elfFieldPool.getElfField();
	private transient ElfField Fld_CmpCod = elfFieldPool.getElfField();
	private transient ElfField Ftx_CmpNam = elfFieldPool.getElfField();
	private transient ElfField Fld_TptIde = elfFieldPool.getElfField();
	private transient ElfField Fcx_TptNatCod = elfFieldPool.getElfField();
	private transient ElfField Fcx_TptNatNam = elfFieldPool.getElfField();
	private transient ElfField Fld_MstInf = elfFieldPool.getElfField();
	private transient ElfField Fld_MstNam = elfFieldPool.getElfField();
	private transient ElfField Fld_ExitPlc = elfFieldPool.getElfField();
	private transient ElfField Fdt_ExitDat = elfFieldPool.getElfField();
	private transient ElfField Fdt_ExitTim = elfFieldPool.getElfField();
	private transient ElfField Fld_ExitUsr = elfFieldPool.getElfField();
	private transient ElfField Fld_sadBeginDat = elfFieldPool.getElfField();
	private transient ElfField Fld_sadEndDat = elfFieldPool.getElfField();
	public transient ElfField Fld_BarSad = elfFieldPool.getElfField();
	private transient ElfField Fld_RegRefYea = elfFieldPool.getElfField();
	private transient ElfField Fld_RegRefSer = elfFieldPool.getElfField();
	private transient ElfField Fld_RegRefNbr = elfFieldPool.getElfField();
	private transient KButton Btn_add_Dec = null;
	private KTable tableItemList;
	private JScrollPane spItemList;
	private MenuItem item;
	private PopupMenu popupMenu;
	private MouseAdapter popupMenuListener;
	/**
	 * Holds one entry per table column and is passed to customizeTable together with
	 * table_columns, so both arrays match the 11 entries of columnNames.
	 */
	private int[] table_align = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private int[] table_columns = new int[] { 75, 75, 75, 75, 75, 75, 75, 115, 115, 120, 50 };
	/**
	 * Headers are localized through lng; viewPopup finds the item-number column by the localized
	 * "Itm no." header, so that text must stay identical in both places.
	 */
	String[] columnNames = new String[] { lng("Cont. No."), lng("Pkg. exited"), lng("Wgt exited"), lng("Tot. Pkgs"), lng("Tot. wgt"),
			lng("Pkg. typ."), lng("Seal Nbr."), lng("Marks & nbr 1"), lng("Marks & nbr 2"), lng("Ast. ref."), lng("Itm no.") };
	/**
	 * Data paths are aligned by index with columnNames and with the facets array built in
	 * initItemTableFacets; index 10 is the item number checked by viewPopup.
	 */
	Object[] dataNames = new Object[] { "SAD.PCK.EXT.CTN.IDE", "SAD.PCK.EXT.NBR", "SAD.PCK.EXT.GRS", "SAD.PCK.NBR", "SAD.WGT.GRS", "SAD.PCK.TYP.NAM",
			"SAD.PCK.EXT.SEL", "SAD.PCK.MK1", "SAD.PCK.MK2", "SAD.ASS.ALL", "SAD.ITM" };
	/**
	 * Created only when the release-order printing property is "Y"; otherwise it stays null, so
	 * every use is guarded by the same property check.
	 */
	private transient KButton printReleaseOrder = null;

	/**
	 * Passes the data path and the form size (950 by 510) to the template, then builds the
	 * localized controls.
	 */
	public VP_Gsg() {
		super("asybrk.SAD", 950, 510);
		initVisualControlsI18n();
	}

	/**
	 * Sets how the gate-pass barcode is drawn: no title, a check character, Code128 set C, a 1.1
	 * cm bar height, 0.1 cm margins, and black bars on white.
	 */
	public void setBarcodeProperties(KBarCode codeBar) {
		codeBar.setBarCodeType(13);
		codeBar.setTitle("");
		codeBar.setCheckCharacter(true);
		codeBar.setCode128Set('C');
		codeBar.setUPCESytem('1');
		codeBar.setBarHeightCM(1.1);
		codeBar.setLeftMarginCM(0.1);
		codeBar.setTopMarginCM(0.1);
		codeBar.setBarCodeForeground(Color.black);
		codeBar.setBarCodeBackground(Color.white);
	}

	/**
	 * Applies justification i and title position j to the border, then delegates the panel
	 * building to addCompForBorder.
	 */
	void addCompForTitledBorder(TitledBorder b, String Text, int i, int j, Container p) {
		b.setTitleJustification(i);
		b.setTitlePosition(j);
		addCompForBorder(b, Text, p);
	}

	void addCompForBorder(Border b, String Text, Container p) {
		// A 1x1 GridLayout makes the centered label fill the whole bordered panel; the false
		// argument turns off double buffering.
		JPanel comp = new JPanel(new GridLayout(1, 1), false);
		JLabel label = new JLabel(Text, JLabel.CENTER);
		comp.add(label);
		comp.setBorder(b);
		// Adds a 10-pixel vertical gap before each bordered panel, so stacked panels in a box
		// layout stay apart.
		p.add(Box.createRigidArea(new Dimension(0, 10)));
		p.add(comp);
	}

	/**
	 * Places every control with absolute bounds. Most vertical positions are offsets from i +
	 * PADDING, with i = 1 for the upper blocks and i = 65 for the vehicle and driver row; for
	 * example, the customs office code field sits at y = 1 + PADDING + 89.
	 */
	public void initVisualControls() {
		int x = 35;
		int y = 84;
		int x2 = 195;
		int y2 = 500;
		int i = 1;
 
		addTitleStripeAndFlag(0, 0, 950, 24, lng("Gate pass general information"));
		lblBarCode.setText(lng("Barcode"));
		add(670, i + PADDING + 63, 100, 24, lblBarCode.getText());
		// Outer border enclosing all the titled groups below it.
		addTitledBorder(10, i + PADDING + 20, 935, PADDING + 590 + BOTTOM_PADDING, "");
		addTitledBorder(15, i + PADDING + 40, 410 + RIGHT_PADDING, PADDING + 265 + BOTTOM_PADDING, lng("Office and Declarant"));
		addTitledBorder(455, i + PADDING + 40, 485, PADDING + 108 + BOTTOM_PADDING, lng("Identification"));
		addTitledBorder(455, i + PADDING + 175, 485, PADDING + 83 + BOTTOM_PADDING, lng("Goods Exited from Customs Area"));
		addTitledBorder(455, i + PADDING + 285, 260, PADDING + 20 + BOTTOM_PADDING, lng("Declaration registration number"));
		addTitledBorder(720, i + PADDING + 285, 220, PADDING + 20 + BOTTOM_PADDING, lng("Declaration barcode"));
		add(730, i + PADDING + 305, 195, 20, Fld_BarSad, lng("Barcode of declaration"));
		add(x, i + PADDING + 63, 150, 24, lng("Customs office"));
		add(465, i + PADDING + 63, 150, 24, lng("Gate Pass ID"));
		add(465, i + PADDING + 114, 100, 24, lng("Issued on"));
		add(x, i + PADDING + 114, 150, 24, lng("Location"));
		add(32, i + PADDING + 190, 150, 24, lng("Declarant"));
		add(230, i + PADDING + 190, 150, 24, lng("Consignee"));
		add(465, i + PADDING + 200, 210, 20, lng("Place of exit of goods"));
		// The barcode label uses fixed bounds rather than PADDING offsets, so it does not move if
		// PADDING changes.
		Lbl_BarCode.setBounds(250, 35, 200, 20);
		add(Lbl_BarCode);
		setBarcodeProperties(Lbl_BarCode);
		add(670, i + PADDING + 83, 185, 20, Fld_BarIn, lng("Barcode"));
		add(700, 65, 59, 20, Fld_RegRefYea, lng("Reg. year"));
		add(780, 65, 30, 20, Fld_RegRefSer, lng("Reg. serial"));
		add(830, 65, 100, 20, Fld_RegRefNbr, lng("Reg. number"));
		add(x, i + PADDING + 89, 75, 20, Fld_CuoCod, lng("Customs office code"));
		add(x + 105, i + PADDING + 89, 270, 20, Fld_CuoNam, lng("Customs office name"));
		add(465, i + PADDING + 83, 60, 20, Fld_IdeYea, lng("Year of exit note"));
		add(465 + 67, i + PADDING + 83, 20, 20, Fld_IdeSer, lng("Serial letter of exit note"));
		add(560, i + PADDING + 83, 100, 20, Fld_IdeNbr, lng("Exit note number"));
		add(465, i + PADDING + 139, 100, 20, Fdt_ValDat, lng("Date of validation"));
		add(569, i + PADDING + 139, 100, 20, Fdt_ValTim, lng("Time of validation"));
		add(672, i + PADDING + 139, 100, 20, Fld_ValUsr, lng("User"));
		add(x, i + PADDING + 138, 150, 20, Fcx_ShdCod, lng("Transit shed code"));
		add(x, i + PADDING + 168, 375, 20, Fcx_ShdNam, lng("Transit shed name"));
		add(32, i + PADDING + 214, 150, 20, Fld_DecCod, lng("Declarant code"));
		add(32, i + PADDING + 244, 190, 80, Ftx_DecNam, lng("Declarant name and address"));
		add(x + x2, i + PADDING + 214, 150, 20, Fld_CmpCod, lng("Consignee - code"));
		add(x + x2, i + PADDING + 244, 195, 80, Ftx_CmpNam, lng("Consignee - name & address"));
		add(465, i + PADDING + 230, 100, 20, Fdt_ExitDat, lng("Date of exit of goods"));
		add(570, i + PADDING + 230, 100, 20, Fdt_ExitTim, lng("Time of exit of goods"));
		add(675, i + PADDING + 230, 100, 20, Fld_ExitUsr, lng("User"));
		add(465, i + PADDING + 255, 310, 20, Fld_ExitPlc, lng("Place of exit of goods"));
		add(465, i + PADDING + 305, 60, 20, Fld_RegRefYea, lng("Registration Year"));
		add(465 + 67, i + PADDING + 305, 20, 20, Fld_RegRefSer, lng("Registration Serial"));
		add(560, i + PADDING + 305, 100, 20, Fld_RegRefNbr, lng("Registration Number"));
		// Shifts the lower block so the vehicle and driver labels land at 65 + PADDING + 500 and
		// their fields 23 pixels lower.
		i = 65;
		// getTableListItem places its scroll pane in this panel and creates tableItemList, which
		// initItemTableFacets later binds.
		JPanel pantab = getTitledBorder(16, 5 + PADDING + 340, 923, 210, "");
		getTableListItem(pantab);
		add(30, i + PADDING + y2, 245, 24, lng("Vehicle Licence Number"));
		add(250, i + PADDING + y2, 240, 24, lng("Driver Licence Number"));
		add(495, i + PADDING + y2, 240, 24, lng("Driver Name"));
		add(30, i + PADDING + y2 + 23, 200, 20, Fld_TptIde, lng("Vehicle Licence Number"));
		add(250, i + PADDING + 23 + y2, 200, 20, Fld_MstInf, lng("Driver Licence Number"));
		add(495, i + PADDING + 23 + y2, 260, 20, Fld_MstNam, lng("Driver Name"));

		// The print button and its caption exist only when this client property is "Y", compared
		// without regard to case.
		if ("Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty("Client.un.broker.detailexitnote.enableReleaseOrderPrinting"))) {

			add(660, 380, 220, 24, (lng("Select the declaration and click to print:")));
			add(printReleaseOrder = new KButton("Print", lng("Print Release Order")) {

				public void actionPerformed(ActionEvent e) {

					D_DetailExitNote doc = (D_DetailExitNote) getDocument();
					// Opens the print dialog first; each branch below closes it, whether no row is
					// selected, the server call fails, or no PDF comes back.
					int printReleaseOrderDialog = JasperPrintingToolClient.startPrintDialog();
					KNumberedSubDataSet prod_sds = (KNumberedSubDataSet) doc.ds("ITM");
					// getSelectedRow returns -1 when nothing is selected; single selection mode is
					// set in getTableListItem under the same property.
					int row = tableItemList.getSelectedRow();
					if (row != -1) {

						// Table rows count from 0 while the numbered sub-dataset is read from 1,
						// so table row 0 maps to at(1).
						KNumberedSubDocument prod = prod_sds.at(row + 1);
						DataSet sad = prod.ds("normal").ds("SAD");
						byte[] zippedPDF = null;
						// Sends the selected item's SAD dataset through middle event 3055; the
						// result is used only when no exception is set and a result dataset
						// exists.
						TransactionEvent te = doc.applyMiddleEvent(3055, sad);
						if (te.getException() == null && te.getResult() != null) {

							// A result without a PDF element leaves zippedPDF null, so the dialog
							// closes and nothing is shown.
							if (te.getResult().de("PDF") != null) {
								zippedPDF = (byte[]) te.getResult().de("PDF").getContent();
							}
							// Closes the progress dialog before the PDF viewer opens.
							JasperPrintingToolClient.endPrintDialog(printReleaseOrderDialog);
							if (zippedPDF != null) {
								JasperPrintingToolClient.showZippedPDFPrint(zippedPDF);
							}
						} else {
							JasperPrintingToolClient.endPrintDialog(printReleaseOrderDialog);
						}
					} else {
						JasperPrintingToolClient.endPrintDialog(printReleaseOrderDialog);
					}
				}
			});
			// Fixed 50x50 bounds below the caption added above.
			printReleaseOrder.setBounds(870, 432, 50, 50);
			add(printReleaseOrder);
		}
	}

	/**
	 * Binds each field to its data element with a format name. The customs office fields use a
	 * list limited to the user's authorized offices only when the code is editable, a transaction
	 * exists and the server returns a non-empty list; otherwise they use the full office table.
	 */
	public void initFacets() {
		D_DetailExitNote doc = (D_DetailExitNote) getDocument();
		String[] str = null;
		Data data = new Data();

		// The server is asked only when the office code is editable and the document has a
		// transaction; otherwise str stays null.
		if (ds("IDE").ds("CUO").de("COD").isEnabled() && doc.getTransaction() != null) {
			// Middle event 2030 is sent with an empty dataset; its result carries the authorized
			// offices as one string.
			TransactionEvent te = getDocument().applyMiddleEvent(2030, new DataSet());
			DataSet result = te.getResult();
			if (result != null) {
				// The string is trimmed only at its ends and split on commas; "A1,B2" gives two
				// codes, and an empty value leaves str null, which leads to the unrestricted
				// branch.
				String usrAuthorizedCuos = result.de("User authorized customs offices").getString("").trim();
				if (!(usrAuthorizedCuos.equals(""))) {
					str = usrAuthorizedCuos.split(",");
				}
				if (str != null && str.length > 0) {
					data.tryToSetContent(str);
				}
			}
		}

		addFacetText(Fld_BarSad, ds("REG").de("BAR"), "UN60");
		// The restricted lists read column 0 of the office table for codes and column 3 for names;
		// the fallback uses column 0 for both fields.
		if (ds("IDE").ds("CUO").de("COD").isEnabled() && str != null) {
			addFacetHistorizeRestrictedMultipleData(Fld_CuoCod, ds("IDE").ds("CUO").de("COD"), RestrictComboBoxModelMultipleDataFactory.getComponent(data,
					doc.htModel("UN_CUO_TAB", 0), FormatDictionary.getInstance().getLookupFormat("CUO_CODNAM"), "CUO_COD"), "CUO_CODNAM", null);
			addFacetHistorizeRestrictedMultipleData(Fld_CuoNam, ds("IDE").ds("CUO").de("NAM"), RestrictComboBoxModelMultipleDataFactory.getComponent(data,
					doc.htModel("UN_CUO_TAB", 3), FormatDictionary.getInstance().getLookupFormat("CUO_NAM"), "CUO_NAM"), "CUO_NAM", null);
		} else {
			addFacetHistorize(Fld_CuoCod, ds("IDE").ds("CUO").de("COD"), doc.htModel("UN_CUO_TAB", 0), "CUO_CODNAM");
			addFacetHistorize(Fld_CuoNam, ds("IDE").ds("CUO").de("NAM"), doc.htModel("UN_CUO_TAB", 0), "CUO_NAM");
		}
		// The barcode label shows the exit-note barcode element, while Fld_BarIn edits a separate
		// element, BR1.
		addFacet(Lbl_BarCode, ds("IDE").de("BAR"));
		addFacetText(Fld_IdeYea, ds("IDE").de("YEA"), "N4");
		addFacetText(Fld_IdeSer, ds("IDE").de("SER"), "UN1");
		addFacetText(Fld_IdeNbr, ds("IDE").de("NBR"), "N6");
		addFacetText(Fld_BarIn, ds("IDE").de("BR1"), "UN60");
		addFacetDate(Fdt_ValDat, ds("VAL").de("DAT"), "Date");
		addFacetDate(Fdt_ValTim, ds("VAL").de("TIM"), "Time");
		addFacetText(Fld_ValUsr, ds("VAL").de("USR"), "X20");
		addFacetHistorize(Fcx_ShdCod, ds("SHD").de("COD"), doc.htModel("UN_SHD_TAB", 0), "SHD_CODNAM");
		addFacetHistorize(Fcx_ShdNam, ds("SHD").de("NAM"), doc.htModel("UN_SHD_TAB", 0), "SHD_NAM");
		addFacetText(Fld_DecCod, ds("DEC").de("COD"), "DecCod");
		addFacetMemo(Ftx_DecNam, ds("DEC").de("NAM"), "X179*5*35");
		addFacetText(Fld_TptIde, ds("TPT").de("IDE"), "X35");
		addFacetText(Fld_MstInf, ds("TPT").de("INF"), "X35");
		addFacetText(Fld_MstNam, ds("TPT").de("NAM"), "X35");
		addFacetText(Fld_ExitPlc, ds("EXT").de("PLC"), "X35");
		addFacetDate(Fdt_ExitDat, ds("EXT").de("DAT"), "Date");
		addFacetDate(Fdt_ExitTim, ds("EXT").de("TIM"), "Time");
		addFacetText(Fld_ExitUsr, ds("EXT").de("USR"), "X20");
		addFacetText(Fld_RegRefYea, ds("REG").de("YEA"), "N4");
		addFacetText(Fld_RegRefSer, ds("REG").de("SER"), "UN1");
		addFacetText(Fld_RegRefNbr, ds("REG").de("NBR"), "N11");
		// The consignee code keeps an input history under the key "history_8a".
		addFacetTextHistory(Fld_CmpCod, ds("CMP").de("COD"), "CmpCod", "history_8a");
		addFacetMemo(Ftx_CmpNam, ds("CMP").de("NAM"), "X179*5*35");
		// Runs last; it relies on tableItemList, which initVisualControls created through
		// getTableListItem.
		initItemTableFacets();
	}

	/**
	 * Disables fields that are only for display. The print button starts disabled; the selection
	 * listener added in popupMenuCreation enables it.
	 */
	public void initRules() {
		Fld_CuoNam.setEnabled(false);
		Fld_IdeYea.setEnabled(false);
		Fld_IdeSer.setEnabled(false);
		Fld_IdeNbr.setEnabled(false);
		Fdt_ValDat.setEnabled(false);
		Fdt_ValTim.setEnabled(false);
		Fld_ValUsr.setEnabled(false);
		Fcx_ShdNam.setEnabled(false);
		Fcx_TptNatNam.setEnabled(false);
		Fdt_ExitDat.setEnabled(false);
		Fdt_ExitTim.setEnabled(false);
		Fld_ExitUsr.setEnabled(false);
		Fld_CmpCod.setEnabled(false);
		Ftx_CmpNam.setEnabled(false);
		if ("Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty("Client.un.broker.detailexitnote.enableReleaseOrderPrinting"))) {
			printReleaseOrder.setEnabled(false);
		}
	}

	/**
	 * Builds the table only on the first call and returns the same instance afterwards, so later
	 * calls add nothing to pan.
	 */
	public KTable getTableListItem(JPanel pan) {
		if (tableItemList == null) {
			tableItemList = new KTable(getDefaultJLabelFont(), 20, true) {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				public boolean isCellEditable(int rowIndex, int columnIndex) {
					if (columnIndex==6) {
						return true;
					}else
					if ((columnIndex == 1) || (columnIndex == 2)) {
						if (getValueAt(rowIndex, 0) == null) {
							return false;
						} else if (!getValueAt(rowIndex, 0).equals("")) {
							return false;
						} else {
							if (getValueAt(rowIndex, 1).equals(new Integer(0))) {
								if (columnIndex == 1) {
									return false;
								} else {
									return true;
								}
							}
							return true;
						}
					} else {
						return false;
					}
				}
			};

			tableItemList.setRowHeight(22);
			tableItemList.setFocusable(true);
			tableItemList.setEnabled(true);
			tableItemList.setDragEnabled(true);
			tableItemList.setOpaque(false);

			// Single selection fits the print action, which reads only one selected row.
			if ("Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty("Client.un.broker.detailexitnote.enableReleaseOrderPrinting"))) {
				tableItemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			} else {
				tableItemList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			}

			// The scroll pane and its viewport are made non-opaque below so the panel background
			// shows through.
			spItemList = new JScrollPane(tableItemList);
			spItemList.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			pan.add(spItemList);
			spItemList.getViewport().setOpaque(false);
			spItemList.setOpaque(false);

			spItemList.setBounds(5, 40, 915, 200);

			// Must follow the creation of both tableItemList and spItemList, since the popup
			// listener is attached to both.
			popupMenuCreation();
		}
		return tableItemList;
	}

	/**
	 * Builds the one-entry delete menu, routes its action to this form's actionPerformed, and
	 * opens it on a right click over the table or its scroll pane.
	 */
	public void popupMenuCreation() {
		popupMenu = new PopupMenu(lng("Item"));

		// popup entry for deleting an item
		item = new MenuItem((lng("Delete Item")));
		popupMenu.add(item);

		item.addActionListener(this);

		popupMenuListener = (new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.getSource().equals(spItemList) || e.getSource().equals(tableItemList)) {
					// Checks the platform popup trigger and also any right button press, so the
					// menu opens on platforms that trigger popups on release.
					if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
						viewPopup(e);
					}
				}
			}
		});

		tableItemList.addMouseListener(popupMenuListener);
		spItemList.addMouseListener(popupMenuListener);

		if ("Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty("Client.un.broker.detailexitnote.enableReleaseOrderPrinting"))) {

			// Any selection change enables the print button, which initRules had disabled.
			this.tableItemList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					D_DetailExitNote doc = (D_DetailExitNote) getDocument();
					printReleaseOrder.setEnabled(true);

				}

			});
		}

	}

	/**
	 * Enables the delete entry only for a click on a table row whose item-number cell is non-null
	 * while the document's started operation is "New". A null item number returns without showing
	 * the menu, a click outside any row or on the scroll pane shows it disabled, and an empty
	 * table shows nothing.
	 */
	public void viewPopup(MouseEvent e) {
		if (tableItemList.getRowCount() > 0) {
			if ((e.getSource()) instanceof KTable) {
				int row = ((KTable) e.getSource()).rowAtPoint(e.getPoint());
				if (row != -1) {
					// getColumnIndex looks the column up by its header value, so the localized
					// "Itm no." text must match the header set in columnNames.
					if (tableItemList.getValueAt(row, tableItemList.getColumnModel().getColumnIndex(lng("Itm no."))) == null) {
						item.setEnabled(false);
						return;
					} else {
						Document doc = getDocument();
						if (doc != null) {
							if (doc.getStartedOperation().equals("New")) {
								item.setEnabled(true);
							} else {
								item.setEnabled(false);
							}
						} else {
							item.setEnabled(false);
						}
					}
				} else {
					item.setEnabled(false);
				}
			} else {
				item.setEnabled(false);
			}
			// An AWT PopupMenu must be added to a component before it can be shown at the click
			// point.
			tableItemList.add(popupMenu);
			popupMenu.show(tableItemList, e.getX(), e.getY());
		} else {
			item.setEnabled(false);
		}
	}

	/**
	 * Handles only the delete menu entry; it removes the currently selected row after
	 * confirmation.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source.equals(item)) {
			int row = tableItemList.getSelectedRow();
			if (row != -1) {
				int choix = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Would you like to delete this item ?"), lng("Warning!"),
						2, 3);
				// Only a dialog return of 0 goes on to the deletion.
				if (choix == 0) {
					D_DetailExitNote doc = (D_DetailExitNote) getDocument();
					// Copies all 11 cells of the row in column order and sends them as event 2032,
					// so the document can identify the item to delete.
					Object[] lineRef = new Object[11];
					TableModel myT = tableItemList.getModel();
					for (int i = 0; i < 11; i++) {
						lineRef[i] = myT.getValueAt(row, (int) i);
					}
					doc.fire(new KernelEvent(lineRef, 2032));
					// Once the table is empty, the declarant, shed and office codes become
					// editable again.
					if (tableItemList.getRowCount() <= 0) {
						doc.ds("DEC").de("COD").setEnabled(true);
						doc.ds("SHD").de("COD").setEnabled(true);
						doc.ds("IDE").ds("CUO").de("COD").setEnabled(true);
					}
				}
			}
		}
	}

	/**
	 * Builds one visual facet per column, in the same order as columnNames and dataNames. Columns
	 * 1 and 2 use JTextField_ so Enter is swallowed in their editors. numericFormats gives columns
	 * 1 and 3 the package-count format and columns 2 and 4 the weight format.
	 */
	public void initItemTableFacets() {
		D_DetailExitNote doc = (D_DetailExitNote) getDocument();
		SubDataSet itm_ = (SubDataSet) doc.ds("ITM");
		DataField d = new DataField("ITM", ds("ITM"));
		VisualFacet[] visualFacets = new VisualFacet[] { new VisualFacetJTextField(itm_, new JTextField()), new VisualFacetJDouble(itm_, new JTextField_()),
				new VisualFacetJDouble(itm_, new JTextField_()), new VisualFacetJDouble(itm_, new JTextField()), new VisualFacetJDouble(itm_, new JTextField()),
				new VisualFacetJTextField(itm_, new JTextField()), new VisualFacetJTextField(itm_, new JTextField()),
				new VisualFacetJTextField(itm_, new JTextField()), new VisualFacetJTextField(itm_, new JTextField()),
				new VisualFacetJTextField(itm_, new JTextField()), new VisualFacetJInteger(itm_, new JTextField()) };

		HashMap<Integer, String> numericFormats = new HashMap<Integer, String>();
		numericFormats.put(1, "Pack_Nbr");
		numericFormats.put(2, "WGT");
		numericFormats.put(3, "Pack_Nbr");
		numericFormats.put(4, "WGT");

		// The table facet binds the ITM sub-dataset to the table using the headers, data paths,
		// column facets and numeric formats.
		addVisualFacet(new VisualFacetJTableSDSImpl(d, tableItemList, columnNames, dataNames, visualFacets, true, false, numericFormats, null, null, null));
		// Column widths and alignment are applied after the facet has set up the columns.
		tableItemList.customizeTable(table_columns, table_align);
	}

	/**
	 * Text field that consumes Enter key presses, so pressing Enter while editing those cells is
	 * not passed on.
	 */
	public class JTextField_ extends JTextField {
		JTextField_() {
			addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent evt) {
					int key = evt.getKeyCode();

					if (key == evt.VK_ENTER) {
						evt.consume();
					}
				}
			});
		}

	}

	/**
	 * Resolves a message key in the "un.asybrk" resource domain.
	 */
	private static String lng(String string) {
		return IntlObj.createMessage("un.asybrk", string);
	}

	transient Border border = null;

}
