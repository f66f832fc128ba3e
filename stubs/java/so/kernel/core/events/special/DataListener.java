/*
 * Stand-in for the ASYCUDA desktop framework: a listener of a data set's
 * changes.
 */
package so.kernel.core.events.special;

public interface DataListener extends java.util.EventListener {
    void dataChanged(so.kernel.core.Data d);
}
