package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareAttachedFinderEvent;
import so.kernel.core.events.StartOperationEvent;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * The finder button of an item's commodity code (TAR.HSC.NB1): opens the
 * tariff ("un.asytar B_Tariff", "Open full") on the item's code; the twin of
 * R_OpenTsc, which opens the tariff search on the national code. Not when
 * the tariff may not be reached (.tar.acces = N).
 */
public class R_OpenTar extends Rule {

    private final DataSet itm;

    public R_OpenTar(DataSet itm) { this.itm = itm; }

    public void apply(KernelEvent e) {
        // Only the exact value "N" blocks; an unset or any other value lets the tariff open.
        if ("N".equals(GlobalConfigUtilities.getProperty(".tar.acces"))) return;
        // A finder-preparation event carries its own document; otherwise the item's document is
        // used.
        Document doc = e instanceof PrepareAttachedFinderEvent ? ((PrepareAttachedFinderEvent) e).getDocument() : itm.getDocument();
        if (doc == null) return;
        DataSet keys = new DataSet("keys");
        // The code is trimmed, and an empty code still opens the tariff.
        keys.add("HSC", itm.ds("TAR").ds("HSC").de("NB1").getString("").trim());
        doc.fire(new StartOperationEvent("un.asytar B_Tariff", doc, "Open full", keys));
        // The event is consumed only once the tariff has been asked for; the early returns leave
        // it unconsumed.
        e.consume();
    }
}
