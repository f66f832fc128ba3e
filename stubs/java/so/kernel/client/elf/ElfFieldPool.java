/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client.elf): hands out
 * the fields of a page.
 */
package so.kernel.client.elf;

public class ElfFieldPool {

    public ElfField getElfField() {
        return new ElfField();
    }

    /** A field whose component is a text field. */
    public ElfField getKTextField() {
        ElfField f = new ElfField();
        f.setComponent(new so.swing.KTextField(), null);
        return f;
    }

    /** A field for a box with a popup (here a text box too). */
    public ElfField getKPopupBox() {
        return new ElfField();
    }
}
