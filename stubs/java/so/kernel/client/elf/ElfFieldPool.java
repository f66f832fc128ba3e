/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client.elf): hands out
 * the fields of a page.
 */
package so.kernel.client.elf;

public class ElfFieldPool {

    public ElfField getElfField() {
        return new ElfField();
    }
}
