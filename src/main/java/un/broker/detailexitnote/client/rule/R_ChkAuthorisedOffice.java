/*
 * Checks an entered customs office code against the offices the user is authorised for. This
 * happens only for non-blank codes, and only while the document's operation is New.
 */
package un.broker.detailexitnote.client.rule;

import java.util.StringTokenizer;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.detailexitnote.C_DetailExitNote;

public class R_ChkAuthorisedOffice extends Rule implements C_DetailExitNote{

	@Override
	public void apply(KernelEvent e) {

		DataField d = e.getDataField();

		 KDocument doc = (KDocument) d.getDocument();

		DataSet result = null;

		if(!"".equals(d.getString("").trim()))
		 if (doc.getOperationClassName().equals("New")){

			 TransactionEvent te =
	 				doc.applyMiddleEvent(
	 						2030, new DataSet());
			
			 	result = te.getResult();
			 	
				if(result == null) return;
				
				boolean authorized = false;
				// The result of event 2030 holds a comma-separated list; each entry is trimmed and
				// compared case-insensitively with the trimmed field value. Example: " a01, B02 "
				// accepts "b02". A null result or an empty list leaves the field without an error.
				String usrAuthorizedCuos = result.de("User authorized customs offices").getString("").trim();
				
				if(usrAuthorizedCuos != null && !usrAuthorizedCuos.equals("")){
				
					StringTokenizer st = new StringTokenizer(usrAuthorizedCuos, ",");
					
					while(st.hasMoreTokens()){
						String usrAuthorizedCuo = st.nextToken().trim();
						
						if(usrAuthorizedCuo.equalsIgnoreCase(d.getString("").trim())){
							authorized = true;
							break;
						}
					}
					
					if(!authorized)
						setError(d,lng("Unauthorised office "));
					return;
				}
			
		 }
		 
		 
	}

	private static String lng(final String label) {
	        return IntlObj.createMessage("un.asybrk",label);
	    }
}
