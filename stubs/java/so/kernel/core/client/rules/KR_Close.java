/*
 * Stand-in for the ASYCUDA desktop framework: closes the document when its
 * operation is done.
 */
package so.kernel.core.client.rules;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;

public class KR_Close extends Rule {

    @Override
    protected void apply(KernelEvent e) {
        Object src = e.getSource();
        if (src instanceof Document) ((Document) src).fire(new DoCloseEvent(src));
    }
}
