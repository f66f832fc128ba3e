/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client.swing.model):
 * the rows of a reference table as the items of a combo box: their codes
 * (the real popup shows the lookup's other columns beside them).
 */
package so.kernel.client.swing.model;

import java.util.Map;

import javax.swing.DefaultComboBoxModel;

import so.kernel.client.KLookupModel;
import so.kernel.core.DefaultReferenceModel;

public class ReferenceComboBoxTableViewModel extends DefaultComboBoxModel<Object> {
    private final KLookupModel lookup;

    public ReferenceComboBoxTableViewModel(DefaultReferenceModel reference, KLookupModel lookup) {
        this.lookup = lookup;
        // the item is the row's code, which the callers read back as the field's value (the real popup shows the other columns beside it)
        if (reference != null) for (Map<String, String> row : reference.getRows()) addElement(code(row));
    }

    public KLookupModel getLookupModel() { return lookup; }

    /** The code of a row: its first lookup column (the whole label when that column is empty). */
    private String code(Map<String, String> row) {
        String c = lookup.lookupColumns().isEmpty() ? null : row.get(lookup.lookupColumns().get(0));
        return c == null || c.isEmpty() ? lookup.label(row) : c;
    }
}
