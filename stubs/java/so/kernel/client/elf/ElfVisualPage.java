/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client.elf): a page
 * made of elf fields.
 */
package so.kernel.client.elf;

import so.kernel.client.KVisualPage;

public class ElfVisualPage extends KVisualPage {

    protected transient ElfFieldPool elfFieldPool = new ElfFieldPool();
}
