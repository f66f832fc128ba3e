/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons): hands out the models
 * of the reference-table columns shown by lookup fields.
 */
package un.adtcommons.client.visual;

import so.kernel.core.Document;
import so.kernel.core.HTModel;

public final class DHMMapManager {

    private DHMMapManager() { }

    public static HTModel getModel(Document doc, String table, int column) {
        return new HTModel(table, column);
    }
}
