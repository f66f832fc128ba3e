/*
 * Only for the "New" operation, fetches the user's authorised customs offices from the server as a
 * comma-separated string, sending an empty DataSet. Each trimmed token is compared, ignoring case,
 * with the trimmed IDE.CUO.COD. If no token matches, a warning error is set on that field. A null
 * result or an empty list sets no error.
 */
package un.broker.asysad.client.rules;

import java.util.StringTokenizer;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.asysad.D_asysad;

/**
 * Check that the user is authorised for the customs office code
 * of a new declaration.
 */
public class R_ChkAuthorisedOffice extends Rule {

    public void apply(KernelEvent e) {

        DataField d = e.getDataField();
        D_asysad doc = (D_asysad)d.getDocument();

        DataSet result = null;

        if (doc.getOperationClassName().equals("New")) {
            TransactionEvent te = doc.applyMiddleEvent(
                3054, new DataSet());

            result = te.getResult();

            // If the server returns no result, the office check is skipped.
            if (null == result) {
                return;
            }

            boolean authorized = false;
            String usrAuthorizedCuos = new String(result.de("User authorized customs offices").getString("").trim());
            // An empty list counts as no restriction, so no warning is raised.
            if (null != usrAuthorizedCuos && !usrAuthorizedCuos.equals("")) {
                StringTokenizer st = new StringTokenizer(usrAuthorizedCuos, ",");
                while (st.hasMoreTokens())
                {
                    String usrAuthorizedCuo = new String(st.nextToken().trim());
                    // Example: with the list "X1, x2" and the code "X2", the trimmed token "x2"
                    // matches ignoring case, so no warning is raised.
                    if (usrAuthorizedCuo.equalsIgnoreCase(new String(doc.ds("IDE").ds("CUO").de("COD").getString("").trim()))) {
                        authorized = true;
                    }
                }

                if (!authorized) {

                    setError(doc.ds("IDE").ds("CUO").de("COD"),
                             lng("Warning - You are not authorized to process declarations in this office "));
                }

            }

        }

    }

	/**
	 * Resolves the message text through IntlObj in the un.asybrk bundle.
	 */
	private static String lng(String property) {
    return IntlObj.createMessage("un.asybrk",property);
	}

}
