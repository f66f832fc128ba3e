package un.broker.selnatcriteria.client.rules;

import so.i18n.IntlFormat;
import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Operation;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;
import so.swing.KOptionPane;

import un.broker.selnatcriteria.C_SelNatCriteria;
import un.broker.selnatcriteria.D_SelNatCriteria;

/**
 * <p>
 * 
 * Rule sends a message dialog at the end of a direct operation
 * </p>
 * 
 */

public class R_DirectOperationDone extends Rule implements C_SelNatCriteria {

	D_SelNatCriteria doc;

	public R_DirectOperationDone(D_SelNatCriteria doc) {
		super();
		this.doc = doc;
	}

	protected void apply(KernelEvent e) {
		
		OperationDoneEvent event = (OperationDoneEvent) e;
		Operation op = event.getFinalAction();

		// Only final actions 261 and 260 show this dialog; all other operations end without a
		// message.
		if(op.getID() == 261 || op.getID() == 260)
		{
			KOptionPane.showMessageDialog(
					DesktopMain.sharedInstance(),
					IntlFormat.createIntlMessageObject("un.asybrk", lng("Operation {0} successful"), new Object[] { lng(op.getName()) } )
							.getTranslation(), // message to display
					IntlObj.createMessage("un.asybrk", lng("Information")), // title of message dialog window
					1, // type of message dialog
					null // icon -> default
			);
		}

	}
	private static String lng(String s) {
	    return IntlObj.createMessage("un.asybrk", s);
	}
}
