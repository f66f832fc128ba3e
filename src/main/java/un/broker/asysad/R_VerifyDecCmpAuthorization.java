package un.broker.asysad;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.i18n.IntlObj;

/**
 * A declarant who is not a broker declares only for his own company: the
 * company the server gives for the declarant (middle event 1033, CMP) must be
 * the consignee (import) or the exporter (export). At document verification.
 */
public class R_VerifyDecCmpAuthorization extends Rule {

    private final Document doc;

    public R_VerifyDecCmpAuthorization(Document doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        String dec = doc.ds("DEC").de("COD").getString("").trim();
        // Without a declarant there is nothing to check.
        if (dec.isEmpty()) return;
        DataSet in = new DataSet();
        in.add("LNG").tryToSetContent(doc.de("LNG").getContent());
        in.add("COD").tryToSetContent(dec);
        // The declarant's company is asked for in the document's language and as of PTY.WDE.
        in.add("DAT").tryToSetContent(doc.ds("PTY").de("WDE").getContent());
        TransactionEvent te = doc.applyMiddleEvent(1033, in);
        // A server failure, or a result without a company, skips the check and does not block the
        // declaration.
        if (te.getException() != null || te.getResult() == null || te.getResult().de("CMP") == null) return;
        String cmp = te.getResult().de("CMP").getString("").trim();
        if (cmp.isEmpty()) return;
        // Flow 0 checks the exporter. Any other flow checks the consignee.
        DataField own = doc.ds("CMP").ds(sadUtil.getSADFlow(doc) == 0 ? "EXP" : "CON").de("COD");
        // The codes are compared case-insensitively after trimming.
        if (!cmp.equalsIgnoreCase(own.getString("").trim())) {
            setError(own, IntlObj.createMessage("un.asybrk", "The declarant is not authorized to declare for this company"));
            // The event is consumed only on a mismatch.
            e.consume();
        }
    }
}
