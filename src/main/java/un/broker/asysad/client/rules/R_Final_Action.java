/*
 * Runs as a client rule on a declaration that is about to be sent. It first calls middle event 330
 * to refresh the selectivity flags, then picks a confirmation question by operation ID, or runs
 * field and colour checks, and consumes the event to stop the send when the user declines or a
 * check fails. For the assessment operations, when the duty amount is positive and the verifier
 * matches UN_MOD_TAB, it shows a payment dialog. The inner PayAction toggles that dialog's fields
 * and apply validates them in a loop. The widgets and amounts live in fields so apply and both
 * inner listeners share them, and the progress bar appears only for an event still unconsumed.
 */
package un.broker.asysad.client.rules;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import so.i18n.IntlObj;
import so.kernel.client.ClientHTVerifier;
import so.kernel.client.DesktopMain;
import so.kernel.client.FormatDictionary;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.KLookupModel;
import so.kernel.client.KOuterPage;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.HTVerifier;
import so.kernel.core.KernelEvent;
import so.kernel.core.Message;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.kernel.core.ht.DefaultHistorizeModel;
import so.swing.KComboBox;
import so.swing.KLabel;
import so.swing.KOptionPane;
import so.swing.KTextField;

import un.adtcommons.visual.ClientProgressBarFactory;
import un.adtcommons.visual.ProgressBar;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_Final_Action extends Rule implements PropertyChangeListener {
	private KEndOfTransactionDialog dlg;
	private JCheckBox chkPaySAD;
	private KComboBox payMopCombo;
	private KComboBox payBnkCombo;
	private KTextField payText;
	private JFormattedTextField payAmtTnd;
	private JFormattedTextField payAmtChg;
	private KLabel payLabel;
	private KLabel TndLabel;
	private KLabel ChgLabel;
	private DecimalFormat numberFormat;
	/**
	 * Duty amount read from FIN.AMT.DTY in apply's payment branch and compared with the tendered
	 * amount by both apply and PayAction; it stays null until that branch runs.
	 */
	private Double amtTBP;
	private String currency;
	/**
	 * Always set to the empty string and passed to setMessage to clear an earlier warning in the
	 * dialog.
	 */
	private String msg;
	/**
	 * Last selected means of payment, written by PayAction when the checkbox or combo fires and
	 * again by apply's validation loop.
	 */
	private String payMop;
	
	/**
	 * Supplied through the constructor and shown by apply only when the event survives all checks
	 * and confirmations.
	 */
	ProgressBar progressPopup;
	public R_Final_Action(ProgressBar progressPopup) {
		this.progressPopup = progressPopup;
	}
	
	public void apply(KernelEvent e) {		
		// Both casts assume the rule is attached to PrepareDocumentToSendEvent with a D_asysad
		// source; any other event throws ClassCastException here.
		D_asysad sad = (D_asysad) e.getSource();
		String message = null;
		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;
		int op = ev.getOperation().getID();		
		boolean confirmationRequired = false;
		boolean confirmationColorReqired = false;
		// Builds a request tree under "normal" holding copies of the declaration's IDE.TYP.PRC,
		// IDE.TYP.SAD and IDE.CUO.COD, which is the only input sent with middle event 330.
		DataSet source = new DataSet();
		source.seg("normal").seg("IDE").seg("TYP").add("PRC").copyFrom(sad.ds("IDE").ds("TYP").de("PRC"));
		source.ds("normal").ds("IDE").ds("TYP").add("SAD").copyFrom(sad.ds("IDE").ds("TYP").de("SAD"));
		source.ds("normal").ds("IDE").seg("CUO").add("COD").copyFrom(sad.ds("IDE").ds("CUO").de("COD"));
		
		TransactionEvent te = sad.applyMiddleEvent(330, source); 
		boolean flgSelectivityAfterAssessment = false;

		// The flags are copied only when the call returns a result and no exception; otherwise
		// flgSelectivityAfterAssessment stays false, which routes operations 286 to 290 into the
		// second half of the reroute condition below.
		if (te.getException() == null && te.getResult() != null)  {
			flgSelectivityAfterAssessment = te.getResult().de("FLGSELAFTASS").getBoolean();
			sad.de("FLGSELAFTASS").tryToSetContent(flgSelectivityAfterAssessment);
			sad.de("FLGGSEL").tryToSetContent(te.getResult().de("FLGGSEL").getBoolean());
		}		

		// Assessed declaration
		if (op == 324) {
			message = lng("Do you really want to modify this assessed declaration?");
			confirmationRequired = true;
		} else if (op == 382) {
			message = lng("Do you really want to respond to query?");
			confirmationRequired = true;
		} else if (op == 261) {
			message = lng("Do you really want to cancel this declaration") + " " + sad.ds("IDE").ds("REG").de("SER").getString("") + " " + sad.ds("IDE").ds("REG").de("NBR").getString("") + " ?";
			confirmationRequired = true;			
		} else if (op == 298) {
			message = lng("Do you really want to clear this declaration")  + " " + sad.ds("IDE").ds("REG").de("SER").getString("") + " " + sad.ds("IDE").ds("REG").de("NBR").getString("") + " ?";
			confirmationRequired = true;	
		} else if (op == 266 || op == 267) {
			message = lng("Do you really want to delete this declaration")  + " " + sad.ds("IDE").ds("REG").de("SER").getString("") + " " + sad.ds("IDE").ds("REG").de("NBR").getString("") + " ?";
			confirmationRequired = true;
		} else if (op == 259 || op == 278 || op == 280 || op == 281) {
			// An already selected declaration has to be re-routed before assessment
			if (!"1".equals(sad.ds("PTY").ds("COL").de("IND").getString("").trim())
					&& !"0".equals(sad.ds("PTY").ds("COL").de("IND").getString("").trim())
					&& !"".equals(sad.ds("PTY").ds("COL").de("IND").getString("").trim())) {
				message = lng("Declaration already selected,");
				message = message + "\n" + lng("Please re-route the declaration first");
				KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), message, lng("Error"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
				e.consume();
				return;
			}
			System.out.println("OAS++ " + sad.ds("PTY").de("OAS").getString(""));
			System.out.println("ADM " + sad.de("ADM").getContent());
			message = lng("Do you really want to assess this declaration")  + " " + sad.ds("IDE").ds("REG").de("SER").getString("") + " " + sad.ds("IDE").ds("REG").de("NBR").getString("") + " ?";
			confirmationRequired = true;
		} else if (flgSelectivityAfterAssessment && ( op == 288 || op == 290
				|| op == 286 
				|| op == 287) || 
				(!flgSelectivityAfterAssessment && ( op == 286
				|| op == 287 || op == 288
				|| op == 289 || op == 290
				) ) ) {			
			message = lng("Do you really want to reroute this declaration")  + " " + sad.ds("IDE").ds("REG").de("SER").getString("") 
				+ " " + sad.ds("IDE").ds("REG").de("NBR").getString("") + " ?";
			confirmationRequired = true;
			confirmationColorReqired = true;				
		} else if (op == 276 || op == 273) {
			
			// Init set
			boolean error = false;			
			DataSet cmp = sad.ds("CMP");
			DataSet dec = sad.ds("DEC");			
			
			// Verify fields
			cmp.ds("EXP").de("COD").fire(new KernelEvent(cmp.ds("EXP").de("COD"), 19));
			error = error || (cmp.ds("EXP").de("COD").getErrorStatus() == DataField.ERROR);
			cmp.ds("CON").de("COD").fire(new KernelEvent(cmp.ds("CON").de("COD"), 19));
			error = error || (cmp.ds("CON").de("COD").getErrorStatus() == DataField.ERROR);
			cmp.ds("FIS").de("COD").fire(new KernelEvent(cmp.ds("FIS").de("COD"), 19));
			error = error || (cmp.ds("FIS").de("COD").getErrorStatus() == DataField.ERROR);
			dec.de("COD").fire(new KernelEvent(dec.de("COD"), 19));
			error = error || (dec.de("COD").getErrorStatus() == DataField.ERROR);			
			
			// Show error message 
			if (error) {
				// Joins every message in the document's container as "- text" lines and passes the
				// whole block through lng before showing it.
				Enumeration<?> msgs = ((Document)sad).getMessageContainer().getMessages();
				String error_msg = "";
				while (msgs.hasMoreElements()) {
					error_msg = error_msg + "- " + (String) ((Message) msgs.nextElement()).getMessage() + "\n";
				}
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("This declaration cannot be validated") + "\n\n" + lng(error_msg));
				e.consume();
				return;
			}
			
			// Update reference year from the working date
			Calendar cal = Calendar.getInstance();
			cal.setTime((Date)sad.ds("PTY").de("WDE").getContent());
			int curYear = cal.get(Calendar.YEAR);			
			if(op == 276 || op == 259) {
				sad.ds("DEC").ds("REF").de("YER").tryToSetContent(curYear);				
				// changeOriginalContent is called after the set so that the new year counts as the
				// field's original value rather than as an edit.
				sad.ds("DEC").ds("REF").de("YER").changeOriginalContent();
			}
			
			message = lng("Do you really want to validate this declaration?");
			confirmationRequired = true;
		}		

		if (confirmationRequired) {			
			int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), message, lng("Confirmation"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null);
			// Only the first option (JOptionPane.OK_OPTION, value 0) lets the send go on; Cancel
			// or closing the window (-1) consumes the event.
			if (answer != 0) {
				e.consume();				
			}			
		}
		
		boolean inputIsValid;
		// The payment dialog is offered only for the four assessment IDs, and only when the IND
		// check and the confirmation left the event unconsumed.
		if ((op == 259 ||
				op == 278 ||
				op == 280 ||
				op == 281) &&
				e.isConsumed()==false) {
			// A missing duty defaults to 0.0, so a declaration with no duty, or a zero or negative
			// duty, skips the dialog entirely.
			amtTBP = new Double(sad.ds("FIN").ds("AMT").de("DTY").getDouble(0.0));
			if  (amtTBP > 0.0) {
				// create window for payment
				currency = GlobalConfigUtilities.getProperty("Client.AW.CurrencyCode");
				Date wde = (Date) sad.ds("PTY").de("WDE").getContent();
				String typ = sad.ds("IDE").ds("TYP").de("SAD").getString("").trim();
				String prc = sad.ds("IDE").ds("TYP").de("PRC").getString("").trim();
				HTVerifier verifier = ClientHTVerifier.getHTVerifier(sad);
				inputIsValid = false;
				// The dialog is built only when verifier.contains returns true for UN_MOD_TAB at
				// the working date, with MOD_COD, CP1_COD and MOD_DSC2 matched against the type,
				// the procedure and "YES".
				if (verifier.contains("UN_MOD_TAB",wde, new String[]{"MOD_COD", "CP1_COD", "MOD_DSC2" }, new String[]{typ, prc, "YES"})) {
					VD_asysad vd = (VD_asysad)sad.ds("IDE").ds("TYP").de("SAD").getVisualDocument();					
					JLabel labelInfo = new JLabel();
					labelInfo.setOpaque(true);
					// One PayAction instance serves the checkbox, the means-of-payment combo and
					// the tendered field, and tells them apart by event source.
					ActionListener listener = new PayAction();
					KeyListener keypressed = new TextFieldListener();
					//  Dialog is used to prompt the user if SAD needs to be
					//  paid and, if so, input amount to pay and other details.
					msg = "";
					labelInfo.setText("   " + lng("AMOUNT") + "   \n" + sad.ds("FIN").ds("AMT").de("DTY").getString("").trim() + "   ");
					labelInfo.setBackground(Color.white);
					labelInfo.setForeground(Color.black);
					int typebox = 9;
					dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), msg, typebox, labelInfo);
					dlg.setSize(900, 400);
					KOuterPage payPanel = new KOuterPage(vd);
					chkPaySAD = new JCheckBox(lng("Automatic Payment S.A.D?"));
					// The leading empty item leaves no means of payment chosen at first; apply
					// rejects it. Later comparisons call lng on the same keys, so they keep
					// matching in every language.
					payMopCombo = new KComboBox(new String[] { "", lng("In cash"), lng("Cheque"), lng("Credit Card"), lng("Debit Card") });
					payMopCombo.setBackground(Color.white);
					payBnkCombo = new KComboBox();
					payBnkCombo.setPreferredSize(new Dimension(150, 20));
					payBnkCombo.setBackground(Color.white);
					// The bank combo is filled by R_GetBol.setComboBoxModel from the UN_BNK_TAB
					// history model, using the BNK_CODNAM lookup format and its field length.
					KLookupModel lookupModelBank = FormatDictionary.getInstance().getLookupFormat("BNK_CODNAM");
					DefaultHistorizeModel historize =sad.htI18n("UN_BNK_TAB", 0);
					int maxLen = lookupModelBank.getFieldLength();
					R_GetBol.setComboBoxModel(payBnkCombo, null, historize, lookupModelBank, maxLen);
					chkPaySAD.addActionListener(listener);
					payMopCombo.addActionListener(listener);
					payLabel = new KLabel(lng("M.O.P"));
					payText = new KTextField();

					payAmtTnd = new JFormattedTextField(numberFormat);
					// The tendered amount starts at 0, so a cash payment left untouched fails the
					// "insufficient" test for any positive duty.
					payAmtTnd.setValue(new Double(0));	// Sets the default value in the field
					payAmtTnd.setColumns(11); 			// Number of columns in the text field
					payAmtTnd.addPropertyChangeListener("value", this); // Include listener
					payAmtTnd.setEnabled(true);
					payAmtTnd.addActionListener(listener);
					// TextFieldListener drops typed characters other than digits and '.'.
					payAmtTnd.addKeyListener(keypressed);

					payAmtChg = new JFormattedTextField(numberFormat);
					ChgLabel = new KLabel();

					// Create labels to indicate input of tendered amount (TndLabel) and change (ChgLabel)
					TndLabel = new KLabel(lng("Tendered ") + currency);
					// Every payment control except the checkbox starts hidden, and PayAction
					// reveals them as the checkbox and combo change.
					payText.setVisible(false);
					payMopCombo.setVisible(false);
					payBnkCombo.setVisible(false);
					TndLabel.setVisible(false);
					ChgLabel.setVisible(false);
					payAmtTnd.setVisible(false);
					payAmtChg.setVisible(false);
					payLabel.setVisible(false);
					GroupLayout payLayout = new GroupLayout(payPanel); 
					payPanel.setLayout(payLayout);
					payPanel.setSize(900, 360);
					// Lays the controls out in one row: checkbox, M.O.P label, means combo,
					// tendered label and field, change label, reference text, then bank combo, all
					// aligned on their baseline.
					payLayout.setHorizontalGroup(payLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
							payLayout.createSequentialGroup().
							addComponent(chkPaySAD).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(payLabel, 
									GroupLayout.PREFERRED_SIZE, 60,
									GroupLayout.PREFERRED_SIZE).addComponent(payMopCombo, GroupLayout.PREFERRED_SIZE, 
											120, 
											GroupLayout.PREFERRED_SIZE).addComponent(TndLabel, GroupLayout.PREFERRED_SIZE, 
													120, 
													GroupLayout.PREFERRED_SIZE).addComponent(payAmtTnd, GroupLayout.PREFERRED_SIZE,
															120, 
															GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(ChgLabel, 
																	GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE).addComponent(payText, 
																			GroupLayout.PREFERRED_SIZE, 
																			120, 
																			GroupLayout.PREFERRED_SIZE).addComponent(payBnkCombo, 
																					GroupLayout.PREFERRED_SIZE, 
																					80, 
																					GroupLayout.PREFERRED_SIZE)));
					payLayout.setVerticalGroup(payLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
							payLayout.createSequentialGroup().addContainerGap().addGroup(
									payLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(chkPaySAD).addComponent(
											payLabel).addComponent(TndLabel).addComponent(ChgLabel).addComponent(payMopCombo, 
													GroupLayout.PREFERRED_SIZE, 
													GroupLayout.DEFAULT_SIZE, 
													GroupLayout.DEFAULT_SIZE).addComponent(payText, 
															GroupLayout.DEFAULT_SIZE, 
															GroupLayout.DEFAULT_SIZE, 
															GroupLayout.DEFAULT_SIZE).addComponent(payAmtTnd, 
																	GroupLayout.PREFERRED_SIZE, 
																	GroupLayout.DEFAULT_SIZE, 
																	GroupLayout.DEFAULT_SIZE).addComponent(payBnkCombo, 
																			GroupLayout.PREFERRED_SIZE, 
																			GroupLayout.PREFERRED_SIZE, 
																			GroupLayout.DEFAULT_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, 
																					Short.MAX_VALUE)));

					dlg.addSelectionComponent(payPanel);
					// Each pass shows the dialog and then, if the checkbox is ticked, validates
					// the input and leaves a message in the dialog; the loop repeats while the box
					// is ticked and the input is invalid, so the user sees that message on the
					// next show, and an unticked box ends the loop after one pass.
					do {
						inputIsValid = false;
						dlg.show();
						int option = dlg.getOption();

						if (chkPaySAD.isSelected()) {
							try {
								// Blank or non-numeric text makes parseDouble throw, as does a
								// null combo selection at the equals call, and both land in the
								// catch below.
								Double tndAmt = Double.parseDouble(payAmtTnd.getText());
								payMop = (String) payMopCombo.getSelectedItem();
								if (payMop.equals("")) {
									dlg.setMessage(lng("PLEASE SELECT MEANS OF PAYMENT!"));
									inputIsValid = false;
								} else if (payMop.equals(lng("In cash"))) {
									// Worked example with a duty of 150.0: tendering 150.0 is
									// accepted at once. Tendering 200.0 is refused until Enter has
									// made PayAction write "50.0" into the change field, because
									// String.valueOf(200.0 - 150.0) must equal that text exactly.
									if (tndAmt < amtTBP) {
										dlg.setMessage(lng("AMOUNT TENDERED IS INSUFFICIENT!"));
										inputIsValid = false;
										payAmtChg.setVisible (false);
										ChgLabel.setVisible (false);
									} else {
										if ( (!tndAmt.equals(amtTBP)) && (!payAmtChg.isVisible() || !String.valueOf(tndAmt - amtTBP).equals(payAmtChg.getText())) ) {
											// Not exact amount and change hasn't yet been calculated
											dlg.setMessage(lng("PLEASE PRESSS ENTER TO CALCULATE CHANGE"));	
											inputIsValid = false;
										} else {
											dlg.setMessage(msg);
											payAmtChg.setVisible (true);
											ChgLabel.setVisible (true);
											inputIsValid = true;
										}	
									}
								} else if (payMop.equals(lng("Cheque")) || payMop.equals(lng("Debit Card")) || payMop.equals(lng("Credit Card"))) {
									// Cheque and card payments need a non-empty reference and a
									// non-empty bank selection. Their tendered text is "0.0", set
									// by PayAction, so the parse above succeeds.
									if (payText.getText().equals("") || payBnkCombo.getSelectedItem() == null || payBnkCombo.getSelectedItem().equals("")) {
										dlg.setMessage(lng("PLEASE COMPLETE ALL FIELDS!"));
										inputIsValid = false;
									} else {
										dlg.setMessage(msg);
										inputIsValid = true;
									}
								} else {
									dlg.setMessage(msg);
									inputIsValid = true;
								}
							} catch (Exception ex) {
								// Any failure during validation hides the change display, so the
								// user has to recompute change with Enter once the input is fixed.
								dlg.setMessage(lng("PLEASE VERIFY INPUT!"));
								inputIsValid = false;
								payAmtChg.setVisible (false);
								ChgLabel.setVisible (false);
								dlg.repaint();
							}  
						}

						// A ticked and valid payment is written both to the declaration and to the
						// event's result tree under "normal", so the document that is sent carries
						// PTF, CHG, TND and TYP; REF and BNK are written only when a reference was
						// typed, which leaves them unset for cash.
						if (option == 1) {
							if (chkPaySAD.isSelected() && inputIsValid) {
								String typPay = (String) payMopCombo.getSelectedItem();
								String bnkPay = (String) payBnkCombo.getSelectedItem();
								String refPay = (String) payText.getText();
								String tndAmt = (String) payAmtTnd.getText();
								String chgAmt = (String) payAmtChg.getText();
								sad.ds("SSAD").de("PTF").tryToSetContent(true);
								ev.getResult().ds("normal").ds("SSAD").de("PTF").tryToSetContent(true);
								sad.ds("SSAD").ds("PAY").de("CHG").tryToSetContent(chgAmt);
								ev.getResult().ds("normal").ds("SSAD").ds("PAY").de("CHG").tryToSetContent(chgAmt);
								sad.ds("SSAD").ds("PAY").de("TND").tryToSetContent(tndAmt);
								ev.getResult().ds("normal").ds("SSAD").ds("PAY").de("TND").tryToSetContent(tndAmt);
								sad.ds("SSAD").ds("PAY").de("TYP").tryToSetContent(typPay);
								ev.getResult().ds("normal").ds("SSAD").ds("PAY").de("TYP").tryToSetContent(typPay);
								if (!refPay.equals("")) {
									sad.ds("SSAD").ds("PAY").de("REF").tryToSetContent(refPay);
									ev.getResult().ds("normal").ds("SSAD").ds("PAY").de("REF").tryToSetContent(refPay);
									sad.ds("SSAD").ds("PAY").de("BNK").tryToSetContent(bnkPay);
									ev.getResult().ds("normal").ds("SSAD").ds("PAY").de("BNK").tryToSetContent(bnkPay);
								} 
								System.out.println("R_Final_Action Automatic Payment: " + sad.ds("SSAD").de("PTF").getContent() + " " + typPay + " " + refPay);
							} else {
								// no automatic payment: clear the payment details
								sad.ds("SSAD").ds("PAY").de("CHG").tryToSetContentNull();
								sad.ds("SSAD").ds("PAY").de("TND").tryToSetContentNull();
								sad.ds("SSAD").ds("PAY").de("CHG").tryToSetContentNull();
								sad.ds("SSAD").ds("PAY").de("TYP").tryToSetContentNull();
								sad.ds("SSAD").ds("PAY").de("REF").tryToSetContentNull();
								sad.ds("SSAD").ds("PAY").de("BNK").tryToSetContentNull();
								sad.ds("SSAD").de("PTF").tryToSetContentNull();
							}
						} else if (option == 8) {
							dlg.dispose();
							return;
						} else {
							// Every other option also nulls the payment fields, and if the box is
							// ticked with invalid input the dialog is shown again.
							sad.ds("SSAD").ds("PAY").de("CHG").tryToSetContentNull();
							sad.ds("SSAD").ds("PAY").de("TND").tryToSetContentNull();
							sad.ds("SSAD").ds("PAY").de("CHG").tryToSetContentNull();
							sad.ds("SSAD").ds("PAY").de("TYP").tryToSetContentNull();
							sad.ds("SSAD").ds("PAY").de("REF").tryToSetContentNull();
							sad.ds("SSAD").ds("PAY").de("BNK").tryToSetContentNull();
							sad.ds("SSAD").de("PTF").tryToSetContentNull();
						}
					} while (!inputIsValid && chkPaySAD.isSelected());
				}
			}
		}	
		
		// Runs for the reroute operations even if the confirmation has already consumed the event,
		// so its error dialogs can still appear after a Cancel.
		if (confirmationColorReqired) {
			CheckColor(e,op, sad, flgSelectivityAfterAssessment);
		}
		
		// The progress bar is shown only when no check, confirmation or colour test has consumed
		// the event.
		if (!e.isConsumed()) {
			ClientProgressBarFactory.displayProgressBar(progressPopup, lng("Processing..."));
		}
	}

	// ///////////////// Check color selection if needed
	public void CheckColor(KernelEvent e, int op, D_asysad sad, boolean flgSelectivityAfterAssessment) {
		
		// A blank colour indicator blocks any reroute: an error is shown, the event is consumed
		// and the method returns before the flag-specific checks run.
		if (sad.ds("PTY").ds("COL").de("IND").getString("").trim().equals("")) {
			KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Declaration has not been selected") +  " ("  + sad.ds("IDE").ds("REG").de("SER").getString("") + " " +  sad.ds("IDE").ds("REG").de("NBR").getString("") + ")", lng("Error"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null);
			e.consume();
			return;
		}
		
		if ( !flgSelectivityAfterAssessment ) {
			// color should be selected...
			if (sad.ds("PTY").ds("COL").de("IND").getString("").trim().equals(""))  {
				KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Declaration has not been selected") +  " ("  + sad.ds("IDE").ds("REG").de("SER").getString("") + " " +  sad.ds("IDE").ds("REG").de("NBR").getString("") + ")", lng("Error"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null);
				e.consume();
			}	
		} else if (flgSelectivityAfterAssessment){
			// cross check color
			if (op == 288) {
				if (sad.ds("PTY").ds("COL").de("IND").getString("").trim().equals("0")) {
					KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Declaration is already selected green") +  " ("  + sad.ds("IDE").ds("REG").de("SER").getString("") + " " +  sad.ds("IDE").ds("REG").de("NBR").getString("") + ")", lng("Error"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null);
					e.consume();
				}
			} else if (op == 289) {
				if (sad.ds("PTY").ds("COL").de("IND").getString("").trim().equals("1")) {
					KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Declaration is already selected blue") +  " ("  + sad.ds("IDE").ds("REG").de("SER").getString("") + " " +  sad.ds("IDE").ds("REG").de("NBR").getString("") + ")", lng("Error"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null);
					e.consume();
				} else if (sad.ds("PTY").ds("COL").de("IND").getString("").trim().equals("0")) {
					KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Declaration cannot be re-routed from green to blue") +  " ("  + sad.ds("IDE").ds("REG").de("SER").getString("") + " " +  sad.ds("IDE").ds("REG").de("NBR").getString("") + ")", lng("Error"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null);
					e.consume();
				} 
			}
		} 
		
	}

	/**
	 * Keeps the dialog's visible fields and the change display in step with user input, so that
	 * apply's validation loop finds the fields it expects.
	 */
	private class PayAction implements ActionListener { // Handles the payment controls
		public void actionPerformed(ActionEvent event) {
			// Allow user to press Enter in the amount tendered textbox that will automatically calculate change
			if (event.getSource() == payAmtTnd) {
				// Pressing Enter in the tendered field computes tendered minus duty; for example
				// 200.0 - 150.0 shows "50.0" in the change field and "Change: <currency> 50.0" in
				// the label. A shortfall is reported only for cash, so any other means still
				// writes the difference, even when it is negative.
				Double tndAmt = Double.parseDouble(payAmtTnd.getText());
				if ( (tndAmt < amtTBP) && payMop.equals(lng("In cash")) ) {
					dlg.setMessage(lng("AMOUNT TENDERED IS INSUFFICIENT!"));	
					payAmtChg.setVisible (false);
					ChgLabel.setVisible (false);	
				} else {
					dlg.setMessage(msg);

					Double chgAmt = (Double) (tndAmt - amtTBP);
					payAmtChg.setText(chgAmt.toString());
					ChgLabel.setText(lng("Change: ") + currency + " " + chgAmt);
					payAmtChg.setVisible (true);
					ChgLabel.setVisible (true);	

				}
			} else {

				// Show the fields that belong to the selected means of payment
				if (chkPaySAD.isSelected()) {
					payLabel.setVisible (true);
					payMopCombo.setVisible (true);
					payMop = (String) payMopCombo.getSelectedItem();
					if (payMop.equals(lng("Cheque")) || payMop.equals(lng("Debit Card")) || payMop.equals(lng("Credit Card"))) {
						payAmtTnd.setText("0.0");
						payAmtChg.setText("0.0");
						payText.setVisible (true);
						payBnkCombo.setVisible (true);
						TndLabel.setVisible (false);
						payAmtTnd.setVisible (false);
						ChgLabel.setVisible (false);
						payAmtChg.setVisible (false);
					} else if (payMop.equals(lng("In cash"))) {
						payText.setVisible (false);
						TndLabel.setVisible (true);
						payAmtTnd.setVisible (true);
						payAmtChg.setVisible (true);
						payBnkCombo.setVisible (false);
					} else {
						payText.setVisible (false);
						payBnkCombo.setVisible (false);
						TndLabel.setVisible (false);
						payAmtTnd.setVisible (false);
						ChgLabel.setVisible (false);
						payAmtChg.setVisible (false);
					}
				} else {
					payMopCombo.setVisible (false);
					payText.setVisible (false);
					payBnkCombo.setVisible (false);
					payLabel.setVisible(false);
					TndLabel.setVisible (false);
					payAmtTnd.setVisible (false);
					ChgLabel.setVisible (false);
					payAmtChg.setVisible (false);
				}
				dlg.repaint();
			}
		}
	}

	/**
	 * Registered for "value" changes on the tendered field, but the body is empty, so change is
	 * only ever computed through Enter in PayAction.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}

	
	/**
	 * Filters keystrokes in the tendered field: any typed character that is neither a digit nor
	 * '.' is consumed. Repeated dots are still allowed, so text like "1.2.3" reaches apply, whose
	 * parse fails and which then shows "PLEASE VERIFY INPUT!".
	 */
	private class TextFieldListener implements KeyListener {

		public TextFieldListener() {
		}

		@Override
		public void keyTyped(KeyEvent e) {
			char c = e.getKeyChar();
			if ((c != '.') && (!Character.isDigit(c) 
					|| (c == KeyEvent.VK_BACK_SPACE)
					|| (c == KeyEvent.VK_DELETE))) {
				e.consume();
			}
		}

		public void keyPressed(KeyEvent e) {
		}

		public void keyReleased(KeyEvent e) {
		}
	}
	
	/**
	 * Resolves every user-visible text, and every combo label that is compared, through the
	 * "un.asybrk" message set via IntlObj.createMessage.
	 */
	private static String lng(String property) {
		return  IntlObj.createMessage("un.asybrk", property);
	}

	
}
