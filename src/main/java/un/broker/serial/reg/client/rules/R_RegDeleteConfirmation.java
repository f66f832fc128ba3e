/*
 * Asks the user to confirm before a registration serial chosen through the delete finder is sent.
 * When the operation id is 1259 and a document was selected, the rule shows a dialog naming its
 * year, office code and serial character. Any answer other than 0 consumes the event, which stops
 * the send.
 */
package un.broker.serial.reg.client.rules;

import java.text.MessageFormat;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.serial.reg.C_Reg;

/**
 * @stereotype Rule
 */
public class R_RegDeleteConfirmation extends Rule implements C_Reg {	
	public void apply(KernelEvent e) {
		// The cast goes through Object, so any other event type would throw a ClassCastException
		// here.
		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent)(Object)e;
		int op = ev.getOperation().getID();
		DataSet dec = null; 
		if (op == 1259){//Find by Delete
			dec = ev.getFinderSelectedDocument();
		}
		if (dec != null){
			// Each missing value prints as an empty string, and the three parts are joined by
			// single spaces.
			String data =  dec.de("YER").getString("") + " " + dec.ds("SIT").de("COD").getString("") + " " + dec.de("CHR").getString("");
			MessageFormat formater = new MessageFormat(lng("Do you want to delete this serial: {0}? please confirm..."));
			int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
										formater.format(new Object[] {data}),
										lng("Confirmation"),
										2,
										3,
										null  );
			// Only an answer of 0 lets the delete go on.
			if (answer != 0) {
				ev.consume();
				return;
			}
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
