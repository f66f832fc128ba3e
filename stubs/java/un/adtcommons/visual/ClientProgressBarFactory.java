/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons.visual): shows, sets
 * and hides a window's progress bar (from any thread).
 */
package un.adtcommons.visual;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public final class ClientProgressBarFactory {
    private ClientProgressBarFactory() { }

    public static ProgressBar getInstance() { return new ProgressBar(); }

    private static void ui(Runnable r) { if (SwingUtilities.isEventDispatchThread()) r.run(); else SwingUtilities.invokeLater(r); }

    public static void displayProgressBar(ProgressBar p, String label) {
        if (p == null) return;
        p.opened = true;
        ui(() -> { p.label.setText(label); p.bar.setIndeterminate(true); p.setVisible(true); });
    }
    public static void hideProgressBar(ProgressBar p) {
        if (p == null) return;
        p.opened = false;
        ui(() -> p.setVisible(false));
    }
    public static boolean isOpened(ProgressBar p) { return p != null && p.opened; }
    public static JProgressBar getProgressBar(ProgressBar p) { return p == null ? new JProgressBar() : p.bar; }
    public static void setValue(int v, ProgressBar p) { if (p != null) ui(() -> { p.bar.setIndeterminate(false); p.bar.setValue(v); }); }
    public static void setLabel(String s, ProgressBar p) { if (p != null) { p.label.setText(s); } }

    public static boolean isDisplayed(ProgressBar p) { return isOpened(p); }
}
