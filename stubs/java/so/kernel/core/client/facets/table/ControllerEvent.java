/*
 * Stand-in for the ASYCUDA desktop framework: a table controller changed.
 */
package so.kernel.core.client.facets.table;

import java.util.EventObject;

public class ControllerEvent extends EventObject {

    public ControllerEvent(Object source) {
        super(source);
    }
}
