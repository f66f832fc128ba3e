/*
 * Fills the declarant representative DEC.REP of a document in the New operation with the current
 * user's name, provided the server reports a non-blank declarant broker; it does nothing for other
 * operations.
 */
package un.broker.asysad.client.rules;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.asysad.D_asysad;

public class R_GetUserName extends Rule {

	@Override
	public void apply(KernelEvent e) {
		D_asysad doc = (D_asysad) e.getSource();

        if (doc.getOperationClassName().equals("New")) {

            // Middle event 3054 takes an empty DataSet; a missing or blank "Declarant broker"
            // value stops the rule with nothing written.
            TransactionEvent te = doc.applyMiddleEvent(3054,
                    new DataSet());
            DataSet result = te.getResult();
            
            if (result == null || result.de("Declarant broker") == null) {
                return;
            }
            String decBrk = result.de("Declarant broker").getString("").trim();
            if ("".equals(decBrk))
                return;
            
            DataSet user = new DataSet();
            user.tryToSetContent(DesktopMain.getUserId());
            // The current user id is sent as the content of a bare DataSet, and the reply's
            // Username is written only when present.
            te = doc.applyMiddleEvent(3058, user);
            result = te.getResult();
            
            if (result != null && result.de("Username") != null) {
                String username = result.de("Username").getString("").trim();
                doc.ds("DEC").de("REP").tryToSetContent(username);
                doc.ds("DEC").de("REP").changeOriginalContent();
            }
        }
	}

}
