/*
 * Vets operations 288 and 352 before a document is sent, and only checks examiner rights for other
 * operations. For the two vetted operations, a middle-tier call reports whether selectivity after
 * assessment applies. If it does, the selectivity entries, the lane indicator and, for 352, the
 * payment state are inspected. Each refusal, here or in checkRights, shows a dialog and consumes
 * the event.
 */
package un.broker.asysad.client.rules;

import java.util.ArrayList;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_RerouteOrClear extends Rule {

	@Override
	public void apply(KernelEvent e) {

		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent)e;
		int op = ev.getOperation().getID();
		D_asysad doc = (D_asysad)ev.getDocument();

		// Other operations only need the rights check; a refusal there has already consumed the
		// event.
		if(op != 288 && op != 352){
			if(checkRights(e, doc, op) == -1)
				return;
			return;
		}

		String message = null;
		DataSet source = (DataSet)e.getSource();
		// Both flags from the reply are copied onto the document. If the call fails or returns
		// nothing, the flag stays false and only rights are checked.
		TransactionEvent te = doc.applyMiddleEvent(330, source);
		boolean flgSelectivityAfterAssessment = false;
		if(te.getException()==null && te.getResult() != null){
			flgSelectivityAfterAssessment = te.getResult().de("FLGSELAFTASS").getBoolean();
			doc.de("FLGSELAFTASS").tryToSetContent(flgSelectivityAfterAssessment);
			doc.de("FLGGSEL").tryToSetContent(te.getResult().de("FLGGSEL").getBoolean());
		}
		if(flgSelectivityAfterAssessment == false){
			if(checkRights(e, doc, op) == -1)
				return;
			return;
		}

		KNumberedSubDataSet sec = (KNumberedSubDataSet)doc.ds("SEC");

		// Any SEC entry whose normal FLG is null or false sets the message; with no entries there
		// is nothing to check.
		if(sec.countAll()!=0)
			for(int i=1;i<=sec.countDocuments();i++)
				if(sec.at(i).ds("normal").de("FLG").getContentBoolean() == null
							|| sec.at(i).ds("normal").de("FLG").getBoolean()== false)
					message = lng("Not all selectivity criteria have been processed. Please check selectivity control page");

		// Later branches replace that message: an empty COL DSC overrides everything, and an
		// operation branch that finds a problem overwrites it; otherwise the selectivity message
		// stays.
		if(doc.ds("PTY").ds("COL").de("DSC").getString("").trim().equals("")){
			message = lng("You are not allowed to perform this operation!")+"\n"
			+lng("Declaration is not yet selected!");
		}
		else if(op == 352){
			if(!"2".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())&&
					!"3".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())&&
					!"8".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim()))
						message = lng("You are not allowed to perform this operation!");
			else{
				String payBeforeReleaseOrder = GlobalConfigUtilities.getProperty("Client.Rel");
				// With Client.Rel set to "true", a positive amount to be paid is refused while
				// both the receipt serial and FIN ACC are empty. Example: TBP "150.00" with empty
				// SER and ACC is refused, while "-5", "0" or "" passes. The empty test guards the
				// substring(0, 1) call.
				if("true".equals(payBeforeReleaseOrder) &&
						"".equals(doc.ds("IDE").ds("RCP").de("SER").getString("").trim())&&
								!"".equals(doc.ds("FIN").ds("AMT").de("TBP").getString("").trim())&&
								!"-".equals(doc.ds("FIN").ds("AMT").de("TBP").getString("").substring(0, 1))&&
								Double.parseDouble(doc.ds("FIN").ds("AMT").de("TBP").getString("")) != 0.0 &&
								doc.ds("FIN").de("ACC").getString("").trim().equals("")){
					message = lng("You are not allowed to perform this operation!")+"\n"+lng("Declaration is not paid");
				}
			}
		}
		else if(op == 289){
			if("1".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim()))
				message = lng("Declaration is already selected blue");
			else if("0".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim()))
				message = lng("Declaration cannot be re-route from green lane to blue lane");
		}
		else if(op == 351){
			if("0".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim()))
				message = lng("Declaration is already selected green");
			}
		else if(op == 288){
			// Operation 288 passes only for IND 1, or for IND 4 with PTY GRE "1". Example: IND 4
			// with GRE "0" asks for clearing first.
			if("0".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim()))
				message = lng("Declaration is already selected green");
			else if(!"1".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim()) && (!"4".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim()) || !"1".equals(doc.ds("PTY").de("GRE").getString("").trim())))
				message = lng("You must do the operation 'Clear declaration' first!");
		}


		if(message != null){
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
			e.consume();
			return;
		}

		// The rights check runs only after every content check has passed.
		if(checkRights(e, doc, op) == -1)
			return;
	}

	/**
	 * Returns 1 for operation 382, -1 after a refusal dialog and consumed event, and 0 otherwise,
	 * including for a setting value that matches none of the cases below.
	 */
	public int checkRights(KernelEvent e, D_asysad doc, int operationID) {
		// Automatic processing goes through without the rights check
		if(operationID == 382)
		{
			return 1;
		}

		String username = DesktopMain.getUserName();
		String man_im = GlobalConfigUtilities.getProperty(doc,"Client.IRrt"); //who is allowed to re-route for importation
		String man_ex = GlobalConfigUtilities.getProperty(doc,"Client.ERrt"); //exportation
		// Flow 0 reads the exportation setting; any other flow reads the importation one.
		int typ = sadUtil.getSADFlow(doc);
		String prop = typ == 0 ? man_ex : man_im;
		String examiner = doc.ds("EXA").de("EXA").getString("");
		String chf_examiner = doc.ds("EXA").de("CEX").getString("");
		boolean exa_empty =  examiner.equals("") || examiner.equals("No examiner");
		boolean chf_exa_empty = chf_examiner.equals("") || chf_examiner.equals("No examiner");

		if(exa_empty && chf_exa_empty){ //The doc has no examiner no chief examiner
			return 0;
		}

		String msg = "";

		if(prop.equals("3")){ //Anyone can re-route
			return 0;
		}
		if(prop.equals("0") && !examiner.equals(username) && !exa_empty){ //Only exam
			msg = lng("Only the examiner can re-route the declaration");
		}
		if(prop.equals("1")){ //Only exam and chief exam
			if(examiner.equals(username) || chf_examiner.equals(username)){
				return 0;
			}
			msg = lng("Only the examiner or the chief examiner can re-route the declaration");
		}
		if(prop.equals("2") && !chf_examiner.equals(username) && !chf_exa_empty){ //Only chief exam
			if(chf_exa_empty){
				return 0;
			}
			msg = lng("Only the chief examiner can re-route the declaration");
		}
		if(prop.equals("4")){ //Only exam or chief_examiners of the CUO requested
			TransactionEvent te = null;
			DataSet result = null;
			DataSet source = new DataSet();
			source.add("CUO").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContentString());
			// Call 101226 takes the customs office code and returns the chief examiner names as a
			// list under CHF.
			te = doc.applyMiddleEvent(101226, source);
			if(te.getException()==null && te.getResult() != null){
				result = te.getResult();
			}
			ArrayList<String> all_chf = (ArrayList<String>)result.de("CHF").getContent();
			if(!all_chf.contains(username) && !examiner.equals(username)){ //username is not one of the chief examiner or the examiner
				msg = lng("Only the examiner or all chief examiners of "+doc.ds("IDE").ds("CUO").de("NAM").getContentString()+" can re-route the declaration");
			}
		}

		if(!msg.equals("")){
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), msg);
			e.consume();
			return -1;
		}

		return 0;

	}

	/**
	 * Builds localized text for the key from the un.asybrk message set.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
