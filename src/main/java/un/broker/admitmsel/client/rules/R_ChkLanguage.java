package un.broker.admitmsel.client.rules;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.admitmsel.C_AdmItmSel;
import un.broker.admitmsel.D_AdmItmSel;
import un.broker.admitmsel.client.VD_AdmItmSel;

/**
 * Client class for rule: stores the language of the visual document's
 * locale in the document.
 */
public class R_ChkLanguage extends Rule implements C_AdmItmSel {

    private VD_AdmItmSel vd;
    private D_AdmItmSel doc;

    // ------------------------------------------------------------------------
    /**
     * Constructor.
     * 
     * @param vd
     * @param doc
     */
    public R_ChkLanguage(VD_AdmItmSel vd, Document doc) {
        this.vd = vd;
        // The cast ties the rule to D_AdmItmSel. Any other Document fails here with
        // ClassCastException, at construction rather than when the rule runs.
        this.doc = (D_AdmItmSel)doc;
    }

    // ------------------------------------------------------------------------
    public void apply(KernelEvent e) {
        // save the language for later use
        this.doc.de("LNG").tryToSetContent(this.vd.getLocale().getLanguage());
        // The language is captured once, when the rule fires on GUI document init. A later change
        // of locale is not written back.
        this.doc.de("LNG").changeOriginalContent();
    }
}
