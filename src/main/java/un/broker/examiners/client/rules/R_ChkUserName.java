/*
 * Validates the user code, the user name and the user's office through a single middle event, only
 * in the "New" or "Update" operation. The request carries copies of COD and NAM. If it fails, both
 * fields get a DATA_VERIFY error. Otherwise the returned DataSet's Id1 decides whether the user
 * name is valid. A non-empty comma-separated "offices" list must contain the document's CUO/COD
 * office.
 */
package un.broker.examiners.client.rules;

import java.util.StringTokenizer;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.examiners.C_Examiners;
import un.broker.examiners.D_Examiners;

/**
 * This rule checks the user name and the user's offices against the server.
 */
public class R_ChkUserName extends Rule implements C_Examiners {
    private transient D_Examiners doc;

    public R_ChkUserName() {
        super();
    }

    public void apply(KernelEvent e) {
        DataField d = e.getDataField();

        // doc is taken again from the triggering field's document on each call, so the rule
        // instance is not tied to one document.
        doc = (D_Examiners) d.getDocument();
        if (doc == null) {
            return;
        }

        // Only sent a request if the Examiners/ Chief Examiner document is in operation New or Update
        if (!doc.getOperationClassName().equals("New")
			 && !doc.getOperationClassName().equals("Update")) {
			return;
        }

		DataSet source = new DataSet();

		source.add("COD");
		source.de("COD").copyFrom(doc.de("COD"));
		source.add("NAM");
		source.de("NAM").copyFrom(doc.de("NAM"));
		TransactionEvent te
	    	= doc.applyMiddleEvent(1049, source);

		// An exception or a null result marks both COD and NAM, so neither field passes while the
		// request is failing.
		if (te.getException() != null || te.getResult() == null) {
			setError(getList(new MessageDestination[] {doc.de("COD"), doc.de("NAM")}),
				 lng("Server exception problem in R_ChkUserName"), KernelEventConstants.DATA_VERIFY);
	    } else {
			DataSet result = (DataSet) te.getResult();
			// A null Id1 counts as an invalid user name only while COD is enabled, so a locked COD
			// field is never flagged.
			if ((result.de("Id1").getContent() == null) && doc.de("COD").isEnabled()) {
            	setError(doc.de("COD"), lng("Invalid username"), KernelEventConstants.DATA_VERIFY);
			}

			if (result.de("Id2").getContent() == null && doc.de("NAM").isEnabled()) {
		    } // end if

		    // When "offices" has no content, the office check is skipped entirely.
		    if (result.de("offices").getContent() != null) {
				boolean authorized = false;
				String usrAuthorizedCuos
				    = result.de("offices").getString("");

				if (usrAuthorizedCuos == null
				    || usrAuthorizedCuos.equals("")) {
				    return;
				}

				// The loop has no break and scans every token, but one match is enough; for
				// offices "X1,x2" and office "X2", the second token sets authorized.
				for (StringTokenizer st = new StringTokenizer(usrAuthorizedCuos, ",");
				     st.hasMoreTokens();) {
				    String usrAuthorizedCuo = st.nextToken().trim();
				    if (usrAuthorizedCuo.equalsIgnoreCase(doc.ds("CUO").de("COD").getString("").trim())) {
				        authorized = true;
				    } // end if
				} // end for

				if (!authorized) {
	            	// This error goes on CUO/COD, not on the user fields.
	            	setError(doc.ds("CUO").de("COD"), lng("User does not belong to this office"));
	            			
					return;
				} // end if
			} //end if
		} // end if
    } // end apply
	
	private static String lng(String property) {
	    return IntlObj.createMessage("un.asybrk", property);
	}
} // end class
