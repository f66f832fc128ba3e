/*
 * Reacts to a change of an item's extended procedure code. It looks up two action codes for the
 * code's two halves in reference tables, valid at the declaration's WDE date, and uses them to set
 * the item price field. It may also prompt for a previous-document reference and sets up the
 * item's RSV text as either plain free text or a processing-program lookup, which is then
 * validated. Finally it enables or disables the transit and guarantee fields and adds or removes
 * their mandatory rules. apply drives the whole sequence; setTransitFieldsState relies on addRule,
 * removeRule and clearData; setComboBoxModel fills the office list in the prompt.
 */
package un.broker.asysad.client.rules;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KLookupModel;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.client.swing.model.ReferenceComboBoxTableViewModel;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DefaultReferenceModel;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.RuleInterface;
import so.kernel.core.client.facets.TextDocument;
import so.kernel.core.events.DataVerify;
import so.kernel.core.rules.KR_DataMandatory;
import so.swing.KComboBox;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.models.ComboBoxTableViewModelFactory;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.DateButton;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Gsg;
import un.broker.asysad.client.VP_Itm;
import un.broker.asysad.sadUtil;
import un.broker.sharedUtils.ServerDate;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.client.FormatDictionary;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.HistorizedModelDelegator;
import un.kernel.core.VerifierDelegator;
import un.kernel.core.client.format.TextPatternFormatter;
import un.kernel.util.AWUtil;

/**
 * Rule checking the extended procedure code of an item against the
 * procedure and processing program tables, and setting the dependent
 * item and transit fields accordingly.
*/

public class R_ExecSuspProc extends Rule {
	/**
	 * Created on the first call to sharedInstance through the no-argument constructor, so its sad
	 * and vd stay null and apply on it stops before the free-text step.
	 */
	private static R_ExecSuspProc sharedInstance=null;
	/**
	 * Set only by the two-argument constructor; apply reads the document from the event into a
	 * local of the same name.
	 */
	D_asysad sad;
	/**
	 * Visual declaration whose first tabbed form holds the item pages; when null, apply returns
	 * before touching the RSV field or the transit fields.
	 */
	VD_asysad vd = null;

