/*
 * Checks, for a new national criteria only, that the administration in ADM is one the user may
 * use. It asks the middle layer, with event 2079 and an empty data set, for USR_AUTHORIZED_ADM, a
 * comma-separated list. A missing result, ALL or an empty list lets any administration pass;
 * otherwise ADM must match one entry, or an error goes on ADM.
 */
package un.broker.selnatcriteria.client.rules;

import java.util.StringTokenizer;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.selnatcriteria.C_SelNatCriteria;
import un.broker.selnatcriteria.D_SelNatCriteria;

public class R_ChkAuthorisedAdm extends Rule implements C_SelNatCriteria
{   
    public R_ChkAuthorisedAdm()
    {
        super();
    }

    public void apply(KernelEvent e)
    {
        DataField d = e.getDataField();
        D_SelNatCriteria doc = (D_SelNatCriteria)d.getDocument();
        DataSet result = null;
        boolean authorized = false;

        if(doc.getOperationClassName().equals("New"))
        {
            TransactionEvent te = doc.applyMiddleEvent(2079, new DataSet());
            result = (DataSet)te.getResult();

            if (result == null)
                return;

            // The list is trimmed as a whole and each token below is trimmed too, so " ADM1, adm2
            // " yields the tokens "ADM1" and "adm2".
            String usrAuthorizedCuos = result.de("USR_AUTHORIZED_ADM").getString("").trim();

             if ((usrAuthorizedCuos == null) || usrAuthorizedCuos.equals("ALL") || usrAuthorizedCuos.length() == 0)
                 return;

             StringTokenizer st = new StringTokenizer(usrAuthorizedCuos, ",");
             while (st.hasMoreTokens())
             {
                 String usrAuthorizedCuo = st.nextToken().trim();
                 // Compares ignoring case after trimming both sides, so the token "adm2" matches
                 // an ADM of "ADM2"; the loop reads every token, though one match is enough.
                 if (usrAuthorizedCuo.equalsIgnoreCase(doc.de("ADM").getString("").trim()))
                     authorized = true;
             }

            if (authorized)
                return;
            else
                 setError(doc.de("ADM"), lng("This administration is not authorized"));
        }
    }

    private static String lng(String s)
    {
        return IntlObj.createMessage("un.asybrk", s);
    }
}
