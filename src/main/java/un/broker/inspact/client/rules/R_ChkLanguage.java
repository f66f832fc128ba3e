/*
 * Writes the language code of the view's locale into the document's LNG field, then makes that
 * value the field's original content.
 */
package un.broker.inspact.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;
import un.broker.inspact.client.VD_InspAct;

/**
 * Implementation class for the rule "R_ChkLanguage"
 */
public class R_ChkLanguage extends Rule implements C_InspAct{
    private VD_InspAct vd;
    private D_InspAct doc;

    public R_ChkLanguage(VD_InspAct vd, D_InspAct doc){
        this.vd = vd;
        this.doc = doc;
    }

    public void apply(KernelEvent e){
        doc.de("LNG").tryToSetContent(vd.getLocale().getLanguage());
        // This must follow the write above, so the recorded original is the language just set.
        doc.de("LNG").changeOriginalContent();
    }
}
