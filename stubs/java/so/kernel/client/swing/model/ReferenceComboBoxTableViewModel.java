/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client.swing.model):
 * the rows of a reference table as the items of a combo box, each shown as
 * its lookup columns ("code - name").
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
        if (reference != null) for (Map<String, String> row : reference.getRows()) addElement(lookup.label(row));
    }

    public KLookupModel getLookupModel() { return lookup; }
}
