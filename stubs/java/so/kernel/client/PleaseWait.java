/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): the wait
 * cursor of the desktop around a long section, and the kernel's own texts.
 */
package so.kernel.client;

import java.awt.Cursor;

public final class PleaseWait {
    private static int depth;
    private PleaseWait() { }

    /** Shows the wait cursor until the matching leaveSection. */
    public static synchronized void enterSection() {
        if (depth++ == 0 && !java.awt.GraphicsEnvironment.isHeadless()) DesktopMain.sharedInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public static synchronized void leaveSection() {
        if (depth > 0 && --depth == 0 && !java.awt.GraphicsEnvironment.isHeadless()) DesktopMain.sharedInstance().setCursor(Cursor.getDefaultCursor());
    }

    /** A text of the kernel (its English key). */
    public static String lng(String key) { return so.i18n.IntlObj.createMessage("so.kernel", key); }
}
