package un.broker.testing;

import java.awt.Component;
import java.awt.Window;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.client.elf.ElfField;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.DataSet;
import so.kernel.server.AppServer;

/** Test helpers: the desktop as the program starts it, and answers to its dialogs. */
public final class Desk {

    private Desk() { }

    /** The desktop with a fresh server store, shown, with no document open. */
    public static DesktopMain desktop() {
        // Lets the asynchronous rules still running finish first, so none of them is still at work
        // while the store is reset below.
        AsynchronousRule.awaitAll();
        AppServer.reset();
        DesktopMain d = DesktopMain.sharedInstance();
        // Every open document is closed, so each test starts with none.
        for (var dc : d.getOpenDocuments()) d.close(dc.getDocument());
        d.getMessages().clear();
        // The disposals are only queued on the event thread. The invokeAndWait below runs after
        // them, so these dialogs are gone by the time this returns.
        for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) SwingUtilities.invokeLater(w::dispose); // messages left by a former test
        try { SwingUtilities.invokeAndWait(() -> d.setVisible(true)); } catch (Exception e) { throw new IllegalStateException(e); }
        return d;
    }

    /**
     * Takes names and values alternately: keys("COD", "0901210000") gives one field COD. An odd
     * count throws on the last name, which has no value.
     */
    public static DataSet keys(String... pairs) {
        DataSet k = new DataSet("keys");
        for (int i = 0; i < pairs.length; i += 2) k.add(pairs[i]).tryToSetContent(pairs[i + 1]);
        return k;
    }

    /**
     * Polls every 50 ms and fails after 30 s. It must not be called on the event thread, whose
     * invokeAndWait throws.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
        // Returns only once every event posted before it has run, so waitFor(() -> true) just lets
        // pending screen work finish.
        try { SwingUtilities.invokeAndWait(() -> { }); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Waits for a modal dialog showing the text and presses its button; answers the dialog's text. */
    public static String answer(String text, String button) {
        // Held in arrays because the lambda below can only capture effectively final locals.
        String[] found = new String[1];
        // The time each matching dialog was first seen, for the delay before its click.
        java.util.Map<Window, Long> seen = new java.util.HashMap<>();
        Window[] dialog = new Window[1];
        long[] clicked = {0};
        waitFor(() -> {
            // Once clicked, the wait ends when that dialog stops showing. If it still shows after
            // 2 s, the loop goes on and clicks again.
            if (dialog[0] != null) {
                if (!dialog[0].isShowing()) return true;
                if (System.currentTimeMillis() - clicked[0] < 2000) return false;
            }
            for (Window w : Window.getWindows()) {
                if (!(w instanceof JDialog) || !w.isShowing()) continue;
                String all = texts(w);
                if (!all.contains(text)) continue;
                // a JOptionPane resets its value when its "shown" event is dispatched, which its thread posts
                // only after the dialog is showing: a click before that is lost, so the dialog shows a while first
                if (System.currentTimeMillis() - seen.computeIfAbsent(w, x -> System.currentTimeMillis()) < 150) continue;
                for (AbstractButton b : VisualDocument.find(((JDialog) w).getContentPane(), AbstractButton.class)) {
                    if (button.equals(b.getText())) {
                        found[0] = all;
                        dialog[0] = w;
                        clicked[0] = System.currentTimeMillis();
                        SwingUtilities.invokeLater(b::doClick); // pressed again if the dialog stays
                        return false;
                    }
                }
            }
            return false;
        });
        // The texts of the answered dialog, each followed by a newline.
        return found[0];
    }

    /**
     * Depth first over the whole tree, so nested labels and text components are read too. A label
     * with no text adds "null".
     */
    private static String texts(Component c) {
        StringBuilder sb = new StringBuilder();
        if (c instanceof javax.swing.JLabel) sb.append(((javax.swing.JLabel) c).getText()).append('\n');
        if (c instanceof javax.swing.text.JTextComponent) sb.append(((javax.swing.text.JTextComponent) c).getText()).append('\n');
        if (c instanceof java.awt.Container) for (Component x : ((java.awt.Container) c).getComponents()) sb.append(texts(x));
        return sb.toString();
    }

    /** The text shown by the field whose tooltip is given (a code or name box: its editor's). */
    public static String field(VisualDocument vd, String tooltip) {
        Component c = elf(vd, tooltip).getComponent();
        return c instanceof javax.swing.JComboBox ? String.valueOf(((javax.swing.JComboBox<?>) c).getEditor().getItem()) : elf(vd, tooltip).getText();
    }

    /** Types a text in the field of that tooltip, then leaves the field (its focus is lost). */
    public static void typeAndLeave(VisualDocument vd, String tooltip, String text) throws Exception {
        javax.swing.text.JTextComponent t = (javax.swing.text.JTextComponent) elf(vd, tooltip).getComponent();
        SwingUtilities.invokeAndWait(() -> {
            t.setText(text);
            for (java.awt.event.FocusListener l : t.getFocusListeners()) l.focusLost(new java.awt.event.FocusEvent(t, java.awt.event.FocusEvent.FOCUS_LOST));
        });
    }

    /**
     * The first field with exactly that tooltip. An AssertionError is thrown if there is none.
     */
    public static ElfField elf(VisualDocument vd, String tooltip) {
        List<ElfField> all = VisualDocument.find(vd.getContentPane(), ElfField.class);
        for (ElfField f : all) if (tooltip.equals(f.getToolTipText())) return f;
        throw new AssertionError("no field " + tooltip);
    }

    /** Whether the whole field lies inside the document's window, once laid out (the user sees it). */
    public static boolean shown(VisualDocument vd, String tooltip) {
        ElfField f = elf(vd, tooltip);
        boolean[] in = new boolean[1];
        try {
            SwingUtilities.invokeAndWait(() -> { vd.validate(); in[0] = f.isShowing() && new java.awt.Rectangle(vd.getSize()).contains(SwingUtilities.convertRectangle(f.getParent(), f.getBounds(), vd)); });
        } catch (Exception e) { throw new IllegalStateException(e); }
        return in[0];
    }

    /** The showing dialog of that title, or null. */
    public static JDialog dialog(String title) {
        for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
        return null;
    }

    /** Chooses all rows of the table of the dialog of that title and presses its OK. */
    public static void chooseAll(String title) {
        waitFor(() -> dialog(title) != null);
        JDialog d = dialog(title);
        try {
            SwingUtilities.invokeAndWait(() -> VisualDocument.find(d.getContentPane(), javax.swing.JTable.class).get(0).selectAll());
        } catch (Exception e) { throw new IllegalStateException(e); }
        for (AbstractButton b : VisualDocument.find(d.getContentPane(), AbstractButton.class)) if ("OK".equals(b.getText())) SwingUtilities.invokeLater(b::doClick);
    }

    /** Runs a final action of the document's operation on its own thread (its dialogs are answered by the test). */
    public static void runFinalAction(so.kernel.client.ClientDocument dc, int id) {
        waitFor(() -> true); // the screens show the data first
        // The action runs off this thread, so this thread stays free to answer the modal dialogs
        // it opens.
        new Thread(() -> dc.runFinalAction(dc.getOperation().getFinalAction(id))).start();
    }

    /** Sets a field on its own thread (its rules may open modal dialogs). */
    public static void type(so.kernel.core.DataField f, Object value) {
        // Not awaited. The caller waits for the field's result itself.
        new Thread(() -> f.tryToSetContent(value)).start();
    }
}
