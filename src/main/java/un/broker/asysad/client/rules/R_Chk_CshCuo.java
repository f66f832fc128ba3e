/*
 * Checks that the current user may work at the customs office code held in the triggering field.
 * apply fetches the login name through middle event 3049, then isUserLinkedToCuo looks up the
 * office code and login name pair in UN_CUO_CSH as of the PTY WDE date, and a miss sets a
 * localized error on the field.
 */
package un.broker.asysad.client.rules;

import java.util.Date;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.asysad.D_asysad;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;

public class R_Chk_CshCuo
	extends Rule
{

	private final D_asysad doc;

	public R_Chk_CshCuo(D_asysad doc)
	{
		this.doc = doc;
	}

	protected void apply(KernelEvent e)
	{
		DataField d = e.getDataField();
		D_asysad sad = (D_asysad) d.getDocument();
		String loginName="";
		String cuoCod="";

		cuoCod = d.getString("");
		TransactionEvent te = null;

		// fetch the login name of the current user from the server
		te = sad.applyMiddleEvent(3049, new DataSet());
		// On a failed or empty reply loginName stays empty, and the lookup still runs with it.
		if (te.getException() == null && te.getResult() != null)
		{
			DataSet result = te.getResult();
			loginName = result.de("LOGIN_NAME").getString("").trim();

		}

		if (!isUserLinkedToCuo(doc, loginName, cuoCod))
			setError(d, lng("You are not authorized at this customs office"), e);

	}

	private boolean isUserLinkedToCuo(D_asysad doc, String loginName, String cuoCod)
	{
		ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);

		Date wde = (Date) doc.ds("PTY").de("WDE").getContent();
		boolean bRes = verifier.contains("UN_CUO_CSH", wde, new String[]{"CUO_COD", "CSH_UNAM"},  new Object[] { cuoCod, loginName });

		return bRes;
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
