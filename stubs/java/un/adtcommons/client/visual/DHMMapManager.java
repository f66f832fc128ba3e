/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons): the historized
 * models of the reference tables, per document.
 */
package un.adtcommons.client.visual;

import so.kernel.core.ht.DefaultHistorizeModel;
import un.kernel.core.HistorizedModelDelegator;

public final class DHMMapManager {

    private DHMMapManager() { }

    /** The model of a reference table (index: the language's column group). */
    public static HistorizedModelDelegator getModel(Object doc, String table, int index) {
        return new HistorizedModelDelegator(table);
    }

    public static DefaultHistorizeModel htI18n(Object doc, String table, int index) {
        return new DefaultHistorizeModel(table);
    }
}
