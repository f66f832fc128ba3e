/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons): hands out the models
 * of the historized reference tables.
 */
package un.adtcommons.client.visual;

import un.kernel.core.HistorizedModelDelegator;

public final class DHMMapManager {

    private DHMMapManager() { }

    public static HistorizedModelDelegator getModel(Object doc, String table, int column) {
        return new HistorizedModelDelegator(table, column);
    }
}
