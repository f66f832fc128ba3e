/*
 * After operation 260 or 261 finishes, shows an information dialog saying that the operation
 * succeeded. The operation is named by its translated name, and any other operation shows nothing.
 */
package un.broker.selloccriteria.client.rules;

import javax.swing.JOptionPane;

import so.i18n.IntlFormat;
import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Operation;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;
import so.swing.KOptionPane;

import un.broker.selloccriteria.C_SelLocCriteria;
import un.broker.selloccriteria.D_SelLocCriteria;

public class R_DirectOperationDone extends Rule implements C_SelLocCriteria {
	
	D_SelLocCriteria doc;
	
	public R_DirectOperationDone(D_SelLocCriteria doc) {
		this.doc = doc;
	}
	
	protected void apply(KernelEvent e) {
		OperationDoneEvent event = (OperationDoneEvent) e;
		Operation op = event.getFinalAction();
		
		if (op.getID() == 261
				|| op.getID() == 260) {

			// The operation name is translated first and then put into the {0} slot of the
			// translated template. The dialog title is also looked up through the un.asybrk
			// resource.
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
											IntlFormat.createIntlMessageObject(
													"un.asybrk", 
													lng("Operation {0} successful"),
													new Object[]{lng(op.getName())}).getTranslation(),
											IntlObj.createMessage("un.asybrk", lng("Information")),
											JOptionPane.INFORMATION_MESSAGE, null);
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
