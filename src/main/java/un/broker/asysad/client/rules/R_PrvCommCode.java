/*
 * Lets the user record a previous-document reference for one declaration item through a dialog,
 * storing it in LNK/PRV/DOC as owner, commodity code, discharge quantity and national precision
 * joined by "&". apply picks the item, either by the rank of the focused field or from the
 * selected page's attached data set. It then checks that the last two characters of the item's
 * extended procedure map to activity code "07" in UN_CPR_TAB, and calls showWindow. showWindow
 * prefills the dialog from any stored reference, validates the input on OK and writes it back.
 * focusLost, registered on the commodity code field, refreshes the unit and discharge fields from
 * the itm field that apply sets before the dialog opens.
 */
package un.broker.asysad.client.rules;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KLookupModel;
import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.client.PleaseWait;
import so.kernel.client.elf.ElfFacet;
import so.kernel.client.elf.ElfVisualPage;
import so.kernel.client.swing.model.ReferenceComboBoxTableViewModel;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.DefaultReferenceModel;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDocument;
import so.kernel.core.TransactionEvent;
import so.kernel.core.client.facets.DecimalDocument;
import so.kernel.core.client.facets.TextDocument;
import so.swing.KComboBox;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.models.ComboBoxTableViewModelFactory;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Gsg;
import un.broker.asysad.client.VP_Itm;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.client.FormatDictionary;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.HistorizedModelDelegator;
import un.kernel.core.VerifierDelegator;
import un.kernel.core.client.format.TextPatternFormatter;

/**
 * Edits the 'PRV' entry and displays summary on the edit field.
 *
 */
public class R_PrvCommCode extends Rule implements FocusListener {
	/**
	 * Declaration whose PTY/WDE date and CMP company codes feed the lookups and the owner check.
	 */
	D_asysad doc;

	/**
	 * Skin whose selected form and page decide which item is edited.
	 */
	VD_asysad vd;

	/**
	 * Commodity code input, kept as a field so focusLost can read it and look up its unit.
	 */
	JTextField textField2;

	/**
	 * Disabled display of the supplementary unit found by the lookup, or "Kg" when none is found.
	 */
	JTextField textField3;

	/**
	 * Discharge quantity input, created only on the first showWindow call and reused by later
	 * dialogs, so its text carries over unless prefill or focusLost overwrites it.
	 */
	JTextField textField4;

	/**
	 * Item being edited, reset and set again by each apply call; focusLost reads its weight and
	 * tariff supplementary unit.
	 */
	KNumberedSubDocument itm = null;

	public R_PrvCommCode(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}

	protected void apply(KernelEvent e) {
		String cprTab = "UN_CPR_TAB";
		String actCod = "";

		KVisualFormWithNumberedPages vf = (KVisualFormWithNumberedPages) vd
				.getSelectedForm();

		// Acts only when the selected form's name matches the localized "S.A.D." label; any other
		// form is ignored.
		if (!lng("S.A.D.").equals(vf.getName())) {
			return;
		}

		ElfVisualPage vp = (ElfVisualPage) vf.getSelectedPage();
		// Reset on each run so an item from an earlier call is not reused.
		itm = null;

		// With three items per page, a page holds several items, so the item comes from the field
		// that has focus rather than from the page.
		boolean is3ItemPage = "Y".equalsIgnoreCase(GlobalConfigUtilities
				.getProperty(".AW.DecStd.3ItemsPerPage"));

		if (is3ItemPage) {

			int pageNumber = vf.getSelectedIndexAtTabbedPane();
			int lastItemOnPage = pageNumber * DS_Itm.getNbrOfItemsInPage() + 1;

			if (lastItemOnPage == 0) {
				lastItemOnPage = 1;
			}

			// Rank (RNK) of the item owning the focused field, or -1 when no field inside an item
			// has focus.
			int itemInFocus = getFocusedItem(vp);

			if (itemInFocus == -1) {
				KOptionPane
						.showMessageDialog(
								DesktopMain.sharedInstance(),
								PleaseWait
										.lng("No item selected, please position the cursor on the relevant item"));
				return;
			}

			if ((e.getData() instanceof D_asysad)) {
				D_asysad sad = (D_asysad) e.getData();
				// The event's declaration must be the one this skin shows, otherwise the item
				// would come from another declaration.
				if (sad != vd.getDocument()) {
					System.out
							.println("The rule has been added to the document that is not attached to given skin");
					return;
				}
				KNumberedSubDataSet itmVector = (KNumberedSubDataSet) sad
						.ds("ITM");
				// The focused rank is used directly as the index into the numbered ITM set.
				itm = (KNumberedSubDocument) itmVector.getDocument(itemInFocus);
			}
		} else {
			int index = vf.getSelectedIndexAtTabbedPane();
			// Tab 0 holds a VP_Gsg page and any other tab a VP_Itm page; in both cases the
			// attached data set is the item.
			if (index == 0) {
				itm = (KNumberedSubDocument) ((VP_Gsg) (Object) vp).getAttachedDataSet();
			} else {
				itm = (KNumberedSubDocument) ((VP_Itm) (Object) vp).getAttachedDataSet();
			}
		}

		String extPrc = itm.ds("TAR").ds("PRC").de("EXT")
				.getString("");
		String x = "";

		// Only a four-character extended procedure is checked; any other length returns without a
		// dialog. Example: "1007" gives x = "07", looked up as CPR_COD in UN_CPR_TAB at the
		// PTY/WDE date.
		if (extPrc.length() == 4) {
			x = (String) extPrc.substring(2, 4);
			ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
			Iterator it = verifier.find(cprTab, (Date) doc.ds("PTY").de(
					"WDE").getContent(), "ACT_COD", "CPR_COD", x);

			// Only the first matching ACT_COD is used; with no match actCod stays empty and the
			// "07" check below rejects it.
			if (it.hasNext()) {
				actCod = (String) it.next();
			}

			if (it != null) {
				verifier.closeIterator(it);
			}

			if (!"07".equals(actCod)) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						lng("Wrong extended procedure"));
				return;
			}

