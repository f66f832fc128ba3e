package un.broker.asysad;

import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * A field made mandatory for imports by the item settings (".AW.Itm...=M"):
 * on an import declaration it may not be left empty.
 */
public class R_ImportDataMandatory extends Rule {
    private static final R_ImportDataMandatory INSTANCE = new R_ImportDataMandatory();
    public static R_ImportDataMandatory sharedInstance() { return INSTANCE; }

    public void apply(KernelEvent e) {
        DataField f = e.getDataField();
        // An event without a field, or a field of another kind of document, is ignored.
        if (f == null || !(f.getDocument() instanceof D_asysad)) return;
        // A disabled field is never required, even when it is empty.
        if (((D_asysad) f.getDocument()).isImport() && f.isEnabled() && f.isEmpty()) setError(f, "This field is mandatory for an import declaration", e);
    }
}
