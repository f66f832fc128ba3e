/*
 * Checks that the office code in a field is one the user may work at. The check runs only for a
 * non-empty, enabled field during a New operation. It asks the server, through middle event 1075,
 * for the user's comma-separated list of authorised offices. It then compares each entry with the
 * field value, ignoring case.
 */
package un.broker.selectivityparam.client.rules;

import java.util.StringTokenizer;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.selectivityparam.C_SelectivityParam;
import un.broker.selectivityparam.D_SelectivityParam;

public class R_ChkUsrAccessRights extends Rule implements C_SelectivityParam {

	public void apply(KernelEvent evt) {
		boolean authorized = false;

		DataField d = evt.getDataField();
		D_SelectivityParam doc = null;
		doc = (D_SelectivityParam) d.getDocument();
		if (doc == null)	return;

		// Only if not empty
		if("".equals(d.getString("").trim()))	return;
		
		// we are in a new document operation
		if (!doc.getOperationClassName().equals("New")) return;
		
		// only if field is enabled
		if (!d.isEnabled()) return;

		TransactionEvent te = doc.applyMiddleEvent(1075, new DataSet());
		DataSet result = te.getResult();
		if(result == null) return;
		
		String usrAuthorizedCuos = result.de("User authorized customs offices").getString("").trim();
		// An empty list raises no error, so only users who have a list are restricted. Example:
		// the list "ABC, def" and the field "DEF" match on the second token after trimming.
		if ((usrAuthorizedCuos != null) && (!usrAuthorizedCuos.equals(""))) {
			StringTokenizer st = new StringTokenizer(usrAuthorizedCuos, ",");
			while (st.hasMoreTokens()) {
				String usrAuthorizedCuo = st.nextToken().trim();
				if (usrAuthorizedCuo.equalsIgnoreCase(d.getString("").trim())) {
					authorized = true;
					break;
				}
			}
			
			if (!authorized) setError(d, lng("You are not authorized at this customs office"), KernelEventConstants.DATA_VERIFY);
			
		}
	}
	
	private static String lng(String property)	{
		return IntlObj.createMessage("un.asybrk", property);
	}
}
