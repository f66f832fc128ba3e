/*
 * Opens the selectivity-criteria view, in a colour-specific operation, for a declaration chosen in
 * a finder or for the declaration that raised the event. For a PrepareDocumentToSendEvent only
 * operation 299 is handled, and the finder's selected document is used. In every other case the
 * event source is cast to the declaration. The rule checks that a colour is set, asks the server
 * for the login name, builds a keys dataset from the declaration and fires a StartOperationEvent
 * on the matching document.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.kernel.core.events.StartOperationEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

public class R_ViewCriteria extends Rule{

	public void apply(KernelEvent e){


		String OP_VIEW_RED ="View criteria (red)";
		String OP_VIEW_YELLOW ="View criteria (yellow)";
		String OP_VIEW_BLUE ="View criteria (blue)";
		String OP_VIEW_GREEN ="View criteria (green)";


		DataSet sad = null;
		PrepareDocumentToSendEvent ev=null;

		// With a finder event, sad is the selected row's data, while server calls and the new
		// operation go through ev.getDocument().
		if (e instanceof PrepareDocumentToSendEvent){
			ev = (PrepareDocumentToSendEvent)e;
			int op = ev.getOperation().getID();
			// Other finder operations are ignored and the event is not consumed.
			if (op!=299) return;
			sad=ev.getFinderSelectedDocument();

		}else	sad=(D_asysad)e.getSource();

		// A null colour content and a blank colour both show "not selected" and consume the event,
		// which stops further handling.
		if (sad.ds("PTY").ds("COL").de("DSC").getContent()!=null){
			if ("".equals(sad.ds("PTY").ds("COL").de("DSC").getString("").trim()))
			{
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Declaration has not been selected."));
				e.consume();
				return;
			}

			// read the login name from the server
			TransactionEvent te=null;
			// Middle event 3049 takes an empty dataset and returns LOGIN_NAME.
			if (e instanceof PrepareDocumentToSendEvent)
				te = ev.getDocument().applyMiddleEvent(3049 ,new DataSet());
			else
				te = ((D_asysad)sad).applyMiddleEvent(3049 ,new DataSet());
			// An exception or a null result aborts with a message and consumes the event.
			if (te.getException()!=null || te.getResult()==null)
			{
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Server exception problem in un.broker.asysad.client.rules.R_ViewCriteria"));
				e.consume();
				return;
			}


			DataSet ds = te.getResult();
			String loginName = ds.de("LOGIN_NAME").getString("").trim();


			KernelEvent evt;

			// Keys copy the year, office, declarant code, number, registration date and colour
			// from the declaration, plus the login name from the server.
			DataSet keys = new DataSet("keys");
			keys.add("YER");
			keys.de("YER").copyFrom(sad.ds("DEC").ds("REF").de("YER"));
			keys.add("CUO");
			keys.de("CUO").copyFrom(sad.ds("IDE").ds("CUO").de("COD"));
			keys.add("DEC");
			keys.de("DEC").copyFrom(sad.ds("DEC").de("COD"));
			keys.add("NBR");
			keys.de("NBR").copyFrom(sad.ds("DEC").ds("REF").de("NBR"));
			keys.add("DAT");
			keys.de("DAT").copyFrom(sad.ds("IDE").ds("REG").de("DAT"));
			keys.add("COL");
			keys.de("COL").copyFrom(sad.ds("PTY").ds("COL").de("DSC"));
			keys.add("LOGIN_NAME");
			keys.de("LOGIN_NAME").tryToSetContent(loginName);
			String oper;
			// operation is chosen from the colour, translated or not
			if (e instanceof PrepareDocumentToSendEvent){
				// Both the translated and the English colour name match. For example, COL "Blue"
				// gives "View criteria (blue)", and an unknown colour falls back to "View".
				if((keys.de("COL").getString("").equals(lng("Red")))||(keys.de("COL").getString("").equals("Red")))
					oper=OP_VIEW_RED;
				else if((keys.de("COL").getString("").equals(lng("Blue")))||(keys.de("COL").getString("").equals("Blue")))
					oper=OP_VIEW_BLUE;
				else if((keys.de("COL").getString("").equals(lng("Yellow")))||(keys.de("COL").getString("").equals("Yellow")))
					oper=OP_VIEW_YELLOW;
				else if((keys.de("COL").getString("").equals(lng("Green")))||(keys.de("COL").getString("").equals("Green")))
					oper=OP_VIEW_GREEN;
				else
					oper="View";
				evt  = new StartOperationEvent("un.asybrk B_Criteria_nonGCF", ev.getDocument(),oper, keys); 
				ev.getDocument().fire(evt);
			}
			else{
				if((keys.de("COL").getString("").equals(lng("Red")))||(keys.de("COL").getString("").equals("Red")))
					oper=OP_VIEW_RED;
				else if((keys.de("COL").getString("").equals(lng("Blue")))||(keys.de("COL").getString("").equals("Blue")))
					oper=OP_VIEW_BLUE;
				else if((keys.de("COL").getString("").equals(lng("Yellow")))||(keys.de("COL").getString("").equals("Yellow")))
					oper=OP_VIEW_YELLOW;
				else if((keys.de("COL").getString("").equals(lng("Green")))||(keys.de("COL").getString("").equals("Green")))
					oper=OP_VIEW_GREEN;
				else
					oper="View";
				// Same choice as above, but the operation is fired on the declaration itself.
				evt  = new StartOperationEvent("un.asybrk B_Criteria_nonGCF", sad,oper, keys); 
				sad.fire(evt);
			}

		}else{
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Declaration has not been selected."));
			e.consume();
			return;
		}
	}

	private static String lng( String s )
	{
		return IntlObj.createMessage( "un.asybrk",s);
	}
}
