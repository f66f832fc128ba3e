/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons): makes the combo box
 * model of a reference table for a lookup.
 */
package un.adtcommons.client.swing.models;

import javax.swing.ComboBoxModel;

import so.kernel.client.KLookupModel;
import so.kernel.client.swing.model.ReferenceComboBoxTableViewModel;
import so.kernel.core.DefaultReferenceModel;

public final class ComboBoxTableViewModelFactory {
    private ComboBoxTableViewModelFactory() { }
    public static ComboBoxModel getViewModel(DefaultReferenceModel reference, KLookupModel lookup) {
        return new ReferenceComboBoxTableViewModel(reference, lookup);
    }
}
