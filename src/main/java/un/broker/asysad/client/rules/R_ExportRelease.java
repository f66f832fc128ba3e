/*
 * Runs when a document is about to be sent and, for one operation only, collects export release
 * data from the user in a modal dialog and writes it into the outgoing result. apply first refuses
 * documents whose flow is not export or whose transit type shows a release already done. It then
 * builds a form from document fields, a historized office lookup, and the server date and time.
 * The office combo box's listener copies the chosen code into the document; on OK the checks run
 * in order, and each failure shows a message and consumes the event. Only when all checks pass are
 * the release fields created, where absent, and filled in the result set.
 */
package un.broker.asysad.client.rules;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KLookupModel;
import so.kernel.client.swing.model.ReferenceComboBoxTableViewModel;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.DefaultReferenceModel;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.client.facets.TextDocument;
import so.kernel.core.client.facets.VisualFacetEditableCalendarChooser;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KComboBox;
import so.swing.KOptionPane;
import so.swing.KPopupBox;

import un.adtcommons.client.swing.models.ComboBoxTableViewModelFactory;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.D_asysad;
import un.broker.sharedUtils.ServerDate;
import un.broker.sharedUtils.ServerTime;
import un.kernel.client.FormatDictionary;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.HistorizedModelDelegator;
import un.kernel.core.VerifierDelegator;
import un.kernel.core.client.format.TextPatternFormatter;
import un.kernel.util.AWUtil;

