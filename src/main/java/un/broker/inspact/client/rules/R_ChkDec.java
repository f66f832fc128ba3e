package un.broker.inspact.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;

/**
 * Implementation class for the rule "R_ChkDec"
 */
public class R_ChkDec extends Rule implements C_InspAct {
    /**
     * Store the document.
     */
    private D_InspAct doc;

    /**
     * Construction pass the document
     */
    public R_ChkDec(D_InspAct doc) {
        this.doc = doc;
    }

    /**
     * The method apply is called if the rule is trigged.
     */
    public void apply(KernelEvent e) {
        /*
         * Retrieve document fields.
         */
        DataField d = e.getDataField();
        DataSet ds = d.getParent();

        // The declarant lookup runs only for "New" and "Hidden New". Other operations keep the
        // name as loaded.
        if(!doc.getOperationClassName().equals("New") &&
           !doc.getOperationClassName().equals("Hidden New"))
            return;

        // Clear declarant name
        if(d.getContent() == null || d.getContentString().trim().equals("")) {
            // Clearing the code also clears the name, so no stale name remains.
            ds.de("NAM").tryToSetContent("");
            return;
        }

        TransactionEvent te;

        DataSet src = new DataSet();
        src.add("COD");
        src.de("COD").copyFrom(d);
        te = doc.applyMiddleEvent(2575, src);
        // An exception, a missing result or empty result content is reported as a server error
        // together with the event.
        if(te.getException() != null || te.getResult() == null || te.getResult().getContent() == null) {
            // Internal server error
            setError(d, "System error: Server exception in rule un.broker.inspact.client.rules.R_ChkDec", e);
            return;
        }

        DataSet dest = (DataSet)te.getResult();

        DocumentRead_Item item = (DocumentRead_Item)dest.getContent();
        // Any item type other than 3 copies the name from the returned data set. Type 3 flags the
        // code and leaves the name as it was.
        if(item.getType() != 3)
        {
            DataSet res = item.getDataSet();
            ds.de("NAM").tryToSetContent(res.de("NAM").getString(""));
        }
        else // Declarant code incorrect
            setError(d,lng("Declarant code incorrect"));
    }

    /**
     * Get localized string out of resource bundle.
     *
     * @param property String key in resource bundle
     *
     * @return Localized string
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }

}
