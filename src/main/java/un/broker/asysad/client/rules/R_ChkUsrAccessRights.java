package un.broker.asysad.client.rules;

import java.util.StringTokenizer;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

/**
 * The user may only declare at the customs offices he is authorized for
 * (middle event 3054 answers "User authorized customs offices", a comma
 * list): when a declaration is opened its office is checked (a warning), and
 * at its verification a foreign office is an error on IDE.CUO.COD. As the
 * twin of selectivityparam's rule, only for documents being entered.
 */
public class R_ChkUsrAccessRights extends Rule {

    private static String lng(String s) { return IntlObj.createMessage("un.asybrk", s); }

    public void apply(KernelEvent e) {
        Document doc = (Document) e.getSource();
        // Committed documents and View operations are not checked.
        if (doc == null || doc.isDocumentCommited() || doc.getOperationClassName().startsWith("View")) return;
        DataField cuo = doc.ds("IDE").ds("CUO").de("COD");
        String office = cuo.getString("").trim();
        // An empty or disabled office is not checked.
        if (office.isEmpty() || !cuo.isEnabled()) return;
        TransactionEvent te = doc.applyMiddleEvent(3054, new DataSet());
        DataSet result = te.getResult();
        // No answer or an empty list lets the office pass; the user is not refused.
        if (result == null || result.de("User authorized customs offices") == null) return;
        String offices = result.de("User authorized customs offices").getString("").trim();
        if (offices.isEmpty()) return;
        for (StringTokenizer st = new StringTokenizer(offices, ","); st.hasMoreTokens(); ) {
            // Entries are trimmed and compared without case, so "ab01, CD02" accepts "cd02".
            if (st.nextToken().trim().equalsIgnoreCase(office)) return;
        }
        // Only the document's verification makes it an error. Any other event shows a warning.
        if (e.getID() == KernelEventConstants.DOCUMENT_VERIFY.getID()) {
            setError(cuo, lng("You are not authorized at this customs office"), e);
        } else {
            setWarning(cuo, lng("You are not authorized at this customs office"));
        }
    }
}
