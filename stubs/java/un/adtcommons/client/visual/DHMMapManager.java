/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons): hands out the models
 * of the historized reference tables.
 */
package un.adtcommons.client.visual;

import so.kernel.core.ht.DefaultHistorizeModel;
import un.kernel.core.HistorizedModelDelegator;

public final class DHMMapManager {

    private DHMMapManager() { }

    /** The model of a reference table, keyed on a column (by position). */
    public static HistorizedModelDelegator getModel(Object doc, String table, int column) {
        return new HistorizedModelDelegator(table, column);
    }

    public static DefaultHistorizeModel htI18n(Object doc, String table, int index) {
        return new DefaultHistorizeModel(table);
    }

    /** The model of a reference table (null when the table has no rows). */
    public static HistorizedModelDelegator getModel(Object doc, String table) {
        return so.kernel.server.AppServer.get().table(table).isEmpty() ? null : new HistorizedModelDelegator(table, 0);
    }
}
