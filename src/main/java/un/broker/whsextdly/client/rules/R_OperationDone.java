/*
 * Tells the user the delay extension is done through an end-of-transaction dialog. Depending on
 * the option chosen there, it closes the document by firing a close event on it.
 */
package un.broker.whsextdly.client.rules;

import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;

import un.broker.whsextdly.C_WhsExtDly;
import un.broker.whsextdly.D_WhsExtDly;

public class R_OperationDone extends Rule implements C_WhsExtDly {
	
	private D_WhsExtDly doc;
	DataSet result;
	
	public R_OperationDone(D_WhsExtDly doc) {
		this.doc = doc;
	}

	protected void apply(KernelEvent e) {

		boolean closeWindow = true;
		JLabel labelInfo = new JLabel();
		
		labelInfo.setOpaque(true);
		KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(
				DesktopMain.sharedInstance(),
				lng("Delay extension done"),
					39,
					labelInfo);
		dlg.show();
		// The option is read only after show returns, and only its value decides whether the
		// document closes.
		int option = dlg.getOption();
		
		// option 1 means the user chose to close the document
		if (option == 1)
			doc.fire(new DoCloseEvent(doc));
	}

	public static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
