/*
 * Checks that a new or retrieved, still unsaved declaration does not reuse the key of another
 * record. It runs from a field change or from an event carrying the document. Once the office code
 * and year are filled, it copies five key fields into a request for server event 2039. It then
 * compares the returned instanceId with the document's own keys.instanceId. A mismatch marks all
 * four key fields with a duplicate error, and a send event is also consumed.
 */
package un.broker.asysad.client.rules;

import java.util.Calendar;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;

import un.broker.asysad.D_asysad;
import un.broker.sharedUtils.ServerDate;

public class R_ChkKeys extends Rule {
    public void apply(KernelEvent e) {
        // When the event comes from a field, a disabled field ends the check. Without a field, the
        // document is taken from the event's data instead.
        DataField d = e.getDataField();
        D_asysad doc = null;
        if (d != null) {
            if (!d.isEnabled()) return;
            doc = (D_asysad) d.getDocument();
        } else
            doc = (D_asysad) e.getData();
        if (doc == null) return;
        if (!doc.getOperationClassName().equals("New")
                && !doc.getOperationClassName().equals("Retrieve"))
            return;
        // Committed documents and documents with any status are skipped, so only unsaved entries
        // are checked.
        if (doc.isDocumentCommited()) return;
        if (doc.getDocumentStatus() != null) return;
        // Both the customs office code and the year must be non-blank before the server is asked;
        // the number may still be empty.
        if ((doc.ds("IDE").ds("CUO").de("COD").getString("").trim().equals("")
                || doc.ds("DEC").ds("REF").de("YER").getString("").trim().equals("")))
            return;
        // Gathering the four key fields into one destination makes any error below mark all of
        // them together.
        MessageDestination md = getList(new MessageDestination[]{
                doc.ds("IDE").ds("CUO").de("COD"),
                doc.ds("DEC").ds("REF").de("YER"),
                doc.ds("DEC").ds("REF").de("NBR"),
                doc.ds("DEC").de("COD")});
        // The request mirrors only IDE.CUO.COD, DEC.COD, DEC.NAM, DEC.REF.YER and DEC.REF.NBR, not
        // the whole document.
        DataSet source = new DataSet();
        DataSet cuo = source.seg("IDE").seg("CUO");
        cuo.add("COD");
        DataSet dec = source.seg("DEC");
        dec.add("COD");
        dec.add("NAM");
        DataSet ref = dec.seg("REF");
        ref.add("YER");
        ref.add("NBR");
        // For New, the year is overwritten with the server's year before the copy below, so both
        // the request and the document carry it, and it is recorded as original content.
        if (doc.getOperationClassName().equals("New")) {
            ServerDate s_date = new ServerDate();
            s_date.initServerDate(doc, e);
            Calendar cal = Calendar.getInstance();
            cal.setTime(s_date);
            int curYear = cal.get(Calendar.YEAR);
            doc.ds("DEC").ds("REF").de("YER").tryToSetContent(curYear);
            doc.ds("DEC").ds("REF").de("YER").changeOriginalContent();
        }
        source.ds("IDE").ds("CUO").de("COD").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());
        source.ds("DEC").ds("REF").de("YER").tryToSetContent(doc.ds("DEC").ds("REF").de("YER").getContent());
        source.ds("DEC").ds("REF").de("NBR").tryToSetContent(doc.ds("DEC").ds("REF").de("NBR").getContent());
        source.ds("DEC").de("COD").tryToSetContent(doc.ds("DEC").de("COD").getContent());
        source.ds("DEC").de("NAM").tryToSetContent(doc.ds("DEC").de("NAM").getContent());

        // A server exception or an empty result sets an error but does not return; the null check
        // below then skips the comparison.
        TransactionEvent te = doc.applyMiddleEvent(2039, source);
        if (te.getException() != null
                || te.getResult() == null) {
            setError(md, lng("Server exception problem"),
                    KernelEventConstants.DATA_VERIFY);
            doc.setErrorWindowVisible(true);
        }
        DataSet keys = te.getResult();

        if (keys != null && keys.de("instanceId") != null) {
            System.out.println("CLIENT SIDE " + keys.de("instanceId").getInt(0) + "captured " + doc.ds("keys").de("instanceId").getInt(0));

            // Equal ids mean the key found on the server is this document's own. Any other id
            // raises the duplicate error.
            if (keys.de("instanceId").getInt(0) != doc.ds("keys").de("instanceId").getInt(0)) {
                setError(md, lng("This declaration already exists"), KernelEventConstants.DATA_VERIFY);

                // Only a send event is consumed; a field change just leaves the error on the
                // fields.
                if (e instanceof PrepareDocumentToSendEvent) {
                    e.consume();
                }
            }
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
