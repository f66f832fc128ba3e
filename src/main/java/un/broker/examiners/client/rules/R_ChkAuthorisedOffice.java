/*
 * Checks a field's entry against the user's authorised offices, but only for a non-blank entry
 * while the document is in the "New" operation. It fetches the office list through a middle event
 * and splits the list on commas. If the entry matches none of the offices, it sets an error on the
 * field.
 */
package un.broker.examiners.client.rules;

import java.util.StringTokenizer;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.examiners.C_Examiners;

public class R_ChkAuthorisedOffice extends Rule implements C_Examiners {
    public R_ChkAuthorisedOffice() {
        super();
    }

    /**
     * Checks that the office entered in a new document is one of the user's authorised offices.
     */
    public void apply(KernelEvent e) {
    	DataField d = e.getDataField();
    	KDocument doc = (KDocument) d.getDocument();
        DataSet result = null;

        // Blank entries, and every operation other than "New", leave the field unchecked.
        if (!"".equals(d.getString("").trim()) && doc.getOperationClassName().equals("New")) {
            TransactionEvent te
                = doc.applyMiddleEvent(1050, new DataSet());

            result = (DataSet) te.getResult();
            // A missing server result ends the rule without reporting any error.
            if (result == null) {
                return;
            }

            boolean authorized = false;
	        String usrAuthorizedCuos
	            = result.de("User authorized customs offices").getString("").trim();

	        // An empty office list also passes silently, so no error is raised.
	        if (usrAuthorizedCuos == null || usrAuthorizedCuos.equals("")) {
	            return;
	        }

            // Each token is trimmed and compared ignoring case; for a list " A1 , b2" and the
            // entry "B2", the second token matches and the loop stops.
            for (StringTokenizer st = new StringTokenizer(usrAuthorizedCuos, ",");
                 st.hasMoreTokens();) {
                String usrAuthorizedCuo = st.nextToken().trim();
                if (usrAuthorizedCuo.equalsIgnoreCase(d.getString("").trim())) {
                    authorized = true;

                    break;
                }
            }
            if (!authorized) {
					setError(d, lng("Unauthorised office "));
            }
        }
    }

	private static String lng(String property) {
	    return IntlObj.createMessage("un.asybrk", property);
	}
}
