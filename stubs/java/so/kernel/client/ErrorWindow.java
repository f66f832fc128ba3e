/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): the error
 * window of a document (Document.setErrorWindowVisible), a window beside the
 * document's window listing its current errors, each with its field; it
 * closes with the document.
 */
package so.kernel.client;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import so.kernel.core.DataField;
import so.kernel.core.Document;

public final class ErrorWindow {

    private static final Map<Document, JList<String>> LISTS = Collections.synchronizedMap(new WeakHashMap<>()); // the list of each document's window

    private ErrorWindow() { }

    /** Shows the document's error window listing its errors, or hides it. */
    public static void setVisible(Document doc, boolean visible) { show(doc, visible); }

    /** Lists the document's errors again in its window, when it shows. */
    public static void errorsChanged(Document doc) {
        JList<String> list = LISTS.get(doc);
        if (list != null && SwingUtilities.getWindowAncestor(list).isVisible()) show(doc, null);
    }

    /** Closes the document's window (the document is closed). */
    public static void close(Document doc) {
        onEdt(() -> { JList<String> list = LISTS.remove(doc); if (list != null) SwingUtilities.getWindowAncestor(list).dispose(); });
    }

    /** Lists the document's errors as they are now; shows or hides the window (null: as it is). */
    private static void show(Document doc, Boolean visible) {
        if (java.awt.GraphicsEnvironment.isHeadless()) return;
        Vector<String> lines = new Vector<>();
        for (DataField f : doc.getErrors()) lines.add(line(f));
        onEdt(() -> {
            JList<String> list = LISTS.get(doc);
            if (list == null && !Boolean.TRUE.equals(visible)) return;
            if (list == null) LISTS.put(doc, list = window(doc));
            list.setListData(lines);
            Window w = SwingUtilities.getWindowAncestor(list);
            w.pack(); // as wide as its longest line
            if (!w.isShowing()) place(doc, w);
            w.setVisible(visible == null ? w.isVisible() : visible);
        });
    }

    /** An error with the name of its data; a data no control names (the gate pass's working date) gives its message alone. */
    public static String line(DataField f) {
        return (f.getHumanName().equals(f.getPath()) ? "" : f.getHumanName() + ": ") + f.getErrorMessage();
    }

    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) r.run(); else SwingUtilities.invokeLater(r);
    }

    /** Right of the document's window, or below it where the screen has no room on the right: not over its fields. */
    private static void place(Document doc, Window w) {
        ClientDocument dc = DesktopMain.sharedInstance().getClientDocument(doc);
        if (dc == null || !dc.getVisualDocument().isShowing()) { w.setLocationRelativeTo(w.getOwner()); return; }
        Rectangle frame = new Rectangle(dc.getVisualDocument().getLocationOnScreen(), dc.getVisualDocument().getSize());
        Rectangle screen = w.getGraphicsConfiguration().getBounds();
        if (frame.x + frame.width + w.getWidth() <= screen.x + screen.width) w.setLocation(frame.x + frame.width, frame.y);
        else w.setLocation(frame.x, Math.min(frame.y + frame.height, screen.y + screen.height - w.getHeight()));
    }

    private static JList<String> window(Document doc) {
        JList<String> list = new JList<>();
        JDialog w = new JDialog(DesktopMain.sharedInstance(), "Errors - " + doc.getDescription(), false);
        JPanel buttons = new JPanel(new FlowLayout());
        JButton close = new JButton("Close");
        close.addActionListener(e -> w.setVisible(false));
        buttons.add(close);
        w.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        w.getContentPane().add(buttons, BorderLayout.SOUTH);
        return list;
    }
}
