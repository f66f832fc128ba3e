/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.events): asks the
 * desktop to close a document.
 */
package so.kernel.core.events;

import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

public class DoCloseEvent extends KernelEvent {

    public DoCloseEvent(Object doc) {
        super(doc, KernelEventConstants.DO_CLOSE_DOCUMENT);
    }
}
