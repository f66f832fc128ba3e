/*
 * Finds a stored declaration from the reference held in the document's SAD subset and opens it for
 * viewing. apply copies the office, declarant, reference number and date into a request shaped as
 * IDE and DEC segments, and sends it with middle event 2032. When the reply carries a
 * DocumentRead_Item with a key dataset, a View operation is started on the B_asysad binder with
 * those keys. A null result, item or key set ends the rule without any effect.
 */
package un.broker.admitmsel.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.admitmsel.D_AdmItmSel;
import un.broker.admitmsel.client.VD_AdmItmSel;

/**
 * Client Rule class for rule: Retrieve a declaration from its reference.
 */
@SuppressWarnings("serial")
public class R_RetrieveDoc extends Rule {

    private transient VD_AdmItmSel vd;

    private transient D_AdmItmSel doc = null;
    
    /**
     * Constructor.
     * 
     * @param doc
     *            the document to apply the rule to
     * @param vd
     *            VD_AdmItmSel
     */
    public R_RetrieveDoc(VD_AdmItmSel vd, Document doc) {
        this.doc = (D_AdmItmSel)doc;
        this.vd = vd;
    }

    // ------------------------------------------------------------------------
    /**
     * Applies the rule.
     * 
     * @param e
     *            event
     */
    public void apply(KernelEvent e) {
        String binderName = null;
        DataSet source = new DataSet();
    

        // The lookup values are read from the SAD subset of the document the rule was built with,
        // not from the event.
        DataSet admSAD = doc.ds("SAD");

       
        binderName = "un.asybrk B_asysad";

        // The request holds IDE.CUO.COD, IDE.REG.DAT, DEC.COD and DEC.REF.NBR; the year is not
        // copied into it.
        source = new DataSet();
        DataSet ide = source.seg("IDE");
        DataSet reg = ide.seg("REG");
        DataSet dec = source.seg("DEC");
        
        ide.seg("CUO").add("COD").tryToSetContent(admSAD.de("CUO").getContent());
		dec.add("COD").tryToSetContent(admSAD.de("DEC").getContent());
        dec.seg("REF").add("NBR").tryToSetContent(
                admSAD.de("NBR").getContent());
        reg.add("DAT").tryToSetContent(admSAD.de("DAT").getContent());
        
        // apply the middle event
        TransactionEvent te = null;
        te = doc.applyMiddleEvent(2032, source);
        // The result dataset's content, not the dataset itself, holds the item that was read.
        DataSet dest = te.getResult();

        if (dest == null) {
            return;
        }

        DocumentRead_Item item = (DocumentRead_Item) dest.getContent();

        if (item == null) {
            return;
        }

        DataSet keys = item.getDataSet();

        // Only a non-null key set starts the View operation, and it is fired on this rule's
        // document.
        if (keys != null) {
            KernelEvent evt = new StartOperationEvent(binderName,
                    this.doc, "View", keys);
            doc.fire(evt);
        }
    } // apply
    
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
