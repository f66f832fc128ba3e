/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): a reference
 * table as a model of rows (see so.kernel.core.ht.DefaultHistorizeModel).
 */
package so.kernel.core;

import java.util.List;
import java.util.Map;

public abstract class DefaultReferenceModel {
    /** The rows of the table, column name to value. */
    public abstract List<Map<String, String>> getRows();
}
