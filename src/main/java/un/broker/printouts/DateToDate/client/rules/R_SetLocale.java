package un.broker.printouts.DateToDate.client.rules;

import java.util.Locale;

import so.kernel.client.DesktopMain;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * Client class for rule: stores the desktop's locale as language[_country]
 * in the document, for documents opened without a visual document (the
 * report is written in that language).
 */
public class R_SetLocale extends Rule {

    public void apply(KernelEvent e) {
        Document doc = (Document) e.getSource();
        Locale l = DesktopMain.currentLocale();
        String country = l.getCountry();
        // Locale gives an empty country, never null. French alone gives "fr"; French of Canada
        // gives "fr_CA".
        doc.de("LNG").tryToSetContent(l.getLanguage() + (country.trim().equals("") ? "" : "_" + country));
        doc.de("LNG").changeOriginalContent();
    }
}
