/*
 * Asks for confirmation before operation 261 sends the document selected in the finder. It shows
 * an OK/Cancel dialog that names the document's trimmed COD value. Any answer other than OK
 * consumes the event.
 */
package un.broker.examiners.client.rules;

import java.text.MessageFormat;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.examiners.C_Examiners;

/**
 * This class implements the rule controlling the deletion of examiners.
 */

public class R_DeleteConfirmation extends Rule implements C_Examiners {
    /**
     * Default constructor
     */
    public R_DeleteConfirmation() {
        super();
    }

    /**
     * This method implements the rule logic.
     *
     * @param e the triggering event.
     */
    public void apply(KernelEvent e) {
        // The cast requires that the rule receive only PrepareDocumentToSendEvent instances; any
        // other event type throws ClassCastException.
        PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;
        int op = ev.getOperation().getID();
	    DataSet doc = null;

	    // Other operation ids pass through untouched.
	    if (op == 261) {
		    doc = ev.getFinderSelectedDocument();
		    // With no selected document, no dialog appears and the event is left unconsumed.
		    if (doc != null) {
				// {0} is replaced by the selected document's trimmed COD.
				MessageFormat formater =
				    new MessageFormat(lng("Do you want to delete examiner/ chief examiner: {0}? please confirm..."));
				int answer =
				    KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
								  formater.format(new Object[] {doc.de("COD").getString("").trim()}),
								  lng("Confirmation"),
								  JOptionPane.OK_CANCEL_OPTION,
								  JOptionPane.QUESTION_MESSAGE,
								  null);
				// Cancel, or any other result that is not OK_OPTION, counts as refusal.
				if (answer != JOptionPane.OK_OPTION) {
		    	    ev.consume();
		    	    return;
				}
		    }
	    }
	}

	private static String lng(String property) {
	    return IntlObj.createMessage("un.asybrk", property);
	}
}
