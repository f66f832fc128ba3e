/*
 * Stand-in for the ASYCUDA kernel (un.kernel.core): the document class of the
 * AW modules, with the reference-table models of its lookup fields.
 */
package un.kernel.core;

public class KDocument extends so.kernel.core.KDocument {

    /** The model of a reference table's column (UN_*_TAB), for a lookup field. */
    public HistorizedModelDelegator htModel(String table, int column) {
        return new HistorizedModelDelegator(table, column);
    }
}