	public R_ExecSuspProc(D_asysad doc,VD_asysad vd) {
		this.sad = doc;
		this.vd = vd;
	}
	/**
	 * Not synchronized; the first call creates the instance and later calls return that same
	 * object.
	 */
	public final static R_ExecSuspProc sharedInstance(){
		if(null==sharedInstance)sharedInstance = new R_ExecSuspProc();
		return sharedInstance;
	}
	/**
	 * Every label and error text in this rule is resolved here from the "un.asybrk" message set,
	 * keyed by the English text.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
	private R_ExecSuspProc() {

	}

	/**
	 * Steps run in a fixed order: action-code lookup, price field, optional prompt, RSV setup and
	 * validation, transit state. Any early return skips every later step.
	 */
	public void apply(KernelEvent event) {
		String cppTab = "UN_CPP_TAB";
		String cprTab = "UN_CPR_TAB";
		String prgCuo = "UN_PRG_CUO";
		String prgTab = "UN_PRG_TAB";
		String prvAct = "";
		String reqAct = "";
		DataField field = event.getDataField();
		D_asysad sad = (D_asysad)field.getDocument();
		DS_Itm itm = (DS_Itm)field.getSubDocument();
		if (sad == null)return;
		int index = sad.ds("PTY").de("CLN").getInt(0);
		// Empty for a CLN of 0, otherwise index plus one as text, so 2 gives "3".
		String index_ = index==0?"":index+1+"";
		String extPrc = itm.ds("TAR").ds("PRC").de("EXT").getString("").trim();
		String natPrc = itm.ds("TAR").ds("PRC").de("NAT").getString("").trim();
		// Both the extended and the national procedure codes must be non-blank, or the rule
		// changes nothing.
		if (("".equals(extPrc) || ("".equals(natPrc))))return;
		String code = "";
		// Only a four-character extended code is handled; any other length skips every step,
		// including the transit fields. For "ABCD", "CD" is looked up in UN_CPP_TAB to give prvAct
		// and "AB" in UN_CPR_TAB to give reqAct.
		if (extPrc.length() == 4) {
			code = extPrc.substring(2, 4);
			ArefHTCompatible cppVerifier = VerifierDelegator.getVerifier(sad);
			// Returns ACT_COD values from rows whose CPP_COD equals the code and that are valid at
			// the WDE date; only the first value is used.
			Iterator<?> it = cppVerifier.find(cppTab, (Date)sad.ds("PTY").de("WDE").getContent(), "ACT_COD", "CPP_COD", code);
			String actCod = null;
			if (it.hasNext()) {
				actCod = (String)it.next();
				if (actCod != null)prvAct = actCod;
			}
			if (it != null)cppVerifier.closeIterator(it);
			code = extPrc.substring(0, 2);
			ArefHTCompatible cprVerifier = VerifierDelegator.getVerifier(sad);
			it = cprVerifier.find(cprTab, (Date)sad.ds("PTY").de("WDE").getContent(), "ACT_COD", "CPR_COD", code);
			if (it.hasNext()) {
				actCod = (String)it.next();
				if (actCod != null)reqAct = actCod;
			}
			if (it != null)cprVerifier.closeIterator(it);
			// reqAct starts as "" and is only replaced by a non-null value, so a lookup miss
			// leaves it empty and processing continues with an empty code.
			if (reqAct == null) return;
			// When reqAct is "03", the price field is enabled. Otherwise, in flow 0 it is cleared,
			// the null is committed as original content and the field is locked. In other flows
			// the FCX amount is copied into PRI when it is positive.
			if ("03".equals(reqAct)) itm.ds("TAR").de("PRI").setEnabled(true);
			else {
				if (sadUtil.getSADFlow( sad ) == 0) {
					itm.ds("TAR").de("PRI").tryToSetContent(null);
					itm.ds("TAR").de("PRI").changeOriginalContent();
					itm.ds("TAR").de("PRI").setEnabled(false);
				} else {
					DataField fcx = itm.ds("VIT").ds("INV").ds("AMT").de("FCX");
					// Commas are stripped before parsing, so "1,250.00" becomes 1250.00 and blank
					// content becomes 0. Other non-numeric text makes the BigDecimal constructor
					// throw NumberFormatException.
					BigDecimal fcxVal = new BigDecimal(AWUtil.removeCommas(fcx.getString("0").trim()));
					if (fcxVal.doubleValue()>0) {
						itm.ds("TAR").de("PRI").setDouble(fcxVal.doubleValue());
					}
				}
			}
			// Ask for the previous document reference when a legacy system is present
			if (("02".equals(prvAct) || "05".equals(prvAct))&& "Y".equals(GlobalConfigUtilities.getProperty("ASY++LegacyPresent"))){
				// The prompt appears only when prvAct is "02" or "05" and the ASY++LegacyPresent
				// property is "Y".
				JTextField yearField = new JTextField(4);
				TextPatternFormatter yearFormat = new TextPatternFormatter("N4");
				yearField.setDocument(new TextDocument(yearFormat));
				KComboBox officeBox = new KComboBox();
				officeBox.setBackground(Color.white);
				KLookupModel lookupModel = FormatDictionary.getInstance().getLookupFormat("CUO_CODNAM");
				HistorizedModelDelegator historize = DHMMapManager.getModel(sad,"UN_CUO_TAB",0);
				int maxLen = lookupModel.getFieldLength();
				setComboBoxModel(officeBox, null, historize, lookupModel, maxLen);
				JTextField refField = new JTextField(2);
				TextPatternFormatter refFormat = new TextPatternFormatter("UN1");
				refField.setDocument(new TextDocument(refFormat));
				JTextField dateField = new JTextField(11);
				TextPatternFormatter dateFormat = new TextPatternFormatter("N11");
				dateField.setDocument(new TextDocument(dateFormat));
				// The date button is backed by a ServerDate initialised from the document and the
				// event; its date becomes the last segment of the stored reference.
				ServerDate s_date = new ServerDate();
				s_date.initServerDate(sad, event);
				DateButton button = new DateButton(s_date);
				Calendar cal = Calendar.getInstance();
				String year = new String();
				// The fields are prefilled from the current PRV DOC value, read as '&'-separated
				// segments. For "YYYY&OFC1&R&…", the first four characters become the year (the
				// current year if they are not all digits). The text after position 5, up to the
				// next '&', becomes the office ("OFC1"). An empty value, or one shorter than four
				// characters, gives the current year and the declaration's own office code.
				if ("".equals(itm.ds("LNK").ds("PRV").de("DOC").getString("").trim())){
					yearField.setText(String.valueOf(cal.get(Calendar.YEAR)));
					officeBox.setSelectedItem(sad.ds("IDE").ds("CUO").de("COD").getString("").trim());
				}else if(itm.ds("LNK").ds("PRV").de("DOC").getString("").trim().length() >= 4){
					year = itm.ds("LNK").ds("PRV").de("DOC").getString("").trim().substring(0, 4);
					if(year.matches("[0-9]*"))yearField.setText(year);
					else yearField.setText(String.valueOf(cal.get(Calendar.YEAR)));
					if(itm.ds("LNK").ds("PRV").de("DOC").getString("").trim().length() > 5){
						String s = itm.ds("LNK").ds("PRV").de("DOC").getString("").trim().substring(5);
						int amp = s.indexOf("&");
						if (amp!=-1)officeBox.setSelectedItem(s.substring(0, amp));
						else officeBox.setSelectedItem(sad.ds("IDE").ds("CUO").de("COD").getString("").trim());
					}
					else officeBox.setSelectedItem(sad.ds("IDE").ds("CUO").de("COD").getString("").trim());
				}else{
					yearField.setText(String.valueOf(cal.get(Calendar.YEAR)));
					officeBox.setSelectedItem(sad.ds("IDE").ds("CUO").de("COD").getString("").trim());
				}
				// Labels go in column 0 and inputs in column 1. The date text field sits in column
				// 2 beside the reference on row 2, and the date button is in column 1 of row 3,
				// next to the "Registered on" label.
				GridBagLayout gridbag = new GridBagLayout();
				JPanel addPanel = new JPanel(gridbag);
				GridBagConstraints c = new GridBagConstraints();
				c.insets = new Insets(10, 10, 10, 10);
				c.anchor = GridBagConstraints.WEST;
				c.gridx = 1;
				c.gridy = 0;
				gridbag.setConstraints(yearField, c);
				c.gridy = 1;
				gridbag.setConstraints(officeBox, c);
				c.gridy = 2;
				gridbag.setConstraints(refField, c);
				c.gridx = 2;
				c.gridy = 2;
				gridbag.setConstraints(dateField, c);
				c.gridx = 1;
				c.gridy = 3;
				gridbag.setConstraints(button, c);
				JLabel yearLabel;
				JLabel officeLabel;
				JLabel refLabel;
				JLabel dateLabel;
				c.gridx = 0;
				c.gridy = 0;
				yearLabel = new JLabel(lng("Year"),SwingConstants.LEFT);
				gridbag.setConstraints(yearLabel, c);
				c.gridy = 1;
				officeLabel = new JLabel(lng("Office code"),SwingConstants.LEFT);
				gridbag.setConstraints(officeLabel, c);
				c.gridy = 2;
				refLabel = new JLabel(lng("Customs reference"),SwingConstants.LEFT);
				gridbag.setConstraints(refLabel, c);
				c.gridy = 3;
				dateLabel = new JLabel(lng("Registered on"),SwingConstants.LEFT);
				gridbag.setConstraints(dateLabel, c);
				addPanel.add(yearLabel);
				addPanel.add(yearField);
				addPanel.add(officeLabel);
				addPanel.add(officeBox);
				addPanel.add(refLabel);
				addPanel.add(refField);
				addPanel.add(dateLabel);
				addPanel.add(dateField);
				addPanel.add(button);
				// Modal OK/Cancel prompt; Cancel leaves PRV DOC unchanged and processing continues
				// with the RSV step.
				int chosenOption = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
						addPanel, lng("Previous document reference"), JOptionPane.OK_CANCEL_OPTION);
						if (chosenOption == JOptionPane.OK_OPTION) {
							// The year, reference and date text must be non-empty; the office
							// selection is not checked. A missing value shows a message and ends
							// apply, skipping the RSV and transit steps.
							if(!"".equals(yearField.getText()) && !"".equals(refField.getText()) && !"".equals(dateField.getText())) {
								Date docDate = button.getDate();
								// Stores five '&'-separated parts: year, office, reference, typed
								// date and the button's date in engine format. This is the layout
								// the prefill above parses.
								String prevDoc = yearField.getText().concat("&".concat(officeBox.getSelectedItem().toString().
										concat("&".concat(refField.getText().concat("&".concat(dateField.getText().concat("&".concat(AWUtil.dateToEngine(docDate)))))))));
								itm.ds("LNK").ds("PRV").de("DOC").setString(prevDoc);
							} else {
								KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),lng("All fields must be filled"));
								return;
							}
						}
			}
			// When neither action code is "20" or "50", RSV becomes plain free text. Otherwise it
			// becomes a processing-program lookup that must pass the checks below.
			if (!"20".equals(reqAct) && !"50".equals(reqAct) && !"20".equals(prvAct) && !"50".equals(prvAct)) {
				if(vd==null)return;
				VisualForm vf = vd.getFormAtTabbedPane(0);
				VisualPage vp = null;
				// With three items per page, the page is (RNK+1)/3, so RNK 1 gives page 0, RNK 2
				// to 4 give page 1 and RNK 5 gives page 2. Otherwise the page is RNK-1.
				if("Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage")))vp = vf.getPageAtTabbedPane((itm.de("RNK").getContentInteger().intValue()+1)/3);
				else vp = vf.getPageAtTabbedPane(itm.de("RNK").getContentInteger().intValue()-1);
				if(vp instanceof VP_Gsg){
					// If the current facet of the free-text field has two parameters, the RSV
					// content is cleared before a plain "X20" text facet is attached.
					if((((VP_Gsg)vp).getfieldoriFreeText(lng("Free text")).getFacetObj().getParam().length)==2)itm.ds("TXT").de("RSV").tryToSetContentNull();
					((VP_Gsg)vp).addFacetText(((VP_Gsg)vp).getfieldoriFreeText(lng("Free text")), itm.ds("TXT").de("RSV"), "X20");
				}else{
					if(!"Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"))){
						if((((VP_Itm)vp).getfieldoriFreeText(lng("Free text"),0).getFacetObj().getParam().length)==2)itm.ds("TXT").de("RSV").tryToSetContentNull();
						((VP_Itm)vp).addFacetText(((VP_Itm)vp).getfieldoriFreeText(lng("Free text"),0), itm.ds("TXT").de("RSV"), "X20");
					}
					else{
						// Slot within a three-item page is (RNK-2)%3, so RNK 2, 3 and 4 map to
						// slots 0, 1 and 2, and RNK 5 maps back to 0.
						if((((VP_Itm)vp).getfieldoriFreeText(lng("Free text"),(itm.de("RNK").getContentInteger().intValue()-2)%3).getFacetObj().getParam().length)==2)itm.ds("TXT").de("RSV").tryToSetContentNull();
						((VP_Itm)vp).addFacetText(((VP_Itm)vp).getfieldoriFreeText(lng("Free text"),(itm.de("RNK").getContentInteger().intValue()-2)%3), itm.ds("TXT").de("RSV"), "X20");
					}
				}
			} else {
				if(vd==null)return;
				// RSV is enabled so a program code can be entered through the lookup attached
				// below.
				itm.ds("TXT").de("RSV").setEnabled(true);
				VisualForm vf = vd.getFormAtTabbedPane(0);
				VisualPage vp = null;
				if("Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage")))vp = vf.getPageAtTabbedPane((itm.de("RNK").getContentInteger().intValue()+1)/3);
				else vp = vf.getPageAtTabbedPane(itm.de("RNK").getContentInteger().intValue()-1);
				// Attaches a historized lookup over UN_PRG_TAB in PRG_CODNAM format, choosing the
				// page and slot the same way as the free-text branch.
				if(vp instanceof VP_Gsg)((VP_Gsg)vp).addFacetHistorize(((VP_Gsg)vp).getfieldoriFreeText(lng("Processing program")), itm.ds("TXT").de("RSV"),DHMMapManager.getModel(sad,"UN_PRG_TAB",0),"PRG_CODNAM");
				else{
					if(!"Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage")))((VP_Itm)vp).addFacetHistorize(((VP_Itm)vp).getfieldoriFreeText(lng("Processing program"),0), itm.ds("TXT").de("RSV"),DHMMapManager.getModel(sad,"UN_PRG_TAB",0),"PRG_CODNAM");
					else ((VP_Itm)vp).addFacetHistorize(((VP_Itm)vp).getfieldoriFreeText(lng("Processing program"),(itm.de("RNK").getContentInteger().intValue()-2)%3), itm.ds("TXT").de("RSV"),DHMMapManager.getModel(sad,"UN_PRG_TAB",0),"PRG_CODNAM");
				}
				int chosenOption = JOptionPane.OK_OPTION;
					boolean prgOK = true;
					String prgCod = null;
					prgOK = true;
					// The checks run in order: program present, program paired with the
					// declaration office, company match, action match. Each failure sets an error
					// on the listed fields and ends apply before the transit step.
					prgCod = itm.ds("TXT").de("RSV").getContentString();
					if (prgCod == null || "".equals(prgCod)) {
						String shortm = lng("Processing program is mandatory");
						setError( getList(new MessageDestination[]{itm.ds("TAR").ds("PRC").de("EXT"), itm.ds("TXT").de("RSV")}),
								shortm, getList(new MessageDestination[]{itm.ds("TAR").ds("PRC").de("EXT"), itm.ds("TXT").de("RSV")}));
						prgOK = false;
						return;
					}
					boolean found = false;
					ArefHTCompatible verifier = VerifierDelegator.getVerifier(sad);
					Date wde = (Date)sad.ds("PTY").de("WDE").getContent();
					// With column arrays, contains matches a row valid at WDE where every listed
					// column equals its paired value.
					found = verifier.contains(prgCuo, wde, new String[]{"PRG_COD","CUO_COD"},new Object[]{prgCod, sad.ds("IDE").ds("CUO").de("COD").getString("")});
					if (!found) {
						String shortm = lng("Office code of processing program does not match office code of declaration");
						setError( getList(new MessageDestination[]{itm.ds("TAR").ds("PRC").de("EXT"), sad.ds("IDE").ds("CUO").de("COD")}),
								shortm, getList(new MessageDestination[]{itm.ds("TAR").ds("PRC").de("EXT"), sad.ds("IDE").ds("CUO").de("COD")}));
						prgOK = false;
						return;
					}
					found = false;
					boolean prgCodFound = verifier.contains(prgTab, wde, "PRG_COD", prgCod);
					DataField cmp = null;
					// The company compared depends on flow: flow 0 uses CMP.EXP.COD and other
					// flows use CMP.CON.COD. If the program has no UN_PRG_TAB row, found stays
					// false and cmp stays null.
					if (prgCodFound) {
						if (sadUtil.getSADFlow( sad) == 0 ) {
							if (verifier.contains(prgTab, wde, new String[]{"PRG_COD","CMP_COD"},new Object[]{prgCod.trim(), sad.ds("CMP").ds("EXP").de("COD").getString("").trim()})) {
								found = true;
							}
							cmp =  sad.ds("CMP").ds("EXP").de("COD");
						} else {
							if (verifier.contains(prgTab, wde, new String[]{"PRG_COD","CMP_COD"},new Object[]{prgCod.trim(), sad.ds("CMP").ds("CON").de("COD").getString("").trim()})) {
								found = true;
							}
							cmp =  sad.ds("CMP").ds("CON").de("COD");
						}
					}
					if (!found) {
						String shortm = lng("Company of processing program is not compatible with this declaration");
						setError( getList(new MessageDestination[]{itm.ds("TAR").ds("PRC").de("EXT"), cmp, itm.ds("normal").ds("TXT").de("RSV")}),
								shortm, getList(new MessageDestination[]{itm.ds("TAR").ds("PRC").de("EXT"), cmp, itm.ds("normal").ds("TXT").de("RSV")}));
						prgOK = false;
						return;
					}
					found = false;
					// The program must carry ACT_COD "20" or "50" in UN_PRG_TAB. It passes if it
					// also has a row matching reqAct, or failing that prvAct. For example, reqAct
					// "20" with a program row of "20" passes.
					prgCodFound = verifier.contains(prgTab, wde, "PRG_COD", prgCod);
					if (prgCodFound) {
						boolean reqActEquals20 = verifier.contains(prgTab, wde, new String[]{"PRG_COD","ACT_COD"},new Object[]{prgCod, "20"});
						boolean reqActEquals50 = verifier.contains(prgTab, wde, new String[]{"PRG_COD","ACT_COD"},new Object[]{prgCod, "50"});
						if (reqActEquals20 || reqActEquals50) {
							boolean reqActEqualsActCod = verifier.contains(prgTab, wde, new String[]{"PRG_COD","ACT_COD"},new Object[]{prgCod, reqAct});
							if (reqActEqualsActCod) {
								found = true;
							} else {
								boolean prvActEqualsActCod = verifier.contains(prgTab, wde, new String[]{"PRG_COD","ACT_COD"},new Object[]{prgCod, prvAct});
								if (prvActEqualsActCod) { found = true; }
							}
						}
					}
					if (!found) {
						String shortm = lng("Action code of program does not match that of the requested procedure");
						setError( getList(new MessageDestination[]{itm.ds("TAR").ds("PRC").de("EXT")}),
								shortm, getList(new MessageDestination[]{itm.ds("TAR").ds("PRC").de("EXT")}));
						prgOK = false;
						return;
					}
					if (prgOK) {
						// Writes RSV's own content back through setString once every check has
						// passed.
						itm.ds("TXT").de("RSV").setString(itm.ds("TXT").de("RSV").getContentString());
					}
					if (!prgOK) {
						itm.ds("TAR").ds("PRC").de("EXT").setString("");
						itm.ds("TAR").ds("PRC").de("EXT").changeOriginalContent();
						itm.ds("TXT").de("RSV").setString("");
						itm.ds("TXT").de("RSV").changeOriginalContent();
					}
			}
			// Transit fields are enabled and mandatory only for action code 08
			String state = sad.getDocumentStatus();
			boolean T1FieldsMandatory = "08".equals(reqAct);
			// Mandatory depends on reqAct alone, while enabled also needs a null, "Stored" or
			// "Registered" status. Any other status gives mandatory but disabled fields, and their
			// data is kept.
			boolean enabled = (state == null || state.equals("Stored") || "Registered".equals(state)) && T1FieldsMandatory;
			// Fires a kernel event carrying the mandatory flag as content.
			sad.fire(new KernelEvent(Boolean.valueOf(T1FieldsMandatory),2057));

			// With reqAct "05", the guarantee name is kept when the transit fields are cleared.
			boolean clrGty=true;
			if (reqAct!=null && !"".equals(reqAct))
				if ("05".equals(reqAct))
					clrGty=false;

			setTransitFieldsState(sad, enabled, T1FieldsMandatory,clrGty);
			// For "05" or "50" with SusCmpGty set to "Y", the guarantee name is re-enabled after
			// setTransitFieldsState may have disabled it. A "CmpGty" finder is attached only if no
			// finder is present, so a "Gty" finder attached on enabling stays.
			if (reqAct!=null && !"".equals(reqAct))
				if (("05".equals(reqAct) || "50".equals(reqAct)) && "Y".equals(GlobalConfigUtilities.getProperty("Client.AW.GtyStd.SusCmpGty") ) ){
					sad.ds("FIN").ds("GTY").de("NAM").setEnabled(true);
					if (sad.ds("FIN").ds("GTY").de("NAM").getAttachedFinder()==null){
						sad.ds("FIN").ds("GTY").de("NAM").setAttachedFinder( "CmpGty", "cmpgty_code", lng("Guarantee account"));
					}
				}

		}
	}
	/**
	 * Registers the rule for DATA_VERIFY and fires a DataVerify at once, so the field is checked
	 * against it immediately.
	 */
	private void addRule(Rule rule, DataField field) {
		field.addRule(rule, KernelEventConstants.DATA_VERIFY);
		KernelEvent ev = new DataVerify(field);
		field.fire(ev);
	}
	/**
	 * Sets the transit fields and DEC REP to null and commits each null as original content; the
	 * guarantee name is cleared only when clrGty is true.
	 */
	private void clearData(Document sad, boolean clrGty){
		sad.ds("TRS").ds("RSP").de("COD").tryToSetContent(null);
		sad.ds("TRS").ds("RSP").de("COD").changeOriginalContent();
		sad.ds("TRS").ds("RSP").de("NAM").tryToSetContent(null);
		sad.ds("TRS").ds("RSP").de("NAM").changeOriginalContent();
		sad.ds("TRS").ds("RSP").de("REP").tryToSetContent(null);
		sad.ds("TRS").ds("RSP").de("REP").changeOriginalContent();
		sad.ds("TRS").ds("SGT").de("PLC").tryToSetContent(null);
		sad.ds("TRS").ds("SGT").de("PLC").changeOriginalContent();
		sad.ds("TRS").ds("SGT").de("DAT").tryToSetContent(null);
		sad.ds("TRS").ds("SGT").de("DAT").changeOriginalContent();
		sad.ds("TRS").ds("DES").de("CUO").tryToSetContent(null);
		sad.ds("TRS").ds("DES").de("CUO").changeOriginalContent();
		sad.ds("TRS").ds("DES").de("NAM").tryToSetContent(null);
		sad.ds("TRS").ds("DES").de("NAM").changeOriginalContent();
		sad.ds("TRS").ds("DES").de("CTY").tryToSetContent(null);
		sad.ds("TRS").ds("DES").de("CTY").changeOriginalContent();
		sad.ds("DEC").de("REP").tryToSetContent(null);
		sad.ds("DEC").de("REP").changeOriginalContent();

		if (clrGty){
			sad.ds("FIN").ds("GTY").de("NAM").tryToSetContent(null);
			sad.ds("FIN").ds("GTY").de("NAM").changeOriginalContent();
		}
	}
	/**
	 * Looks up a DATA_VERIFY rule assignable to the given rule's class. If one is found, it is
	 * removed, its verify messages are cleared and the error status is reset to UNKNOWN; otherwise
	 * nothing changes.
	 */
	private void removeRule(Rule rule, DataField field){
		RuleInterface mandatoryRule = field.getAssignableRule(rule.getClass(),KernelEventConstants.DATA_VERIFY);
		field.getRules();
		if (mandatoryRule != null) {
			field.removeRule(mandatoryRule);
			field.clearMessages(KernelEventConstants.DATA_VERIFY);
			field.setErrorStatus(Data.UNKNOWN);
		}
	}
	/**
	 * Picks the combo model from two facts: whether the lookup has more than one column and
	 * whether model is null. A null model yields a one-entry list of the field content or "n/a",
	 * which reads field, so field must then be non-null.
	 */
	private void setComboBoxModel(KComboBox fieldBox, DataField field,
			HistorizedModelDelegator model, KLookupModel lookupModel, int length) {
		ComboBoxModel viewModel;
		String[] values;
		if (lookupModel.size() > 1) {
			if (model == null){
				values = new String[1];
				if (field.getContent() != null) values[0] = field.getContent().toString();
				else values[0] = lng("n/a");
				viewModel = new DefaultComboBoxModel( values );
				fieldBox.setModel(viewModel);
			}
			else{
				// Multi-column lookups get a table popup as wide as the lookup and 100 high, with
				// each column range fixed to its own width.
				viewModel = ComboBoxTableViewModelFactory.getViewModel( model,lookupModel);
				fieldBox.setModel(viewModel);
				Dimension tableDimension = new Dimension(lookupModel.getWidth(), 100);
				fieldBox.setPreferredPopupSize(tableDimension);
				for (int iii= 0; iii < lookupModel.size(); iii++){
					fieldBox.setRangeAt(iii, lookupModel.getColWidth(iii), lookupModel.getColWidth(iii));
				}
				fieldBox.setTableViewInPopup(true);
			}
		}
		else if (model == null){
			values = new String[1];
			if (field.getContent() != null) values[0] = field.getContent().toString();
			else values[0] = lng("n/a");
			fieldBox.setModel(new DefaultComboBoxModel( values ));

		}else{
			viewModel = ComboBoxTableViewModelFactory.getViewModel( model,lookupModel);
			fieldBox.setModel(viewModel);
		}
	}
	/**
	 * Same four cases as the historized variant, but a non-null model is wrapped in a
	 * ReferenceComboBoxTableViewModel.
	 */
	private void setComboBoxModel(KComboBox fieldBox, DataField field, DefaultReferenceModel model, KLookupModel lookupModel, int length) {
		if (lookupModel.size() > 1) {
			if (model == null){
				String[] values = new String[1];
				if (field.getContent() != null) values[0] = field.getContent().toString();
				else values[0] = lng("n/a");
				ComboBoxModel viewModel = new DefaultComboBoxModel( values );
				fieldBox.setModel(viewModel);
			}
			else{
				ComboBoxModel viewModel2 = new ReferenceComboBoxTableViewModel(model,lookupModel);
				fieldBox.setModel(viewModel2);
				Dimension tableDimension = new Dimension(lookupModel.getWidth(), 100);
				fieldBox.setPreferredPopupSize(tableDimension);
				for (int iii= 0; iii < lookupModel.size(); iii++){
					fieldBox.setRangeAt(iii, lookupModel.getColWidth(iii), lookupModel.getColWidth(iii));
				}
				fieldBox.setTableViewInPopup(true);
			}
		}
		else if (model == null){
			String[] values = new String[1];
			if (field.getContent() != null) values[0] = field.getContent().toString();
			else values[0] = lng("n/a");
			fieldBox.setModel(new DefaultComboBoxModel( values ));

		}else{
			ComboBoxModel viewModel2 = new ReferenceComboBoxTableViewModel(model,lookupModel);
			fieldBox.setModel(viewModel2);
		}
	}
	/**
	 * Enables or disables ten fields together and attaches a "Gty" finder to the guarantee name
	 * when enabling it if none is present. Seven of the ten get the mandatory rule when mandatory
	 * and lose it otherwise; RSP NAM, DES CTY and the guarantee name never get it.
	 */
	private void setTransitFieldsState(Document sad, boolean state, boolean mandatory, boolean clrGty) {
		KR_DataMandatory mandatoryRule = KR_DataMandatory.sharedInstance();
		sad.ds("TRS").ds("RSP").de("COD").setEnabled(state);
		sad.ds("TRS").ds("RSP").de("NAM").setEnabled(state);
		sad.ds("TRS").ds("RSP").de("REP").setEnabled(state);
		sad.ds("TRS").ds("SGT").de("PLC").setEnabled(state);
		sad.ds("TRS").ds("SGT").de("DAT").setEnabled(state);
		sad.ds("TRS").ds("DES").de("CUO").setEnabled(state);
		sad.ds("TRS").ds("DES").de("NAM").setEnabled(state);
		sad.ds("TRS").ds("DES").de("CTY").setEnabled(state);
		sad.ds("FIN").ds("GTY").de("NAM").setEnabled(state);
		if (state && sad.ds("FIN").ds("GTY").de("NAM").getAttachedFinder()==null)
			sad.ds("FIN").ds("GTY").de("NAM").setAttachedFinder( "Gty", "gty_code", lng("Guarantee account"));
		sad.ds("DEC").de("REP").setEnabled(state);
		// Data is cleared only when the fields are both disabled and not mandatory, so mandatory
		// but disabled fields keep their values.
		if (!state && !mandatory) clearData(sad,clrGty);
		if (mandatory) {
			addRule(mandatoryRule, sad.ds("TRS").ds("RSP").de("COD"));
			addRule(mandatoryRule, sad.ds("TRS").ds("RSP").de("REP"));
			addRule(mandatoryRule, sad.ds("TRS").ds("SGT").de("PLC"));
			addRule(mandatoryRule, sad.ds("TRS").ds("SGT").de("DAT"));
			addRule(mandatoryRule, sad.ds("TRS").ds("DES").de("CUO"));
			addRule(mandatoryRule, sad.ds("TRS").ds("DES").de("NAM"));
			addRule(mandatoryRule, sad.ds("DEC").de("REP"));
		} else {
			removeRule(mandatoryRule, sad.ds("TRS").ds("RSP").de("COD"));
			removeRule(mandatoryRule, sad.ds("TRS").ds("RSP").de("REP"));
			removeRule(mandatoryRule, sad.ds("TRS").ds("SGT").de("PLC"));
			removeRule(mandatoryRule, sad.ds("TRS").ds("SGT").de("DAT"));
			removeRule(mandatoryRule, sad.ds("TRS").ds("DES").de("CUO"));
			removeRule(mandatoryRule, sad.ds("TRS").ds("DES").de("NAM"));
			removeRule(mandatoryRule, sad.ds("DEC").de("REP"));
		}
	}
}
