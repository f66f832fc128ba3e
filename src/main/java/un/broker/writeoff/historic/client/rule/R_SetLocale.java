package un.broker.writeoff.historic.client.rule;

import so.kernel.client.DesktopMain;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * Client class for rule: stores the language of the desktop's locale in the
 * document, for documents opened without a visual document.
 */
public class R_SetLocale extends Rule {

    public void apply(KernelEvent e) {
        Document doc = (Document) e.getSource();
        // The language code of the desktop's current locale, such as "en".
        doc.de("LNG").tryToSetContent(DesktopMain.currentLocale().getLanguage());
        // Called after the set, so the original content becomes the language just stored.
        doc.de("LNG").changeOriginalContent();
    }
}
