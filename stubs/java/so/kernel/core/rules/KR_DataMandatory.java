/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.rules): the rule
 * that marks an empty mandatory field in error on its verification.
 */
package so.kernel.core.rules;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

public class KR_DataMandatory extends Rule {
    private static final KR_DataMandatory INSTANCE = new KR_DataMandatory();
    public static KR_DataMandatory sharedInstance() { return INSTANCE; }

    public void apply(KernelEvent e) {
        if (e.getSource() instanceof DataField) {
            DataField f = (DataField) e.getSource();
            if (f.isEnabled() && f.isEmpty()) f.setError(Data.ERROR, "This field is mandatory");
        }
    }
}
