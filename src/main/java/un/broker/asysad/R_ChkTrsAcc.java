/*
 * Checks a transit guarantee account code by sending it to the server through middle event 2028,
 * and marks the field in error when the call fails or the answer is not valid.
 */
package un.broker.asysad;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.i18n.IntlObj;

/**
 * The guarantee account (FIN.GTY.NAM) of a transit: the server checks it
 * (middle event 2028, as for the payment accounts): VLD "1" = valid.
 */
public class R_ChkTrsAcc extends Rule {

    public void apply(KernelEvent e) {
        DataField acc = (DataField) e.getData();
        String code = acc.getString("").trim();
        // An empty code is never sent, so the field gets no error.
        if (code.isEmpty()) return;
        Document doc = acc.getDocument();
        DataSet in = new DataSet();
        in.seg("ACC").add("COD").tryToSetContent(code);
        TransactionEvent te = doc.applyMiddleEvent(2028, in);
        // A thrown exception or a missing result is reported as a server problem, apart from an
        // invalid account.
        if (te.getException() != null || te.getResult() == null) {
            setError(acc, IntlObj.createMessage("un.asybrk", "Server exception problem"));
        } else if (!"1".equals(te.getResult().de("VLD") == null ? null : te.getResult().de("VLD").getString("").trim())) {
            setError(acc, IntlObj.createMessage("un.asybrk", "Guarantee account is not valid"));
        }
    }
}
