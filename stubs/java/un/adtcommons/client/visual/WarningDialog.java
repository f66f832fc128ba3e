/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons): a short warning shown
 * at a place of the screen (through the desktop's messages).
 */
package un.adtcommons.client.visual;

public class WarningDialog {
    public WarningDialog(String message, int x, int y, int w, int h) {
        so.kernel.client.DesktopMain.showError(message);
    }
}
