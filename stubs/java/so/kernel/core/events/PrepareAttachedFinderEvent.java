/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.events): the
 * finder attached to a field is about to open (a rule may open its own and
 * consume the event).
 */
package so.kernel.core.events;

import so.kernel.core.Data;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;

public class PrepareAttachedFinderEvent extends KernelEvent {
    public static final int ID = 130;
    private final Document document;

    public PrepareAttachedFinderEvent(Data field, Object finder, Document document, Object criteria) {
        super(field, ID);
        this.document = document;
    }

    public Document getDocument() { return document; }
}
