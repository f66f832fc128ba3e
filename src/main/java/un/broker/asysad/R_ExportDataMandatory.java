package un.broker.asysad;

import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * A field made mandatory for exports by the item settings (".AW.Itm...=M"):
 * on an export declaration it may not be left empty.
 */
public class R_ExportDataMandatory extends Rule {
    private static final R_ExportDataMandatory INSTANCE = new R_ExportDataMandatory();
    public static R_ExportDataMandatory sharedInstance() { return INSTANCE; }

    public void apply(KernelEvent e) {
        DataField f = e.getDataField();
        // An event without a field, or a field of another kind of document, is ignored.
        if (f == null || !(f.getDocument() instanceof D_asysad)) return;
        // A disabled field is never required, even when it is empty.
        if (((D_asysad) f.getDocument()).isExport() && f.isEnabled() && f.isEmpty()) setError(f, "This field is mandatory for an export declaration", e);
    }
}
