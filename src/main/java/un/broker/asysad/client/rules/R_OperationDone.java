/*
 * Reacts to a finished operation on a D_asysad document. It builds a summary of the declarant,
 * customs and assessment references from the document. It then branches on the final action's
 * numeric ID, and on whether the document's FLGSELAFTASS flag is set. Depending on the branch it
 * shows an end-of-transaction dialog with a coloured lane label, may ask whether to assess now,
 * and fires follow-up StartOperationEvents on the document. Those events open an inspection
 * retrieve, assess from standby, or print the release order. One shared instance is handed out
 * through sharedInstance().
 */
package un.broker.asysad.client.rules;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.StartOperationEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

/**
*
* Operation Done <P>
*
*/
public class R_OperationDone extends Rule {
	/**
	 * Holds the single instance returned by sharedInstance(); it stays null until the first
	 * request.
	 */
	private static R_OperationDone sharedInstance = null;

	private R_OperationDone() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public final static R_OperationDone sharedInstance() {

		if (null == sharedInstance) {
			sharedInstance = new R_OperationDone();
		}
		return sharedInstance;
	}

	/**
	 * The event source is cast to D_asysad and the event to OperationDoneEvent without checks, so
	 * both must hold. The method only produces side effects: dialogs and fired events.
	 */
	protected void apply(KernelEvent e) {

		D_asysad doc = (D_asysad) e.getSource();
		
		boolean to_print = false;
		
		// Exactly thirty spaces, used as the padding source for the three reference labels below.
		String spaces = "                              ";

		StringBuffer decRef = new StringBuffer(lng("Declarant ref.:") + " ");
		StringBuffer decRefStr = new StringBuffer();
		// Pads the label to 30 columns. For the English "Declarant ref.: " (16 chars) that is
		// 30-16 = 14 spaces. append returns the same buffer, so decRefStr and decRef are one
		// object. A translated label whose length with its space exceeds 30 makes the end index
		// negative, and substring throws.
		decRefStr = decRef.append(spaces.substring(0,30-decRef.length()));
		
		StringBuffer cusRef = new StringBuffer(lng("Customs ref.:") + " ");
		StringBuffer cusRefStr = new StringBuffer();
		// One space less than the declarant label: the English "Customs ref.: " (14 chars) gets
		// 30-15 = 15 spaces and ends at column 29.
		cusRefStr = cusRef.append(spaces.substring(0,30-(cusRef.length()+1)));
		
		StringBuffer assRef = new StringBuffer(lng("Assessment ref.:") + " ");
		StringBuffer assRefStr = new StringBuffer();
		// Three spaces less: the English "Assessment ref.: " (17 chars) gets 30-20 = 10 spaces and
		// ends at column 27.
		assRefStr = assRef.append(spaces.substring(0,30-(assRef.length()+3)));
		
		// The registration date may be absent; the date part of the customs line is then an empty
		// string.
		Date regDat = (Date)doc.ds("IDE").ds("REG").de("DAT").getContent();
		String strRegDat = "";
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		if (regDat != null)
			strRegDat = formatter.format(regDat);
		
		OperationDoneEvent event = (OperationDoneEvent) e;
		JLabel labelInfo = new JLabel();
		labelInfo.setOpaque(true);
		
		// Three lines: a heading, the declarant reference (year, code, number) and the customs
		// reference (series, number, registration date).
		String selMsg = lng("Declaration is selected") + "\n" +
						decRefStr + doc.ds("DEC").ds("REF").de("YER").getContent() + " " +
						doc.ds("DEC").de("COD").getString("").trim() + " " +
						doc.ds("DEC").ds("REF").de("NBR").getString("").trim() + "\n" +
						cusRefStr + doc.ds("IDE").ds("REG").de("SER").getString("").trim() + " " +
						doc.ds("IDE").ds("REG").de("NBR").getString("").trim() + " " + strRegDat;
		String clrMsg = lng("Clear is done.");
		
		// Defaults to false when the element holds no value. The flag selects which of the two
		// action tables below applies.
		boolean flgSelectivityAfterAssessment = doc.de("FLGSELAFTASS").getBoolean(false);

		if (flgSelectivityAfterAssessment) {
			
			// The assessment line is appended only when an assessment number is present after
			// trimming.
			if (!doc.ds("IDE").ds("AST").de("NBR").getString("").trim().equals("")) {
				Date assDat = (Date)doc.ds("IDE").ds("AST").de("DAT").getContent();
				String strAssDat = "";
				if (assDat != null)
					strAssDat = formatter.format(assDat);
				
				selMsg = selMsg + "\n" +
				assRefStr + doc.ds("IDE").ds("AST").de("SER").getString("").trim() + " " +
				doc.ds("IDE").ds("AST").de("NBR").getString("").trim() + " " + strAssDat;
			}	
			
			System.out.println(" operation id " + event.getFinalAction().getID());
			
			// The inner if guards only the next statement. So the release order is requested only
			// when RES/PRV_IND in the server result is not "1", while the green label and dialog
			// appear either way.
			if (event.getFinalAction().getID() == 288 ||
					event.getFinalAction().getID() == 351) {
				if (!(event.getServerEvent().getDataSet().ds("RES").de("PRV_IND").getString("").trim().equals("1")))
				to_print = true;
				labelInfo.setText("  " + lng("GREEN LANE") + "  ");
				labelInfo.setBackground(Color.green);
				labelInfo.setForeground(Color.black);
				KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),selMsg, labelInfo);
				dlg.show();
				
			} else if (event.getFinalAction().getID() == 289) {
				to_print = true;
				labelInfo.setText("  " + lng("BLUE LANE") + "  ");
				labelInfo.setBackground(Color.blue);
				labelInfo.setForeground(Color.white);
				KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),selMsg, labelInfo);
				dlg.show();
			} else if (event.getFinalAction().getID() == 261) {
				// After the dialog, the inspection document is opened with "System Retrieve" only
				// if the server result carries a keys subset.
				KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),
						lng("Cancellation is done."));
				dlg.show();

				DataSet result = event.getServerEvent().getDataSet();

				DataSet doc_keys = result.ds("keys");
				if (doc_keys != null) {
					doc.fire(new StartOperationEvent(doc, "un.broker.inspact.D_InspAct", "System Retrieve", doc_keys));
				}
			} else if (event.getFinalAction().getID() == 356) {
				KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),
						lng("Manual Assignment is done."));
				dlg.show();
			} else if (event.getFinalAction().getID() == 355) {
				// Action 355 reads the server's COL_INF subset: its PRV_COL value and, when a PTY
				// subset exists, the COL/OAS comment.
				DataSet set = event.getServerEvent().getDataSet();
				DataSet result = set.ds("COL_INF");
				
				String prv_col = result.de("PRV_COL").getString("").trim();	
				String comment = "";		
				DataSet resPty = result.ds("PTY");		
				if (resPty != null)
					comment = resPty.ds("COL").de("OAS").getString("");
				
				// The lane is copied from the result into the document's PTY/COL and shown when
				// PRV_COL is blank or a comment exists. Otherwise a PRV_COL of "0" or "1" only
				// requests the print, and any other value does nothing. Example: PRV_COL "", no
				// comment, IND "0" gives no dialog and to_print true.
				if (prv_col.equals("")  || comment.length() != 0) {
					doc.ds("PTY").ds("COL").de("DSC").tryToSetContent(result.ds("PTY").ds("COL").de("DSC").getContent());
					doc.ds("PTY").ds("COL").de("IND").tryToSetContent(result.ds("PTY").ds("COL").de("IND").getContent());
				
					// IND "0" to "3" map to green, blue, yellow and red. A non-empty comment is
					// added to the label through R_AssessRegisterDirect.updateComment.
					if ("0".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
						labelInfo.setText("  " + lng("GREEN LANE") + "  ");
						labelInfo.setBackground(Color.green);
						labelInfo.setForeground(Color.black);
						if (comment.length() != 0){
							R_AssessRegisterDirect.updateComment(comment, labelInfo );			
						}
						KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),selMsg, labelInfo);
						// Green with no comment shows no dialog and sets to_print instead, so the
						// release order is printed below. Blue follows the same rule.
						if (comment.length() != 0)
							dlg.show();
						else
							to_print = true;
					} else if ("1".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
						labelInfo.setText("  " + lng("BLUE LANE") + "  ");
						labelInfo.setBackground(Color.blue);
						labelInfo.setForeground(Color.white);
						if (comment.length() != 0){
							R_AssessRegisterDirect.updateComment(comment, labelInfo );			
						}
						KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),selMsg, labelInfo);
						if (comment.length() != 0)
							dlg.show();
						else
							to_print = true;
					} else if ("2".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
						labelInfo.setText("  " + lng("YELLOW LANE") + "  ");
						labelInfo.setBackground(Color.yellow);
						labelInfo.setForeground(Color.black);
						if (comment.length() != 0){
							R_AssessRegisterDirect.updateComment(comment, labelInfo );			
						}
						KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),selMsg, labelInfo);
						
						// Yellow and red always show the dialog and never set to_print.
						dlg.show();
					} else if ("3".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
						labelInfo.setText("  " + lng("RED LANE") + "  ");
						labelInfo.setBackground(Color.red);
						labelInfo.setForeground(Color.white);
						if (comment.length() != 0){
							R_AssessRegisterDirect.updateComment(comment, labelInfo );			
						}
						KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),selMsg, labelInfo);
						dlg.show();
					}
				} else if (prv_col.equals("0") || prv_col.equals("1"))
					to_print = true;
			} else if (event.getFinalAction().getID() == 290) {
				// Action 290 shows the query lane and then fires an inspection "System Retrieve"
				// with the server's keys, passed as found.
				labelInfo.setText("  " + lng("QUERY LANE") + "  ");
				labelInfo.setBackground(Color.magenta);
				labelInfo.setForeground(Color.white);
				KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),selMsg, labelInfo);
				dlg.show();

				DataSet result_ = event.getServerEvent().getDataSet();
				DataSet doc_keys_ = result_.ds("keys");
				doc.fire(new StartOperationEvent(doc, "un.broker.inspact.D_InspAct", "System Retrieve", doc_keys_));
			} else if (event.getFinalAction().getID() == 286) {
				// Actions 286 (red) and 287 (yellow) set to_print, show the dialog, then fire an
				// inspection "System Retrieve" with the server's keys.
				to_print = true;
				labelInfo.setText("  " + lng("RED LANE") + "  ");
				labelInfo.setBackground(Color.red);
				labelInfo.setForeground(Color.white);
				KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),selMsg, labelInfo);				
				dlg.show();

				DataSet result_ = event.getServerEvent().getDataSet();
				DataSet doc_keys_ = result_.ds("keys");
				doc.fire(new StartOperationEvent(doc, "un.broker.inspact.D_InspAct", "System Retrieve", doc_keys_));
			} else if (event.getFinalAction().getID() == 287) {
				to_print = true;
				labelInfo.setText("  " + lng("YELLOW LANE") + "  ");
				labelInfo.setBackground(Color.yellow);
				labelInfo.setForeground(Color.black);
				KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),selMsg, labelInfo);
				dlg.show();

				DataSet result_ = event.getServerEvent().getDataSet();
				DataSet doc_keys_ = result_.ds("keys");
				doc.fire(new StartOperationEvent(doc, "un.broker.inspact.D_InspAct", "System Retrieve", doc_keys_));
			}
			else if (event.getFinalAction().getID() == 383) {
				KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),lng("Lodgement is done."));
				dlg.show();
			}

			// A separate if, outside the chain above, so action 352 fires "Selectivity Retrieve"
			// after whatever the chain did.
			if (event.getFinalAction().getID() == 352) {
				DataSet result_ = event.getServerEvent().getDataSet();
				DataSet doc_keys_ = result_.ds("keys");
				doc.fire(new StartOperationEvent(doc, "un.broker.inspact.D_InspAct", "Selectivity Retrieve", doc_keys_));
			}

			// Prints only for 355, 288, 351 and 289 with to_print set. Actions 286 and 287 set
			// to_print but are not listed, so they print nothing here. The document's own keys are
			// sent, not the server's.
			if ((to_print &&  event.getFinalAction().getID() == 355  ) ||
					(to_print &&  event.getFinalAction().getID() == 288  ) ||
					(to_print &&  event.getFinalAction().getID() == 351  ) ||
					(to_print &&  event.getFinalAction().getID() == 289  ))
			{
				DataSet result_ = event.getServerEvent().getDataSet().ds("RES");
				DataSet doc_keys_ = doc.ds("keys");
				
				String ope = "Print Release Order";
				
				doc.fire(new StartOperationEvent(doc, "un.broker.asysad.D_asysad", ope , doc_keys_));  
			}			

		} else if (!flgSelectivityAfterAssessment) {

			// Without the flag, 288 and 289 are standby lanes, and 297 reports an assessment.
			if (event.getFinalAction().getID() == 286) {
				labelInfo.setText("  " + lng("RED LANE") + "  ");
				labelInfo.setBackground(Color.red);
				labelInfo.setForeground(Color.white);
				KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),selMsg, labelInfo);
				dlg.show();
			} else if (event.getFinalAction().getID() == 356) {
				KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),
						lng("Manual Assignment is done."));
				dlg.show();
			}
			else if (event.getFinalAction().getID() == 287) {
				labelInfo.setText("  " + lng("YELLOW LANE") + "  ");
				labelInfo.setBackground(Color.yellow);
				labelInfo.setForeground(Color.black);
				KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),selMsg, labelInfo);
				dlg.show();

			} else if (event.getFinalAction().getID() == 288) {
				// answer starts at 0, the value tested below. When the Client.AW.DecStd.AskAst
				// property is "N" in any case, no dialog or question appears, and the assessment
				// starts at once with the keys from RES.
				int answer = 0;
				DataSet result = event.getServerEvent().getDataSet().ds("RES");
				
			    if (!"N".equalsIgnoreCase(GlobalConfigUtilities.getProperty("Client.AW.DecStd.AskAst")))
			    {	    	
					labelInfo.setText("  " + lng("GREEN STANDBY LANE") + "  ");
					labelInfo.setBackground(Color.green);
					labelInfo.setForeground(Color.black);
					KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),selMsg, labelInfo);
			    	dlg.show();
					answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Would you like to assess the declaration now?"), lng("Declaration assessment"), 0);
			    }
				if (answer == 0) {
					DataSet doc_keys = result.ds("keys");
					doc.fire(new StartOperationEvent(doc, "un.broker.asysad.D_asysad", "Assess from selected standby", doc_keys));
				}
			} else if (event.getFinalAction().getID() == 289) {
				int answer = 0;
				DataSet result = event.getServerEvent().getDataSet().ds("RES");
				
			    if (!"N".equalsIgnoreCase(GlobalConfigUtilities.getProperty("Client.AW.DecStd.AskAst")))
			    {
					labelInfo.setText("  " + lng("BLUE STANDBY LANE") + "  ");
					labelInfo.setBackground(Color.blue);
					labelInfo.setForeground(Color.white);
					KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),selMsg, labelInfo);
			    	dlg.show();
					answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Would you like to assess the declaration now?"), lng("Declaration assessment"), 0);
			    }
				if (answer == 0) {
					DataSet doc_keys = result.ds("keys");
					doc.fire(new StartOperationEvent(doc, "un.broker.asysad.D_asysad", "Assess from selected standby", doc_keys));
				}
			} else if (event.getFinalAction().getID() == 290) {
				labelInfo.setText("  " + lng("QUERY LANE") + "  ");
				labelInfo.setBackground(Color.magenta);
				labelInfo.setForeground(Color.white);
				KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),selMsg, labelInfo);
				dlg.show();

			} else if (event.getFinalAction().getID() == 298) {
				KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),clrMsg);
				dlg.show();
			} else if (event.getFinalAction().getID() == 297) {
				DataSet result = event.getServerEvent().getDataSet().ds("RES");
				String colour = result.ds("PTY").ds("COL").de("IND").getString("").trim();
				
				if ("0".equals(colour)) {
					labelInfo.setText("  " + lng("GREEN LANE") + "  ");
					labelInfo.setBackground(Color.green);
					labelInfo.setForeground(Color.black);
				} else {
					labelInfo.setText("  " + lng("BLUE LANE") + "  ");
					labelInfo.setBackground(Color.blue);
					labelInfo.setForeground(Color.white);
				}

				Date assDat = (Date)result.ds("IDE").ds("AST").de("DAT").getContent();
				String strAssDat = "";
				if (assDat != null)
					strAssDat = formatter.format(assDat);
				
				String assMsg = lng("Assessment is done.") + "\n" +
								decRefStr + doc.ds("DEC").ds("REF").de("YER").getContent() + " " +
								doc.ds("DEC").de("COD").getString("").trim() + " " +
								doc.ds("DEC").ds("REF").de("NBR").getString("").trim() + "\n" +
								cusRefStr + doc.ds("IDE").ds("REG").de("SER").getString("").trim() + " " +
								doc.ds("IDE").ds("REG").de("NBR").getString("").trim() + " " + strRegDat + "\n" + 
								assRefStr + result.ds("IDE").ds("AST").de("SER").getString("").trim() + " " +
								result.ds("IDE").ds("AST").de("NBR").getString("").trim() + " " + strAssDat;
				
				KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),assMsg, labelInfo);
				dlg.show();
			} else if (event.getFinalAction().getID() == 261) {
				KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),
						lng("Cancellation is done."));
				dlg.show();

				DataSet result = event.getServerEvent().getDataSet();

				DataSet doc_keys = result.ds("keys");

				if (doc_keys != null) {
					doc.fire(new StartOperationEvent(doc, "un.broker.inspact.D_InspAct", "System Retrieve", doc_keys));
				}
			}
			
			// to_print is never set in this branch, so only action 355 gets here. It shows a
			// notice, then fires "Print Release Order" with the document's keys.
			if (to_print || event.getFinalAction().getID() == 355) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Generating release order"), lng("Declaration assessment"), 0);
				DataSet result_ = event.getServerEvent().getDataSet().ds("RES");
				DataSet doc_keys_ = doc.ds("keys");
				
				String ope = "Print Release Order";
				
				doc.fire(new StartOperationEvent(doc, "un.broker.asysad.D_asysad", ope , doc_keys_));  
			}
		}
		
		// Checked outside both branches, so action 306 reports the export release whatever the
		// flag.
		if (event.getFinalAction().getID() == 306) {
			KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),
					lng("Export release is done."));
			dlg.show();
		}

	}

    /**
     * Looks up the English text as a key in the "un.asybrk" message bundle via IntlObj.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
