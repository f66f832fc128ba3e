/*
 * Asks the user to confirm before operation ID 261 is sent. It builds a message from the selected
 * criteria's code and validity dates, and consumes the event unless the answer is 0.
 */
package un.broker.selnatcriteria.client.rules;

import java.text.MessageFormat;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.selnatcriteria.C_SelNatCriteria;

/**
 * Request user confirmation before deletion
 */

public class R_DeleteConfirmation extends Rule implements C_SelNatCriteria {

    public R_DeleteConfirmation() {        
        super();
    }
    
    public void apply(KernelEvent e){        
        PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent)e;
        int op = ev.getOperation().getID();        
        
        DataSet doc = null;
        // Other operation IDs pass through untouched, and a null finder selection also leaves the
        // event unconsumed.
        if(op == 261){
            doc = ev.getFinderSelectedDocument();
            if(doc != null) {
				MessageFormat formater = new MessageFormat(lng("Do you want to delete criteria: {0}? please confirm..."));
				// The end date is read with an empty default and trimmed, so a missing or blank
				// date ends up as "" before the open-end substitution.
				String endDate = doc.ds("DAT").de("END").getString("").trim();
				//an open end date is shown as ...
				if("".equals(endDate))
					endDate = "...";
			    // The option type 2 and message type 3 are raw ints, and no icon is given.
			    int answer = KOptionPane.showConfirmDialog(
			            DesktopMain.sharedInstance(),
			            formater.format(new Object[] {doc.de("COD").getString("") + " "+lng("valid from") + " "+doc.ds("DAT").de("BEG").getString("") + " "+lng("to") + " " + endDate }),
			            lng("Confirmation"),
			            2,
			            3,
			            null);
			    // Any answer other than 0 consumes the event.
			    if(answer!=0){
			        ev.consume();
			    }
            }
        }
    }

    private static String lng(String s) {
        return IntlObj.createMessage("un.asybrk", s);
    }
}
