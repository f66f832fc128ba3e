/*
 * Rejects, during a New operation only, an ADM code that is not among the administrations the
 * server lists for the current user.
 */
package un.broker.selectivitylists.client.rules;

import java.util.StringTokenizer;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;

public class R_ChkAuthorisedAdm extends Rule implements C_selectivitylists {

	public void apply(KernelEvent e) {
		DataField d = e.getDataField();
		D_selectivitylists doc = (D_selectivitylists) d.getDocument();
		DataSet result = null;
		// Check the administration code with the authorised administration of the user
		if (doc.getOperationClassName().equals("New")) {
			// Asks the server with event 2079 and an empty filter; a null result skips the check.
			TransactionEvent te = doc.applyMiddleEvent(2079, new DataSet());
			result = te.getResult();
			if (result == null) {
				return;
			}
			boolean authorized = false;
			// A comma-separated list, where ALL or an empty value accepts any code. For example,
			// the list "A1, B2" accepts ADM "b2", because tokens are trimmed and compared ignoring
			// case.
			String usrAuthorizedCuos = result.de("USR_AUTHORIZED_ADM").getString("").trim();

			if (usrAuthorizedCuos != null && !usrAuthorizedCuos.equals("ALL")
					&& usrAuthorizedCuos.length() != 0) {
				StringTokenizer st = new StringTokenizer(usrAuthorizedCuos, ",");
				while (st.hasMoreTokens()) {
					String usrAuthorizedCuo = st.nextToken().trim();
					if (usrAuthorizedCuo.equalsIgnoreCase(doc.de("ADM").getString("").trim())) {
						authorized = true;
					}
				}
				if (!authorized) {
					// No match in the list puts the error on the ADM field.
					setError(doc.de("ADM"), lng("This administration is not authorized"));
					return;
				}
			}
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
