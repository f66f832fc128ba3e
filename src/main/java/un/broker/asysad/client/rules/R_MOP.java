/*
 * Sets the payment label MPN in the changed field's data set: cash when the field is blank,
 * account payment otherwise.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

public class R_MOP
        extends Rule {
    public R_MOP() {
        super();
    }

    public void apply(KernelEvent e) {
        DataField d = (DataField) e.getDataField();

        DataSet data = d.getParent();

        // Whitespace-only content counts as blank, e.g. "  " gives the cash label.
        if ("".equals(d.getString("").trim()) || d == null)
            data.de("MPN").setString(lng("CASH"));
        else {
            data.de("MPN").setString(lng("ACCOUNT PAYMENT"));
        }
        data.de("MPN").changeOriginalContent();

    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);

    }
}
