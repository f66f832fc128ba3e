/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client.skinParsers):
 * the fonts of the skins, by name (plain Dialog here).
 */
package so.kernel.client.skinParsers;

import java.awt.Font;

public final class FontRewriteSkinParser {
    private FontRewriteSkinParser() { }
    public static Font getKernelFont(String name) {
        return new Font("Dialog", name != null && name.endsWith(".bold") ? Font.BOLD : Font.PLAIN, 11);
    }
}
