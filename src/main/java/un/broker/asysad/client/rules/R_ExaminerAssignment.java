package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;

/**
 * Automatic examiner assignment, the twin of R_ManuelExaminerAssignment
 * without its dialog: when a selected declaration (lane not green) with no
 * examiner yet is assessed (259, 278, 280, 281, 297), the first section of
 * the office for the flow (middle event 3079, LST.LST) and its chief examiner
 * and examiner (3080, LST.CEX / LST.EXA) are sent with the final action
 * (MANUAL_ASSIGNMENT.SEC/CEX/EXA).
 */
public class R_ExaminerAssignment extends Rule {

    private final D_asysad doc;

    public R_ExaminerAssignment(D_asysad doc) { this.doc = doc; }

    public void apply(KernelEvent e) {
        if (!(e instanceof PrepareDocumentToSendEvent)) return;
        int op = ((PrepareDocumentToSendEvent) e).getOperation().getID();
        // Only these final actions trigger the assignment.
        if (op != 259 && op != 278 && op != 280 && op != 281 && op != 297) return;
        String ind = doc.ds("PTY").ds("COL").de("IND").getString("").trim();
        // An empty or "0" lane indicator means the declaration was not selected.
        if (ind.isEmpty() || "0".equals(ind)) return;
        // An examiner already set is never replaced.
        if (!doc.ds("EXA").de("EXA").getString("").trim().isEmpty()) return;

        DataSet in = new DataSet();
        // Flow 0 is sent as "E", any other flow as "I".
        in.add("TYP", sadUtil.getSADFlow(doc) == 0 ? "E" : "I");
        in.seg("CUO").add("COD", doc.ds("IDE").ds("CUO").de("COD").getString(""));
        TransactionEvent te = doc.applyMiddleEvent(3079, in);
        if (te.getResult() == null || te.getResult().ds("LST") == null) return;
        // Only the first section is used.
        String[] sections = (String[]) te.getResult().ds("LST").de("LST").getContent();
        if (sections == null || sections.length == 0) return;
        DataSet in2 = new DataSet();
        in2.seg("CUO").add("COD", doc.ds("IDE").ds("CUO").de("COD").getString(""));
        in2.add("SEC", sections[0]);
        TransactionEvent te2 = doc.applyMiddleEvent(3080, in2);
        // If either lookup gives no list, nothing is added to the data sent.
        if (te2.getResult() == null || te2.getResult().ds("LST") == null) return;
        String[] cex = (String[]) te2.getResult().ds("LST").de("CEX").getContent();
        String[] exa = (String[]) te2.getResult().ds("LST").de("EXA").getContent();
        DataSet ma = ((PrepareDocumentToSendEvent) e).getResult().seg("MANUAL_ASSIGNMENT");
        // SEC is always sent. CEX and EXA go as null when their lists are missing or empty.
        ma.add("SEC").tryToSetContent(sections[0]);
        ma.add("CEX").tryToSetContent(cex == null || cex.length == 0 ? null : cex[0]);
        ma.add("EXA").tryToSetContent(exa == null || exa.length == 0 ? null : exa[0]);
    }
}
