/*
 * Stand-in for the ASYCUDA desktop framework: a page of a document's window
 * was shown.
 */
package so.kernel.core.events.client;

import so.kernel.client.VisualPage;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

public class GUIPageGainFocusEvent extends KernelEvent {
    private final VisualPage page;

    public GUIPageGainFocusEvent(Document doc, VisualPage page) {
        super(doc, KernelEventConstants.GUI_PAGE_GAIN_FOCUS);
        this.page = page;
    }

    public VisualPage getPage() { return page; }
}
