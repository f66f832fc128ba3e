package un.broker.printmanager;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;

/**
 * Document D_PrinterManager: the print jobs of declarations and exit notes
 * sent from the desktop; it holds the references of the last job.
 */
public class D_PrinterManager extends KDocument implements C_PrinterManager {

    public D_PrinterManager() {
        // The document has no key; it only holds the references of the last job.
        fields(this,
            "LNG",
            "IDE.YEA",
            "IDE.SER",
            "IDE.NBR",
            "REG.NBR",
            "REG.SER",
            "REG.DAT",
            "AST.NBR",
            "AST.SER",
            "AST.DAT",
            "CUO.COD",
            "CUO.NAM",
            "DEC.COD",
            "DEC.REF",
            "DEC.YER");
        // The language is the default locale's two-letter code, e.g. "en", set without firing
        // rules.
        de("LNG").setContentSilently(java.util.Locale.getDefault().getLanguage());
        // event 86: all print jobs are done, the print manager closes itself
        addRule(new Rule() {
            protected void apply(KernelEvent e) {
                fire(new DoCloseEvent(D_PrinterManager.this));
            }
        }, 86);
    }

    /** Adds the fields of dotted paths, with the segments they need. */
    private static void fields(DataSet root, String... paths) {
        for (String p : paths) {
            String[] parts = p.split("\\.");
            DataSet d = root;
            // All parts but the last are segments; the last is the field, e.g. "CUO.NAM" adds NAM
            // under CUO.
            for (int i = 0; i < parts.length - 1; i++) d = d.seg(parts[i]);
            d.add(parts[parts.length - 1]);
        }
    }
}
