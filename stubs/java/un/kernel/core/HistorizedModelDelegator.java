/*
 * Stand-in for the ASYCUDA reference data access (un.kernel.core): the
 * historized model of a reference table handed to the screens' combo boxes.
 */
package un.kernel.core;

import so.kernel.core.ht.DefaultHistorizeModel;

public class HistorizedModelDelegator extends DefaultHistorizeModel {

    public HistorizedModelDelegator(String table) {
        super(table);
    }
}
