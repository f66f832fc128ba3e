package un.broker.whschgowner.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.whschgowner.C_WhsChgOwner;
import un.broker.whschgowner.D_WhsChgOwner;
import un.broker.whschgowner.client.VD_WhsChgOwner;

/**
 * <p> Description: Rule qui enregistre la langue de l'utilisateur connecté dans le champ prévu à cet
 * effet. </p>
 */
public class R_ChkLanguage extends Rule implements C_WhsChgOwner {
    private VD_WhsChgOwner vd;
    private D_WhsChgOwner doc;

    public R_ChkLanguage(VD_WhsChgOwner vd, D_WhsChgOwner doc) {
        this.vd = vd;
        this.doc = doc;
    }

    /**
     * Each run overwrites LNG with the view locale's language code, for example "fr" for a French
     * locale.
     */
    public void apply(KernelEvent e) {
        doc.de("LNG").tryToSetContent(vd.getLocale().getLanguage());
        // The stored language is also made the original content.
        doc.de("LNG").changeOriginalContent();

    }
}
