/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client.elf): writes
 * what was typed in the focused field to its data.
 */
package so.kernel.client.elf;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

public final class ElfSystem {
    private ElfSystem() { }

    public static void saveFocusedFieldInData() {
        Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        while (c != null && !(c instanceof ElfField)) c = c.getParent();
        if (c != null && ((ElfField) c).getFacet() != null) ((ElfField) c).getFacet().commit();
    }
}