public class R_ExportRelease extends Rule {
	/**
	 * Only operation ID 306 is handled; any other operation passes through untouched. Every early
	 * exit consumes the event, which keeps the document from being sent, the same effect the
	 * Cancel branch at the end relies on.
	 */
	public void apply(KernelEvent e) {
		String cuoTab = "UN_CUO_TAB";
		
		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent)(Object) e;
		int op = ev.getOperation().getID();
		if (op == 306) {

			final D_asysad doc = (D_asysad) ev.getDocument();
			
			// The empty default plus trim means a missing flow code also fails the export test and
			// blocks the operation.
			String flow = doc.ds("PTY").de("FLW").getString("").trim();
			if (!flow.equals("E")) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						lng("SAD is not export"));
				e.consume();
				return;
			}
			
			// A transit type of 01 marks a release already recorded, so the operation cannot run
			// twice on the same declaration.
			String type = doc.ds("IDE").ds("TYP").de("TRS").getString("").trim();
			if (type.equals("01")) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
				lng("Export release operation has already been done on this SAD"));
				e.consume();
				return;
			}	

			// Shows the name of the planned exit office from the transport segment.
			// actualExitOfficeLabel, beside the combo box, starts empty and is filled only when
			// the user picks an office.
			final JLabel exitOfficeLabel = new JLabel(doc
					.ds("TPT").ds("CUO").de("NAM").getString("").trim()
					, JLabel.LEFT);
			final JLabel actualExitOfficeLabel = new JLabel();
			actualExitOfficeLabel.setHorizontalAlignment(JLabel.LEFT);

			final KComboBox officeComboBox = new KComboBox();
			officeComboBox.setBackground(Color.white);
			KLookupModel lookupModel = FormatDictionary.getInstance()
					.getLookupFormat("CUO_CODNAM");

			HistorizedModelDelegator historize = DHMMapManager.getModel(
					doc, "UN_CUO_TAB", 0);  
			int maxLen = lookupModel.getFieldLength();    
			// set comboBox model (historized)
			setComboBoxModel(officeComboBox, null, historize, lookupModel,
					maxLen);      	
			// Each selection writes the trimmed code into the document's RLS.CUO.COD and then
			// reads RLS.CUO.NAM back into the label, so the name shown is whatever the document
			// holds after the code is set. The OK branch copies these same two fields into the
			// result, so the office chosen here reaches the result through them.
			officeComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JComboBox cb = (JComboBox) e.getSource();
					String officeCode = (String) cb.getSelectedItem();
					doc.ds("RLS").ds("CUO").de("COD").tryToSetContent(officeCode.trim());
					actualExitOfficeLabel.setText(
							doc.ds("RLS").ds("CUO").de("NAM").getString("").trim());					
				}  
			});

			final JCheckBox automatedCheckBox = new JCheckBox();

			// Both free-text fields are limited by the X35 pattern formatter, matching their
			// 35-column width, and both are mandatory on OK.
			JTextField exitRefField = new JTextField(35);
			TextPatternFormatter refFormatter = new TextPatternFormatter("X35");
			exitRefField.setDocument(new TextDocument(refFormatter));

			JTextField commentsField = new JTextField(35);
			TextPatternFormatter commentsFormatter = new TextPatternFormatter("X35");
			commentsField.setDocument(new TextDocument(commentsFormatter));

			// s_date, filled by ServerDate.initServerDate for this document and event, seeds the
			// date picker and is the upper bound for the exit date check.
			ServerDate s_date = new ServerDate();
			s_date.initServerDate(doc, e);
			KPopupBox box = new KPopupBox();

			// The calendar chooser edits normal.RLS.DAT in dd/MM/yyyy form and is preset to
			// s_date; the OK branch reads the exit date back from that same field.
			VisualFacetEditableCalendarChooser facet = new VisualFacetEditableCalendarChooser(
					doc.ds("normal").ds("RLS").de("DAT"), box, "dd/MM/yyyy");
			doc.ds("normal").ds("RLS").de("DAT").tryToSetContent(s_date);

			// The AN5 pattern allows five characters, enough for an HH:mm value; the text set here
			// is replaced further down by the ServerTime value.
			final JTextField timeField = new JTextField(6);
			final TextPatternFormatter timeFormatter = new TextPatternFormatter(
					"AN5");
			timeField.setDocument(new TextDocument(timeFormatter));
			timeField.setText(AWUtil.timeToEngine(s_date));

			// layout
			GridBagLayout gridbag = new GridBagLayout();
			JPanel addPanel = new JPanel(gridbag);
			addPanel.setSize(600, 500);

			// One constraints object is reused for every component, which works because
			// GridBagLayout.setConstraints stores a copy, so later changes to c do not move
			// components already placed. Column 0 holds the titles for rows 0 to 9, column 1 the
			// values and inputs, and column 2 the office names in rows 3 and 4.
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(10, 10, 10, 10);
			// *** START RTL
			boolean left_oriented = true;
			if(JPanel.getDefaultLocale() != null) {
				String lng = JPanel.getDefaultLocale().getLanguage();
				if(lng != null) {
					left_oriented = !lng.startsWith("ar");
				}
			}
			c.anchor = left_oriented ? GridBagConstraints.WEST : GridBagConstraints.EAST;
			// *** END RTL
			c.gridx = 2;    
			c.gridy = 4;
			// actualExitOfficeLabel shows the office name
			gridbag.setConstraints(actualExitOfficeLabel, c); 
			c.gridx = 1;    
			c.gridy = 4;
			gridbag.setConstraints(officeComboBox, c);
			c.gridy = 5;
			gridbag.setConstraints(automatedCheckBox, c);
			c.gridy = 6;
			// The exit reference and comments fields span columns 1 and 2; gridwidth goes back to
			// 1 before the date box so the later cells take one column each.
			c.gridwidth = 2;
			gridbag.setConstraints(exitRefField, c);
			c.gridy = 7;
			gridbag.setConstraints(commentsField, c);
			c.gridy = 8;
			c.gridwidth = 1;
			gridbag.setConstraints(box, c);
			c.gridy = 9;
			gridbag.setConstraints(timeField, c);

			c.gridx = 0;
			c.gridy = 0;

			JLabel declarantRefTitle = new JLabel(lng("Declarant reference"),
					JLabel.LEFT);
			gridbag.setConstraints(declarantRefTitle, c);
			c.gridy = 1;
			JLabel customsRefTitle = new JLabel(lng("Customs reference"),
					JLabel.LEFT);
			gridbag.setConstraints(customsRefTitle, c);
			c.gridy = 2;
			JLabel assessmentRefTitle = new JLabel(lng("Assessment reference"),
					JLabel.LEFT);
			gridbag.setConstraints(assessmentRefTitle, c);
			c.gridy = 3;
			JLabel exitOfficeTitle = new JLabel(lng("Office of exit"),
					JLabel.LEFT);
			gridbag.setConstraints(exitOfficeTitle, c);

			c.gridx = 1;
			c.gridy = 0;

			// The declarant reference is year, office code, declarant code and number joined by
			// two spaces; for example Y, O, D and N give "Y  O  D  N".
			String decKeys = doc.ds("DEC").ds("REF").de("YER").getString("").trim()
					+ "  " + doc.ds("IDE").ds("CUO").de("COD").getString("").trim()
					+ "  " + doc.ds("DEC").de("COD").getString("").trim()
					+ "  " + doc.ds("DEC").ds("REF").de("NBR").getString("").trim();

			JLabel declarantRefValue = new JLabel(decKeys, JLabel.LEFT);
			gridbag.setConstraints(declarantRefValue, c);
			c.gridy = 1;

			// Registration and assessment references are series, number and date, with the date
			// shown as dd/MM/yyyy or left empty when the field is null.
			String cusKeys = doc.ds("IDE").ds("REG").de("SER").getString("").trim()
					+ "  " + doc.ds("IDE").ds("REG").de("NBR").getString("").trim()
					+ "  " + formatDate((Date) doc.ds("IDE").ds("REG").de("DAT").getContent());
			JLabel customsRefValue = new JLabel(cusKeys,
					JLabel.LEFT);
			gridbag.setConstraints(customsRefValue, c);
			c.gridy = 2;

			String astKeys = doc.ds("IDE").ds("AST").de("SER").getString("").trim()
					+ "  " + doc.ds("IDE").ds("AST").de("NBR").getString("").trim()
					+ "  " + formatDate((Date) doc.ds("IDE").ds("AST").de("DAT").getContent());
			JLabel assessmentRefValue = new JLabel(astKeys,
					JLabel.LEFT);
			gridbag.setConstraints(assessmentRefValue, c);
			c.gridy = 3;
			JLabel exitOfficeValue = new JLabel(doc
					.ds("TPT").ds("CUO").de("COD").getString("").trim()
					, JLabel.LEFT);

			gridbag.setConstraints(exitOfficeValue, c);
			c.gridx = 2;
			gridbag.setConstraints(exitOfficeLabel, c);

			c.gridx = 0;
			c.gridy = 4;
			JLabel actualExitOfficeTitle = new JLabel(lng("Actual office of exit"),
					JLabel.LEFT);
			gridbag.setConstraints(actualExitOfficeTitle, c);
			c.gridy = 5;
			JLabel automatedTitle = new JLabel(lng("Automated"),
					JLabel.LEFT);
			gridbag.setConstraints(automatedTitle, c);
			c.gridy = 6;
			JLabel exitRefTitle = new JLabel(lng("Exit reference"),
					JLabel.LEFT);
			gridbag.setConstraints(exitRefTitle, c);
			c.gridy = 7;
			JLabel commentsTitle = new JLabel(lng("Comments"),
					JLabel.LEFT);
			gridbag.setConstraints(commentsTitle, c);

			c.gridy = 8;
			JLabel dateTitle = new JLabel(lng("Date"), JLabel.LEFT);
			gridbag.setConstraints(dateTitle, c);
			c.gridy = 9;
			JLabel timeTitle = new JLabel(lng("Time (HH:mm format)"),
					JLabel.LEFT);
			gridbag.setConstraints(timeTitle, c);

			addPanel.add(exitOfficeLabel);
			addPanel.add(actualExitOfficeLabel);
			addPanel.add(declarantRefTitle);
			addPanel.add(declarantRefValue);
			addPanel.add(customsRefTitle);
			addPanel.add(customsRefValue);
			addPanel.add(assessmentRefTitle);
			addPanel.add(assessmentRefValue);
			addPanel.add(exitOfficeTitle);
			addPanel.add(exitOfficeValue);
			

			addPanel.add(actualExitOfficeTitle);
			addPanel.add(officeComboBox);
			addPanel.add(automatedTitle);
			addPanel.add(automatedCheckBox);
			addPanel.add(exitRefTitle);
			addPanel.add(exitRefField);
			addPanel.add(commentsTitle);
			addPanel.add(commentsField);
			addPanel.add(dateTitle);
			addPanel.add(facet.getComponent());
			addPanel.add(timeTitle);
			addPanel.add(timeField);

			// Inizializza data e ora corrente
			new Date();
			// The time shown is the ServerTime value as HH:mm. The same string is kept as
			// todaysCurrentTimeHHmmString and is the upper bound for an exit time on the same day.
			ServerTime s_Time = new ServerTime();
			s_Time.initServerDate(doc, e);
			DateFormat formatter = new SimpleDateFormat(
			"HH:mm");
			String todaysCurrentTimeHHmmString = formatter.format(s_Time.getTime());
			timeField.setText(todaysCurrentTimeHHmmString);

			// 2 = OK/Cancel buttons
			int chosenOption = KOptionPane.showConfirmDialog(
					DesktopMain.sharedInstance(), addPanel, lng("Export release information"),
					2);

			// "OK" chosen
			if (chosenOption == 0) {

				// insert "office release"
				if (officeComboBox.getSelectedItem() != null) {
					// verify if the entered customs office is correct and is enabled
					ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
					Iterator<String> it = null;
					Date wde = (Date)  doc.ds("PTY").de("WDE").getContent();    		

					it = verifier.find(cuoTab, wde, "CUO_BRD", "CUO_COD", ((String)officeComboBox.getSelectedItem()).trim());
					if (it.hasNext()) {
						String flg = (String)it.next();
						if (flg.equals("1")) {
							// verification ok
						}
						else {
							KOptionPane.showMessageDialog(
									DesktopMain.sharedInstance(),
									lng("Invalid customs office code"));
							e.consume();
							if(it != null) {
								verifier.closeIterator(it);
							}
							return;
						}
					}
					if(it != null) {
						verifier.closeIterator(it);
					}
				}

				// Check exit reference
				if(exitRefField.getText().trim().equals("")){
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
							lng("Exit reference is mandatory"));
					e.consume();
					return;
				} 
				// Check comments
				if(commentsField.getText().trim().equals("")){
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
							lng("Comments is mandatory"));
					e.consume();
					return;
				}  

				// The exit date comes from the field bound to the calendar chooser, so a cleared
				// picker gives null and blocks the send.
				Date dateExit = (Date) doc.ds("normal").ds("RLS").de("DAT").getContent();
				if (dateExit == null || "".equals(dateExit.toString())) {
					KOptionPane.showMessageDialog(
							DesktopMain.sharedInstance(),
							lng("Date of exit is mandatory"));
					e.consume();
					return;
				}

				// Date of exit cannot be after today's date
				if (dateExit.after(s_date)) {
					KOptionPane.showMessageDialog(
							DesktopMain.sharedInstance(),
							lng("Date of exit cannot be after today's date"));
					e.consume();
					return;
				} 

				// If Automated is checked, date of exit must be greater or equal to assessment date
				if (automatedCheckBox.isSelected()) {
					// With Automated ticked, an assessment date later than the exit date is
					// refused; an equal date passes because after is strict.
					Date assessmentDate = (Date) doc.ds("IDE").ds("AST").de("DAT").getContent();
					if (assessmentDate.after(dateExit)) {
						KOptionPane.showMessageDialog(
								DesktopMain.sharedInstance(),
								lng("Date of exit cannot be before assessment date"));
						e.consume();
						return;
					}
				}

				// check field
				if(timeField.getText().trim().equals("")){
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
							lng("Time of exit is mandatory"));
					e.consume();
					return;
				}  
				// check format
				if(AWUtil.timeFromEngine(timeField.getText().trim()) == null)
				{
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
							lng("Invalid time format"));
					e.consume();
					return;
				}    
				// The dates are compared through their engine string form, so only the day
				// matters. On the same day as s_date, a time later than the one shown when the
				// dialog opened is refused; for example 14:30 against a shown 14:05 fails.
				if(AWUtil.dateToEngine(dateExit).equals(AWUtil.dateToEngine(s_date)))
				{
					if(AWUtil.timeFromEngine(timeField.getText().trim()).after(AWUtil.timeFromEngine(todaysCurrentTimeHHmmString)))
					{
						KOptionPane.showMessageDialog(
								DesktopMain.sharedInstance(),
								lng("Time of exit cannot be after current time"));
						e.consume();
						return;
					}
				}
				// If the event has no result yet, the document's whole normal and keys segments
				// are copied and the result is marked as filled. Otherwise only the normal.RLS
				// path and its CUO, COD, NAM, REF, INF, DAT and TIM members are created where
				// missing, so the writes below never reach a null node.
				DataSet set = ev.getResult();

				if (!ev.isHaveResult()) {
					set.setName(doc.getName());
					set.seg("normal").copyFrom(doc.getNormal());
					set.seg("keys").copyFrom(doc.getKeys());
					ev.setHaveResult(true);
				} else {
					if (set.ds("normal").ds("RLS") == null) {
						set.ds("normal").seg("RLS");
					}
					if (set.ds("normal").ds("RLS").ds("CUO") == null)
						set.ds("normal").ds("RLS").seg("CUO");
					if (set.ds("normal").ds("RLS").ds("CUO").de("COD") == null)
						set.ds("normal").ds("RLS").ds("CUO").add("COD");
					if (set.ds("normal").ds("RLS").ds("CUO").de("NAM") == null)
						set.ds("normal").ds("RLS").ds("CUO").add("NAM");
					if (set.ds("normal").ds("RLS").de("REF") == null)
						set.ds("normal").ds("RLS").add("REF");
					if (set.ds("normal").ds("RLS").de("INF") == null)
						set.ds("normal").ds("RLS").add("INF");
					if (set.ds("normal").ds("RLS").de("DAT") == null)
						set.ds("normal").ds("RLS").add("DAT");
					if (set.ds("normal").ds("RLS").de("TIM") == null)
						set.ds("normal").ds("RLS").add("TIM");
				}

				// Office code and name come from the document fields set by the combo listener,
				// reference and comments from the trimmed text fields, the date from the
				// document's RLS.DAT, and the time from parsing the time field.
				set.ds("normal").ds("RLS").ds("CUO").de("COD").tryToSetContent(
						doc.ds("RLS").ds("CUO").de("COD").getContent());
				set.ds("normal").ds("RLS").ds("CUO").de("NAM").tryToSetContent(
						doc.ds("RLS").ds("CUO").de("NAM").getContent());
				set.ds("normal").ds("RLS").de("REF").tryToSetContent(
						exitRefField.getText().trim());
				set.ds("normal").ds("RLS").de("INF").tryToSetContent(
						commentsField.getText().trim());
				set.ds("normal").ds("RLS").de("DAT").tryToSetContent(
						doc.ds("RLS").de("DAT").getContent());
				set.ds("normal").ds("RLS").de("TIM").tryToSetContent(
						AWUtil.timeFromEngine(timeField.getText().trim()));

			}// end OK chosen
			else {
				// "Cancel" chosen, do not send the document
				e.consume();
			}
		}
	}

	/**
	 * Renders a date as dd/MM/yyyy, or as the empty string for null so the reference labels still
	 * build; for example the fifth of March of year Y gives 05/03/Y.
	 */
	public static String formatDate(Date d) {
		String dte = null;
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		if (d != null) {
			dte = formatter.format(d);
			return dte;
		} else {
			return "";
		}
	}    

	/**
	 * Chooses the combo model from the lookup and a reference model. With a reference, the rows
	 * come from a ReferenceComboBoxTableViewModel, and when the lookup has more than one column
	 * the popup also becomes a table, sized to the lookup width and 100 high, with each column
	 * fixed at its lookup width. Without a reference, the box holds a single entry: the data
	 * field's content as text, or the translated n/a.
	 */
	private void setComboBoxModel(KComboBox comboBox, 
			DataField data,
			DefaultReferenceModel reference,
			KLookupModel lookupModel,
			int maxLen) {

		if( lookupModel.size() > 1) {

			if (reference == null)  {
				String[] str = new String[1];
				if (data.getContent() != null)
					str[0] = data.getContent().toString(); 
				else 
					str[0] = lng("n/a");

				ComboBoxModel model = new DefaultComboBoxModel<String>(str);

				comboBox.setModel(model);

			} else {
				ComboBoxModel model 
				= new ReferenceComboBoxTableViewModel(reference, lookupModel);
				comboBox.setModel(model);

				// set popupmenu size = maximum table width
				comboBox.setPreferredPopupSize(new Dimension(lookupModel.getWidth(), 100));

				// set column width
				for (int i = 0; i < lookupModel.size(); i++)
					comboBox.setRangeAt(i, lookupModel.getColWidth(i), 
							lookupModel.getColWidth(i)); 

				comboBox.setTableViewInPopup(true); 

			}

		} else {
			if (reference == null)  {
				String[] str = new String[1];
				if (data.getContent() != null)
					str[0] = data.getContent().toString(); 
				else 
					str[0] = lng("n/a");
				comboBox.setModel (new DefaultComboBoxModel<String>(str));
			} else {
				ReferenceComboBoxTableViewModel model 
				= new ReferenceComboBoxTableViewModel(reference, lookupModel);
				comboBox.setModel(model);

			}
		}
	}   

	/**
	 * Makes the same choice as the overload above, but takes its rows from
	 * ComboBoxTableViewModelFactory for a historized model; this is the overload apply calls.
	 */
	private void setComboBoxModel(KComboBox comboBox, 
			DataField data,
			HistorizedModelDelegator historize,
			KLookupModel lookupModel,
			int maxLen) {

		if( lookupModel.size() > 1) {

			if (historize == null)  {
				String[] str = new String[1];
				if (data.getContent() != null)
					str[0] = data.getContent().toString(); 
				else 
					str[0] = lng("n/a");

				ComboBoxModel model = new DefaultComboBoxModel<String>(str);

				comboBox.setModel(model);

			} else {
				ComboBoxModel model = ComboBoxTableViewModelFactory.getViewModel(historize, lookupModel);
				comboBox.setModel(model);

				// set popupmenu size = maximum table width
				comboBox.setPreferredPopupSize(new Dimension(lookupModel.getWidth(), 100));

				// set column width
				for (int i = 0; i < lookupModel.size(); i++)
					comboBox.setRangeAt(i, lookupModel.getColWidth(i), 
							lookupModel.getColWidth(i)); 

				comboBox.setTableViewInPopup(true); 

			}

		} else {
			if (historize == null)  {
				String[] str = new String[1];
				if (data.getContent() != null)
					str[0] = data.getContent().toString(); 
				else 
					str[0] = lng("n/a");
				comboBox.setModel (new DefaultComboBoxModel<String>(str));
			} else {
				ComboBoxModel model = ComboBoxTableViewModelFactory.getViewModel(historize, lookupModel);
				comboBox.setModel(model);

			}
		}
	} 
	
	/**
	 * Looks up the display text for a message key in the un.asybrk message set, which supplies
	 * every title and error message shown.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk",property);
	}
}
