package un.broker.asysad;

import java.util.Arrays;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.i18n.IntlObj;

/**
 * The declarant (DEC.COD) must be one the user may declare for: the server's
 * "Declarant broker" of the user (middle event 3054, a comma list). Runs on
 * DEC.COD and at document verification.
 */
public class R_VerifyMultipleDeclarantAuthorization extends Rule {

    private final Document doc;

    public R_VerifyMultipleDeclarantAuthorization(Document doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        DataField dec = doc.ds("DEC").de("COD");
        String code = dec.getString("").trim();
        if (code.isEmpty()) return;
        // The request carries no input; the answer depends on the user.
        TransactionEvent te = doc.applyMiddleEvent(3054, new DataSet());
        if (te.getException() != null || te.getResult() == null) return;
        DataField list = te.getResult().de("Declarant broker");
        // A server failure, a missing list or an empty list skips the check.
        if (list == null || list.isEmpty()) return;
        // The entries are comma-separated and trimmed, and matching is case-insensitive, so "A1,
        // b2" accepts "B2".
        boolean ok = Arrays.stream(list.getString("").split(",")).anyMatch(s -> s.trim().equalsIgnoreCase(code));
        if (!ok) {
            setError(dec, IntlObj.createMessage("un.asybrk", "You are not authorized to declare for this declarant"));
            // The event is consumed only at document verification; on a change of DEC.COD only the
            // error is set.
            if (e.getID() == so.kernel.core.KernelEventConstants.DOCUMENT_VERIFY.getID()) e.consume();
        }
    }
}
