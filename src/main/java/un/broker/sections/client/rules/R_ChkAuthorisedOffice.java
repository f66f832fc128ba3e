/*
 * Rejects a non-empty value in the field that the event targets when the user may not use that
 * customs office, and only while the document's operation class is "New". It asks middle event
 * 1047 for the user's allowed offices. It then compares the field against each comma-separated
 * entry and sets an error on the field only when none match.
 */
package un.broker.sections.client.rules;

import java.util.StringTokenizer;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.sections.C_Sections;

/**
 * The user can't create a section with a office that he is not authorised to.
 *
 * This Rule is attached to :
 *
 *      Document : Doc Section
 *      Operation : "NEW"
 *
 */

public class R_ChkAuthorisedOffice extends Rule implements C_Sections
{
    public void apply(KernelEvent e)
    {
        DataField          d         = e.getDataField();
        KDocument          doc       = (KDocument) d.getDocument();
        DataSet            result    = null;

        // An empty or blank field is left alone, so the check runs only once a value has been
        // entered.
        if (!"".equals(d.getString("").trim()))
        {
            if (doc.getOperationClassName().equals("New"))
            {
                 // Middle event 1047 is sent with an empty DataSet. A null result ends the rule
                 // with no error, so the office is accepted when no answer comes back.
                 TransactionEvent ev = doc.applyMiddleEvent(1047, new DataSet());
                 result = ev.getResult();
                 if (result == null)
                    return;

                 boolean authorized=false;
                 String usrAuthorizedCuos = result.de("User authorized customs offices").getString("").trim();
                 // An empty allowed-office list sets no error, so a user with no offices listed
                 // can use any value.
                 if (usrAuthorizedCuos!=null && !usrAuthorizedCuos.equals(""))
                 {
                     StringTokenizer st = new StringTokenizer(usrAuthorizedCuos,",");

                     while(st.hasMoreTokens())
                     {
                        String usrAuthorizedCuo = ((String)st.nextToken()).trim();
                        // Entries and the field are trimmed and compared ignoring case. For
                        // example, with the list "ABC, xyz" and the field "XYZ", the second token
                        // "xyz" matches and the loop stops.
                        if (usrAuthorizedCuo.equalsIgnoreCase(d.getString("").trim()))
                        {
                            authorized=true;
                            break;
                        }
                     }

                     if (!authorized)
                        setError( d, lng( "Unauthorised office " ) );
                 }
            }
        }
    }

    private static String lng ( String property )
    {
        return IntlObj.createMessage( "un.asybrk", property );
    }
}
