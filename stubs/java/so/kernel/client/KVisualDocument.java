/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): the visual
 * document of the kernel's binders.
 */
package so.kernel.client;

public class KVisualDocument extends VisualDocument {

    // ---- issue 7 (selectivity, sections, examiners) -------------------------
    /** The masks of text fields: any 35 characters; upper-case 17. */
    public static String fmt_ANY35() { return "AX35"; }
    public static String fmt_UN17() { return "UN17"; }
}