			// The dialog works on the item's "normal" data set.
			showWindow(itm.ds("normal"), e);
		} else {
			return;
		}
	}

	/**
	 * The parameter itm shadows the field of the same name; all item reads and the final write
	 * below go through the parameter.
	 */
	public void showWindow(DataSet itm, KernelEvent e) {
		// Owner input, hidden below; left empty, the declaration's own company becomes the owner.
		JTextField textField1 = new JTextField(17);
		TextPatternFormatter format1 = new TextPatternFormatter("UX17");
		textField1.setDocument(new TextDocument(format1));

		textField2 = new JTextField(11);
		TextPatternFormatter format2 = new TextPatternFormatter("N11");
		textField2.setDocument(new TextDocument(format2));
		// Leaving this field runs focusLost, which refreshes the unit and the suggested discharge.
		textField2.addFocusListener(this);

		textField3 = new JTextField(3);
		TextPatternFormatter format3 = new TextPatternFormatter("UN3");
		textField3.setDocument(new TextDocument(format3));
		textField3.setEnabled(false);

		if (textField4 == null) {
			textField4 = new JTextField(11);
			DecimalFormat format4 = FormatDictionary.getInstance()
					.getNumericFormat("WGT");
			textField4.setDocument(new DecimalDocument(format4));
		}
		JTextField textFieldNp5 = new JTextField(4);

		TextPatternFormatter format5 = new TextPatternFormatter("UN4");
		textFieldNp5.setDocument(new TextDocument(format5));

		// A stored reference prefills the dialog before it is shown.
		if (!"".equals(itm.ds("LNK").ds("PRV").de("DOC")
				.getString("").trim())) {
			String[] value = itm.ds("LNK").ds("PRV").de("DOC")
					.getString("").trim().split("&");

			// Three parts are owner, code and discharge, and a fourth is the national precision;
			// any other count clears the stored reference.
			if (value != null && (value.length == 3 || value.length == 4)) {

				textField1.setText(value[0].trim());
				// The code splits into a 6-character HS6 part, 2 characters of TAR_PR1, and a
				// TAR_PR2 part from position 8 up to the length set by .tar.config.NP ("2" gives
				// 10, "3" gives 11, anything else 9). Example: "12345678901" with "3" gives
				// 123456, 78 and 901; with 9 the TAR_PR2 part is "9".
				String hs6_cod = value[1].trim().substring(0, 6);
				String tar_pr1 = value[1].trim().substring(6, 8);
				String tarConfig = GlobalConfigUtilities
						.getProperty(".tar.config.NP");
				int length = "2".equals(tarConfig) ? 10 : "3".equals(tarConfig) ? 11
						: 9;
				String tar_pr2 = value[1].trim().substring(8,
						Math.min(length, value[1].trim().length()));

				String np5 = "";
				if (value.length == 4) {
					np5 = value[3];
				}
				String uom = "";
				DataSet criteria = new DataSet();
				criteria.add("HS6_COD").tryToSetContent(hs6_cod);
				criteria.add("TAR_PR1").tryToSetContent(tar_pr1);
				criteria.add("TAR_PR2").tryToSetContent(tar_pr2);
				criteria.add("S3").tryToSetContent("UOM_COD1");
				criteria.add("WDE").tryToSetContent(
						doc.ds("PTY").de("WDE").getContent());
				// Middle event 3876 asks for the tariff's first unit (S3 = UOM_COD1) at the
				// PTY/WDE date; the answer comes back in the result field "it".
				TransactionEvent te = doc.applyMiddleEvent(3876, criteria);
				if (te.getResult().de("it") != null) {
					if (te.getResult().de("it").getString("").trim()
							.length() > 0) {
						uom = te.getResult().de("it").getString("");
					}
				}

				// An empty or blank answer falls back to "Kg".
				if ("".equals(uom)) {
					uom = "Kg";
				}

				textField2.setText(value[1].trim());
				textField3.setText(uom);
				textField4.setText(value[2].trim());
				textFieldNp5.setText(np5);
			} else {
				itm.ds("LNK").ds("PRV").de("DOC")
						.tryToSetContent("");
			}

		}

		// Labels go in column 0 and fields in column 1, in rows 0 to 4: owner, code, national
		// precision, unit and discharge.
		GridBagLayout gridbag = new GridBagLayout();
		JPanel addPanel = new JPanel(gridbag);
		addPanel.addFocusListener(this);
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(10, 10, 10, 10);
		c.anchor = GridBagConstraints.WEST;

		c.gridx = 1;
		c.gridy = 0;
		gridbag.setConstraints(textField1, c);
		c.gridx = 1;
		c.gridy = 1;
		gridbag.setConstraints(textField2, c);
		c.gridx = 1;
		c.gridy = 2;
		gridbag.setConstraints(textFieldNp5, c);
		c.gridx = 1;
		c.gridy = 3;
		gridbag.setConstraints(textField3, c);
		c.gridx = 1;
		c.gridy = 4;
		gridbag.setConstraints(textField4, c);

		c.gridx = 0;
		c.gridy = 0;
		JLabel label1 = new JLabel(lng("Previous") + " " + lng("Owner"),
				JLabel.LEFT);
		gridbag.setConstraints(label1, c);
		c.gridy = 1;
		JLabel label2 = new JLabel(lng("Previous") + " "
				+ lng("Commodity code"), JLabel.LEFT);
		gridbag.setConstraints(label2, c);
		c.gridy = 2;
		JLabel labelNp5 = new JLabel(lng("National precision #5"), JLabel.LEFT);
		gridbag.setConstraints(labelNp5, c);
		c.gridy = 3;
		JLabel label3 = new JLabel(lng("Supplementary units"), JLabel.LEFT);
		gridbag.setConstraints(label3, c);
		c.gridy = 4;
		JLabel label4 = new JLabel(lng("Discharge"), JLabel.LEFT);
		gridbag.setConstraints(label4, c);

		addPanel.add(label1);
		addPanel.add(textField1);
		addPanel.add(textFieldNp5);
		addPanel.add(textField2);
		addPanel.add(label2);
		addPanel.add(labelNp5);
		addPanel.add(label3);
		addPanel.add(label4);
		addPanel.add(textField3);
		addPanel.add(textField4);
		addPanel.addFocusListener(this);

		// the previous owner input is hidden
		textField1.setVisible(false);
		label1.setVisible(false);

		// Only OK stores anything; cancelling leaves the item unchanged.
		int chosenOption = KOptionPane.showConfirmDialog(DesktopMain
				.sharedInstance(), addPanel, lng("Previous document reference"),
				JOptionPane.OK_CANCEL_OPTION);

		if (chosenOption == JOptionPane.OK_OPTION) {
			// The owner field is hidden, but it can still hold an owner prefilled from a stored
			// reference.
			if ("".equals(textField1.getText())
					&& "".equals(textField2.getText())) {
				KOptionPane
						.showMessageDialog(
								DesktopMain.sharedInstance(),
								lng("Previous owner or previous commodity code must be filled"));
				return;
			}

			// A code shorter than 10 characters is refused, the same minimum focusLost needs
			// before it looks anything up.
			if (textField2.getText().length() < 10) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						lng("Wrong commodity code"));
				return;
			}

			if ("".equals(textField4.getText())) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						lng("All fields must be filled"));
				return;
			}

			// Flow 1 compares the owner with the company in CMP/CON; any other flow uses CMP/EXP.
			int flow = sadUtil.getSADFlow(doc);
			String companyOnSad = "";

			if (flow == 1) {
				companyOnSad = itm.getDocument().ds("CMP").ds("CON")
						.de("COD").getString("");
			} else {
				companyOnSad = itm.getDocument().ds("CMP").ds("EXP")
						.de("COD").getString("");
			}

			String prevOwner = textField1.getText();

			// An empty owner means the declaration's own company.
			if (prevOwner == null || prevOwner.equals("")) {
				prevOwner = companyOnSad;
			}

			// The item's current code is NB1, NB2 and NB5 concatenated, compared with the dialog's
			// code plus its national precision.
			String commCodeOnSad = itm.ds("TAR").ds("HSC").de(
					"NB1").getString("")
					+ itm.ds("TAR").ds("HSC").de("NB2")
							.getString("")
					+ itm.ds("TAR").ds("HSC").de("NB5")
							.getString("");

			// A reference that matches the item itself in both owner and code is refused.
			if (companyOnSad.equals(prevOwner)
					&& commCodeOnSad.equals(textField2.getText()
							+ textFieldNp5.getText())) {

				KOptionPane
						.showMessageDialog(DesktopMain.sharedInstance(),
								lng("At least the owner or HS should differ"));
				return;

			}

			// Example: owner ABC, code 12345678901, discharge 1,250.5 and precision 0001 are
			// stored as "ABC&12345678901&1250.5&0001", and the field is then disabled.
			String prevDoc = prevOwner + "&" + textField2.getText() + "&"
					+ removeCommas(textField4.getText().trim()) + "&"
					+ textFieldNp5.getText();
			itm.ds("LNK").ds("PRV").de("DOC")
					.setString(prevDoc);
			itm.ds("LNK").ds("PRV").de("DOC").setEnabled(false);
		}
	}

	/**
	 * Fits a combo box to a lookup. When the lookup has more than one column and a reference is
	 * given, it gets a table-view popup sized to the lookup width, with per-column widths. With
	 * one column, it gets the reference model without popup sizing. Without a reference, it holds
	 * one entry: the field's content or the localized "n/a".
	 */
	@SuppressWarnings("unused")
	private void setComboBoxModel(KComboBox comboBox, DataField data,
			DefaultReferenceModel reference, KLookupModel lookupModel,
			int maxLen) {

		if (lookupModel.size() > 1) {
			if (reference == null) {
				String[] str = new String[1];

				if (data.getContent() != null) {
					str[0] = data.getContent().toString();
				} else {
					str[0] = lng("n/a");
				}

				ComboBoxModel model = new DefaultComboBoxModel<String>(str);
				comboBox.setModel(model);
			} else {
				ComboBoxModel model = new ReferenceComboBoxTableViewModel(
						reference, lookupModel);
				comboBox.setModel(model);
				comboBox.setPreferredPopupSize(new Dimension(lookupModel
						.getWidth(), 100));

				for (int i = 0; i < lookupModel.size(); i++) {
					comboBox.setRangeAt(i, lookupModel.getColWidth(i),
							lookupModel.getColWidth(i));
				}

				comboBox.setTableViewInPopup(true);
			}
		} else {
			if (reference == null) {
				String[] str = new String[1];

				if (data.getContent() != null) {
					str[0] = data.getContent().toString();
				} else {
					str[0] = lng("n/a");
				}

				comboBox.setModel(new DefaultComboBoxModel<String>(str));
			} else {
				ReferenceComboBoxTableViewModel model = new ReferenceComboBoxTableViewModel(
						reference, lookupModel);
				comboBox.setModel(model);
			}
		}
	}

	/**
	 * Makes the same choices as the overload above, but builds the table-view model with
	 * ComboBoxTableViewModelFactory from the historized model.
	 */
	private void setComboBoxModel(KComboBox comboBox, DataField data,
			HistorizedModelDelegator historize, KLookupModel lookupModel,
			int maxLen) {

		if (lookupModel.size() > 1) {
			if (historize == null) {
				String[] str = new String[1];

				if (data.getContent() != null) {
					str[0] = data.getContent().toString();
				} else {
					str[0] = lng("n/a");
				}

				ComboBoxModel model = new DefaultComboBoxModel<String>(str);
				comboBox.setModel(model);
			} else {
				ComboBoxModel model = ComboBoxTableViewModelFactory
						.getViewModel(historize, lookupModel);
				comboBox.setModel(model);
				comboBox.setPreferredPopupSize(new Dimension(lookupModel
						.getWidth(), 100));

				for (int i = 0; i < lookupModel.size(); i++) {
					comboBox.setRangeAt(i, lookupModel.getColWidth(i),
							lookupModel.getColWidth(i));
				}

				comboBox.setTableViewInPopup(true);
			}
		} else {
			if (historize == null) {
				String[] str = new String[1];

				if (data.getContent() != null) {
					str[0] = data.getContent().toString();
				} else {
					str[0] = lng("n/a");
				}

				comboBox.setModel(new DefaultComboBoxModel<String>(str));
			} else {
				ComboBoxModel model = ComboBoxTableViewModelFactory
						.getViewModel(historize, lookupModel);
				comboBox.setModel(model);
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
	}

	public void focusGained(FocusEvent e) {
	}

	/**
	 * Only textField2 registers as a text field; the panel also registers, but the instanceof
	 * check filters it out.
	 */
	public void focusLost(FocusEvent e) {

		if (e.getSource() instanceof JTextField) {
			String commCode = textField2.getText();
			String uom = "";

			// too short to hold a commodity code
			if (commCode != null && commCode.length() < 10) {
				return;
			}

			// Splits the code into HS6, TAR_PR1 and TAR_PR2 the same way showWindow does, then
			// runs the same 3876 lookup.
			String hs6_cod = commCode.trim().substring(0, 6);
			String tar_pr1 = commCode.trim().substring(6, 8);
			String tarConfig = GlobalConfigUtilities
					.getProperty(".tar.config.NP");
			int length = "2".equals(tarConfig) ? 10 : "3".equals(tarConfig) ? 11
					: 9;
			String tar_pr2 = commCode.trim().substring(8,
					Math.min(length, commCode.trim().length()));

			DataSet criteria = new DataSet();
			criteria.add("HS6_COD").tryToSetContent(hs6_cod);
			criteria.add("TAR_PR1").tryToSetContent(tar_pr1);
			criteria.add("TAR_PR2").tryToSetContent(tar_pr2);
			criteria.add("S3").tryToSetContent("UOM_COD1");
			criteria.add("WDE").tryToSetContent(
					doc.ds("PTY").de("WDE").getContent());
			TransactionEvent te = doc.applyMiddleEvent(3876, criteria);
			if (te.getResult().de("it") != null) {
				if (te.getResult().de("it").getString("").trim()
						.length() > 0) {
					uom = te.getResult().de("it").getString("");
				}
			}

			// The previous code counts as having no supplementary unit when the lookup finds none
			// and "Kg" is shown instead.
			boolean oldTarHasSuppUnit = true;
			if ("".equals(uom)) {
				uom = "Kg";
				oldTarHasSuppUnit = false;
			}

			textField3.setText(uom);

			// The item's net weight and the first supplementary-unit entry of its current tariff
			// decide the suggested discharge.
			DataSet wgt = itm.ds("VIT").ds("WGT");
			SubDocument firstSupUnitDataSetOfNewCom = ((KNumberedSubDataSet) itm
					.ds("TAR").ds("SUP")).getDocument(1);

			String value = "";
			boolean newTarHasSupUnit = firstSupUnitDataSetOfNewCom.de(
					"COD").getString("").trim().length() > 0;

			// If both codes have a unit, the item's quantity is suggested only when the units
			// match, otherwise nothing. If neither has one, or only the item's current code does,
			// the net weight is suggested. If only the previous code has one, nothing is
			// suggested.
			if (newTarHasSupUnit) {
				if (oldTarHasSuppUnit) {
					if (firstSupUnitDataSetOfNewCom.de("COD").getString(
							"").equals(uom)) {
						value = firstSupUnitDataSetOfNewCom.de("QTY")
								.getString("");
					}
				} else {
					value = wgt.de("NET").getString("");
				}
			} else {
				if (!oldTarHasSuppUnit) {
					value = wgt.de("NET").getString("");
				}
			}

			// Replaces whatever the user typed in the discharge field, even with an empty value.
			textField4.setText(value);

		}

	}

	/**
	 * Shortcut method to internationalize strings.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

	/**
	 * Returns -1 when no field with a facet has focus or the focused field is not inside a
	 * sub-document.
	 */
	private int getFocusedItem(ElfVisualPage vp) {
		ElfFacet facet = vp.getFocusedComponentFacet();
		if (facet == null) {
			return -1;
		}
		SubDocument item = facet.getDataField().getSubDocument();
		if (item == null) {
			return -1;
		}
		return item.de("RNK").getInt();
	}

	/**
	 * Drops every comma and keeps the other characters in order, so 1,234.50 becomes 1234.50.
	 */
	private String removeCommas(String s) {

		StringBuffer buffer = new StringBuffer();
		char[] charArray = s.toCharArray();

		for (int i = 0; i < charArray.length; i++) {
			if (charArray[i] != ',') {
				buffer.append(charArray[i]);
			}
		}

		return buffer.toString();
	}
}
