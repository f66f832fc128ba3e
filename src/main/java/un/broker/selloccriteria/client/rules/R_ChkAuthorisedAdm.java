/*
 * Restricts new criteria to the administrations the user may work with, and only in the New
 * operation. It asks the middle tier, with event 2079 and an empty request, for the user's
 * authorised list. That list is a comma-separated string in USR_AUTHORIZED_ADM, and the ADM field
 * gets an error when its code matches none of the entries.
 */
package un.broker.selloccriteria.client.rules;

import java.util.StringTokenizer;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.selloccriteria.C_SelLocCriteria;
import un.broker.selloccriteria.D_SelLocCriteria;

public class R_ChkAuthorisedAdm extends Rule implements C_SelLocCriteria
{
	public R_ChkAuthorisedAdm()
	{
		super();
	}
	public void apply(KernelEvent e) 
	{
		final DataField d = e.getDataField();
		final D_SelLocCriteria doc = (D_SelLocCriteria)d.getDocument();
		DataSet result = null;
		if(doc.getOperationClassName().equals("New"))
		{
			TransactionEvent te = doc.applyMiddleEvent(2079, new DataSet());
			result = te.getResult();
			// Without a server result no check is made and the field is accepted.
			if ( result == null )
				return;
			
			boolean authorized=false;
			final String usrAuthorizedCuos = result.de("USR_AUTHORIZED_ADM").getString("").trim();
			
			// A list of ALL or an empty list lets any administration through. For example, with
			// the list "A1, B2" an ADM of "b2" passes, because each token is trimmed and compared
			// ignoring case.
			if(usrAuthorizedCuos!=null && !usrAuthorizedCuos.equals("ALL") && usrAuthorizedCuos.length()!=0)
			{
				final StringTokenizer st =new StringTokenizer(usrAuthorizedCuos, ",");
				while(st.hasMoreTokens())
				{
					final String usrAuthorizedCuo = st.nextToken().trim();
					if(usrAuthorizedCuo.equalsIgnoreCase(doc.de("ADM").getString( "" ).trim()))
					{
						authorized=true;
					}
				}
				if(!authorized)
				{
					setError(doc.de("ADM"),lng("This administration is not authorized"));
					return;
				}
			}
		}
	}
	private static String lng( String property )
	{
		return IntlObj.createMessage("un.asybrk", property );
	}
	
	

}
