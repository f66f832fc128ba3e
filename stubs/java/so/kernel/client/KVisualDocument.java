/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): the visual
 * document of the kernel's binders.
 */
package so.kernel.client;

public class KVisualDocument extends VisualDocument {

    // ---- added for valctlfile, valctlformula, eurotrace, printouts (issue 8) ----
    /** The format of a free text of up to 35 characters. */
    public static String fmt_ANY35() { return "X35"; }

    /** The rules of the visual document itself (none by default). */
    protected void initRules() { }

    /** The form at a position of the tabs. */
    public VisualForm getFormAtTabbedPane(int i) {
        java.awt.Component c = getTabbedPane().getComponentAt(i);
        return c instanceof VisualForm ? (VisualForm) c : getVisualFormAt(i);
    }
}
