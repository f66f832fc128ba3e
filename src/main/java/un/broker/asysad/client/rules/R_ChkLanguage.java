/*
 * Writes the view's locale into the document's LNG field as language, or language_country when a
 * country is set, and records it as original content. For example, en with US gives "en_US", and
 * fr with a blank country gives "fr".
 */
package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

public class R_ChkLanguage extends Rule {
    private VD_asysad vd;
    private D_asysad doc;

    public R_ChkLanguage(VD_asysad vd, D_asysad doc) {
        this.vd = vd;
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        String language = "";
        String country = "";
        language = vd.getLocale().getLanguage();
        country = vd.getLocale().getCountry();
        String localLng = language + (country.trim().equals("") ? "" : "_" + country);
        doc.de("LNG").tryToSetContent(localLng);
        doc.de("LNG").changeOriginalContent();

    }
}
