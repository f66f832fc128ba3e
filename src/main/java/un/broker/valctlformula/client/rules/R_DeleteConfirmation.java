/*
 * Asks the user to confirm before the document selected in the finder is deleted, but only for
 * operation 260. The prompt shows the selected document's COD value. Other operations, and an
 * empty finder selection, return without touching the event.
 */
package un.broker.valctlformula.client.rules;

import java.text.MessageFormat;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.valctlformula.C_valctlformula;

/**
 * This rule need to ask user to confirm if he really wants to delete selected
 * Formula
 */
public class R_DeleteConfirmation extends Rule implements C_valctlformula {

	public void apply(KernelEvent e) {
		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;
		int op = ev.getOperation().getID();
		DataSet doc = null;

		// 260: delete operation
		if (op == 260) {
			doc = ev.getFinderSelectedDocument();
			if (doc != null) {
				MessageFormat formater = new MessageFormat(
						lng("Do you want to delete formula: {0}? please confirm..."));
				int answer = KOptionPane.showConfirmDialog(
						DesktopMain.sharedInstance(), formater.format(new Object[] { doc
								.de("COD").getString("") }), lng("Confirmation"),
						2, 3, null);
				// Any answer other than 0 consumes the prepare-to-send event. An answer of 0
				// returns and leaves the event as it was.
				if (answer != 0) {
					ev.consume();
					return;
				} else {
					return;

				}
			} else {
				return;
			}
		} else {
			return;
		}

	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
