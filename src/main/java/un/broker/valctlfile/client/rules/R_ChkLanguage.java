/*
 * Puts the language code of the visual document's locale into the document's LNG element, then
 * makes that value the element's original content.
 */
package un.broker.valctlfile.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.valctlfile.C_valctlfile;
import un.broker.valctlfile.D_valctlfile;
import un.broker.valctlfile.client.VD_valctlfile;

public class R_ChkLanguage extends Rule implements C_valctlfile {

    private VD_valctlfile vd;
    private D_valctlfile doc;

    public R_ChkLanguage(VD_valctlfile vd, D_valctlfile doc) {
        this.vd = vd;
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        doc.de("LNG").tryToSetContent(vd.getLocale().getLanguage());
        doc.de("LNG").changeOriginalContent();
    }
}
