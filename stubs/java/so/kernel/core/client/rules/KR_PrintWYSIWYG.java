/*
 * Stand-in for the ASYCUDA desktop framework: prints the page shown by a
 * visual document as it is seen (to the printer stand-in).
 */
package so.kernel.core.client.rules;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import so.kernel.client.Printer;
import so.kernel.client.VisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

public class KR_PrintWYSIWYG extends Rule {

    private final VisualDocument vd;

    public KR_PrintWYSIWYG(VisualDocument vd) {
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        VisualForm f = vd.getSelectedForm();
        java.awt.Component page = f;
        if (f != null && f.getVisualPageCount() > 0) {
            JTabbedPane t = f.getTabbedPane();
            page = t.getTabCount() > 0 && t.getSelectedComponent() instanceof JScrollPane
                ? ((JScrollPane) t.getSelectedComponent()).getViewport().getView() : f.getVisualPageAt(0);
        }
        Printer.print(page, vd.getTitle());
    }
}
