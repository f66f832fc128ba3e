/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client.elf): hands out
 * the fields of a page.
 */
package so.kernel.client.elf;

public class ElfFieldPool {

    public ElfField getElfField() {
        return new ElfField();
    }

    // ---- issue 9 (warehouse modules) ----------------------------------------
    /** A field for a text box. */
    public ElfField getKTextField() {
        return new ElfField();
    }

    /** A field for a box with a popup (here a text box too). */
    public ElfField getKPopupBox() {
        return new ElfField();
    }
}
