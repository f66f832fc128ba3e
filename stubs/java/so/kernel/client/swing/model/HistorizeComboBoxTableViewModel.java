/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client.swing.model):
 * the rows of a historized reference table as combo box items.
 */
package so.kernel.client.swing.model;

import so.kernel.client.KLookupModel;
import so.kernel.core.DefaultReferenceModel;

public class HistorizeComboBoxTableViewModel extends ReferenceComboBoxTableViewModel {
    public HistorizeComboBoxTableViewModel(DefaultReferenceModel reference, KLookupModel lookup) { super(reference, lookup); }
}
