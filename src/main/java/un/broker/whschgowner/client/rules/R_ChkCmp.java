/*
 * Validates a company code typed into a data set that holds COD and NAM fields. It asks the server
 * through middle event 2030, sending the code as COD and the document's WDE value as DAT. On
 * success it fills in the company name and locks it; otherwise it flags the code field with an
 * error.
 */
package un.broker.whschgowner.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.whschgowner.C_WhsChgOwner;
import un.broker.whschgowner.D_WhsChgOwner;

public class R_ChkCmp extends Rule implements C_WhsChgOwner {

    private D_WhsChgOwner doc;

    public R_ChkCmp(D_WhsChgOwner doc) {
        this.doc = doc;
    }

    protected void apply(KernelEvent e) {
        DataField d;
        // When the event carries no field, the check runs on the OWN data set's COD field, so the
        // rule also works when fired without a field change.
        if (e.getDataField() == null)
            d = doc.ds("OWN").de("COD");
        else
            d = e.getDataField();
        DataSet ds = d.getParent();
        // A blank or whitespace-only code skips the server call and only re-enables NAM so a name
        // can be typed by hand.
        if (d.getContent() != null && !d.getContentString().trim().equals("")) {
            DataSet source = new DataSet();
            source.add("COD");
            source.de("COD").tryToSetContent(ds.de("COD").getContent());
            source.add("DAT");
            source.de("DAT").tryToSetContent(doc.de("WDE").getContent());
            TransactionEvent te = doc.applyMiddleEvent(2030, source);
            if (te.getException() == null && te.getResult() != null)
                if (te.getResult().de("NAM") == null)
                    setError(d, lng("Company code incorrect"));
                else if (te.getResult().de("STA") != null && te.getResult().de("STA").getBoolean(false)) {
                    DataSet result = te.getResult();
                    ds.de("NAM").tryToSetContent(result.de("NAM").getString(""));
                    ds.de("NAM").changeOriginalContent();
                    ds.de("NAM").setEnabled(false);
                } else {
                    setError(d, lng("Company is suspended"));
                }
            else
                setError(d,
                        lng("System error: Server exception in rule un.broker.asysad.client.rules.R_ChkCmp"), e);
        } else {
            ds.de("NAM").setEnabled(true);
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
