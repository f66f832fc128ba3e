/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): the error
 * window of a document (Document.setErrorWindowVisible), a window beside the
 * desktop listing the document's current errors, each with its field.
 */
package so.kernel.client;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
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

    private static final Map<Document, JList<String>> LISTS = new WeakHashMap<>(); // the list of each document's window

    private ErrorWindow() { }

    /** Shows the document's error window listing its errors as they are now, or hides it. */
    public static void setVisible(Document doc, boolean visible) {
        if (java.awt.GraphicsEnvironment.isHeadless()) return;
        Vector<String> lines = new Vector<>();
        for (DataField f : doc.getErrors()) lines.add(f.getHumanName() + ": " + f.getErrorMessage());
        Runnable r = () -> {
            JList<String> list = LISTS.get(doc);
            if (list == null && !visible) return;
            if (list == null) LISTS.put(doc, list = window(doc));
            list.setListData(lines);
            java.awt.Window w = SwingUtilities.getWindowAncestor(list);
            w.pack(); // as wide as its longest line
            if (!w.isShowing()) w.setLocationRelativeTo(w.getOwner());
            w.setVisible(visible);
        };
        if (SwingUtilities.isEventDispatchThread()) r.run(); else SwingUtilities.invokeLater(r);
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
