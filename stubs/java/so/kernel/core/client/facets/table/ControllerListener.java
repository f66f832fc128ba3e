/*
 * Stand-in for the ASYCUDA desktop framework: told when a table controller's
 * rows change.
 */
package so.kernel.core.client.facets.table;

import java.util.EventListener;

public interface ControllerListener extends EventListener {
    void updateModel(ControllerEvent e);
}
