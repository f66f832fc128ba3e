/*
 * Warns when a field's value is not one of the offices the user may work in. On each event it
 * fetches a comma-separated office list through a middle-tier transaction and compares the field
 * with each entry. If none matches, it sets an error on the field. The check runs only for
 * documents whose operation class equals the configured name.
 */
package un.broker.clientUtils;

import java.util.StringTokenizer;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

/**
* This rule allows the validation of the user's authorised customs offices. 
* If the office that has been inserted is not in the list of authorised offices the rule 
* sets an error with a warning message on the field.
*/

public class R_ChkAuthorisedOffice extends Rule
{
    /**
     * Transaction id passed to applyMiddleEvent to obtain the user's authorised offices.
     */
    private transient int eventId;
    private transient String ocName;
    
    public static final String USR_AUTHORIZED_CUOS = "User authorized customs offices";
    public static final String AUTHORIZATION_WARNING_MESSAGE = "Warning - You are not authorized to process this in this office ";

    public R_ChkAuthorisedOffice(int eventId, String ocName)
    {
        this.eventId = eventId;
        this.ocName = ocName;
    }


    public void apply(KernelEvent e)
    {
        DataField d = e.getDataField();
        KDocument doc = (KDocument)d.getDocument();
    	DataSet result = null;
    
        
        // Documents of any other operation class skip the check entirely.
        if (doc.getOperationClassName().equals(ocName))
        {
    		TransactionEvent te = doc.applyMiddleEvent(eventId, new DataSet());
    		result = te.getResult();
    		
    		// With no result there is nothing to compare against, so no error is set.
    		if (result == null)
    		    return;
    		
    	    boolean authorized = false;
    	        	    
    	    String usrAuthorizedCuos = ((result.de(USR_AUTHORIZED_CUOS).getString(""))).trim();
    	    
            // An empty list raises no error, so the field is accepted as it stands.
            if (!(usrAuthorizedCuos == null) && !usrAuthorizedCuos.equals(""))
            {
                 StringTokenizer st = new StringTokenizer(usrAuthorizedCuos,",");
                    
                 while(st.hasMoreTokens())
                 {
                     String usrAuthorizedCuo = st.nextToken().trim();
                     // Both sides are trimmed and compared ignoring case, so a list "AB1, cd2"
                     // accepts a field value " CD2 "; the loop keeps scanning after a match.
                     if (usrAuthorizedCuo.equalsIgnoreCase(((d.getString("")).trim())))
                         authorized = true;   
                 }
            
                 if (!authorized)
                 {
                     setError(d, lng(AUTHORIZATION_WARNING_MESSAGE));
                     return;
                 }
            }
        }
    }
    
    /**
     * Resolves the message key through IntlObj in the un.asybrk domain, so the warning text can be
     * localised.
     */
    static public String lng(String property)
	{
		return IntlObj.createMessage("un.asybrk", property);
	}
}
