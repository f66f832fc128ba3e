/*
 * Checks the formula code the user enters. A blank code clears the formula name. Any other code is
 * sent to the server through middle event 1075, and the reply is read as a DocumentRead_Item. The
 * result is then either reported as an error or shown by copying the returned NAM into the
 * document's FOR data set. The document reference is reloaded from the triggering field on every
 * call.
 */
package un.broker.valctlfile.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.valctlfile.C_valctlfile;
import un.broker.valctlfile.D_valctlfile;

public class R_ChkFormula extends Rule implements C_valctlfile {

    private D_valctlfile doc;


    protected void apply(KernelEvent e) {
        DataField d = e.getDataField();
        doc = (D_valctlfile) (d.getDocument());
        if (doc == null) {
            return;
        }
        if (!d.isEnabled()) {
            return;
        }

        // A null or whitespace-only code empties FOR.NAM so that a name from an earlier formula
        // does not stay on screen, and no server call is made.
        if ((d.getContent() == null) || d.getContentString().trim().equals("")) {
            doc.ds("FOR").de("NAM").tryToSetContent("");
            return;
        }


        // The request carries only a COD element, copied from the field that fired the rule.
        DataSet source = new DataSet();
        source.add("COD");
        source.de("COD").copyFrom(d);


        // read the formula on the server side
        TransactionEvent te = doc.applyMiddleEvent(1075, source);
        // A server exception, a missing result or a result without content is reported as a system
        // error, and FOR.NAM is left as it was.
        if (te.getException() != null || te.getResult() == null || te.getResult().getContent() == null) {
            setError(d, lng("System error: Server exception in rule un.broker.valctlfile.client.rules.R_ChkFormula"), e);
            return;
        }

        DataSet dest = te.getResult();
        DocumentRead_Item item = (DocumentRead_Item) dest.getContent();


        // A read item of type 3 means an incorrect code. Otherwise the trimmed COD returned by the
        // server must equal the trimmed FOR.COD before the name is copied.
        if (item.getType() == 3) {
            setError(d, lng("Formula code incorrect"));
        } else {
            DataSet sec = item.getDataSet();
            if (!sec.de("COD").getString("").trim().equals(doc.ds("FOR").de("COD").getString("").trim())) {
                setError(d, lng("Formula code inexistent"), d, KernelEventConstants.DATA_VERIFY);
            } else {
                doc.ds("FOR").de("NAM").tryToSetContent(sec.de("NAM").getContent());
            }
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
