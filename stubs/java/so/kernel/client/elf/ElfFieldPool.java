/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client.elf): hands out
 * the fields of a page.
 */
package so.kernel.client.elf;

public class ElfFieldPool {

    public ElfField getElfField() {
        return new ElfField();
    }

    // ---- added for eurotrace (issue 8) ----
    /** A field whose component is a text field. */
    public ElfField getKTextField() {
        ElfField f = new ElfField();
        f.setComponent(new so.swing.KTextField(), null);
        return f;
    }
}
