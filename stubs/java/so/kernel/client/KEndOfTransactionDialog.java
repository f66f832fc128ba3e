/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): the dialog at
 * the end of a transaction: its message (a line per line of the text), the
 * components a rule adds (print, e-mail...) and the buttons Exit (1),
 * Continue (2) and Repeat (4).
 */
package so.kernel.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class KEndOfTransactionDialog extends JDialog {

    public static final int EXIT = 1;
    public static final int CONTINUE = 2;
    public static final int REPEAT = 4;

    private final JPanel message = new JPanel();
    private final JPanel selections = new JPanel();
    private int option = CONTINUE;

    public KEndOfTransactionDialog(Frame owner, String msg) {
        this(owner, msg, EXIT | CONTINUE | REPEAT, null);
    }

    public KEndOfTransactionDialog(Frame owner, String msg, int options, Object icon) {
        super(owner, "End of transaction", true);
        message.setLayout(new BoxLayout(message, BoxLayout.Y_AXIS));
        lines(msg);
        selections.setLayout(new BoxLayout(selections, BoxLayout.Y_AXIS));
        JPanel buttons = new JPanel(new FlowLayout());
        addButton(buttons, options, EXIT, "Exit");
        addButton(buttons, options, CONTINUE, "Continue");
        addButton(buttons, options, REPEAT, "Repeat");
        JPanel p = new JPanel(new BorderLayout(10, 10));
        p.add(message, BorderLayout.NORTH);
        p.add(selections, BorderLayout.CENTER);
        p.add(buttons, BorderLayout.SOUTH);
        setContentPane(p);
        pack();
        setLocationRelativeTo(owner);
    }

    private void addButton(JPanel buttons, int options, int value, String text) {
        if ((options & value) == 0) return;
        JButton b = new JButton(text);
        b.addActionListener(e -> { option = value; setVisible(false); });
        buttons.add(b);
    }

    public void setMessage(String msg) { lines(msg); pack(); }

    private void lines(String msg) {
        message.removeAll();
        for (String line : (msg == null ? "" : msg).split("\n")) message.add(new JLabel(line.isEmpty() ? " " : line));
    }

    public void addSelectionComponent(Component c) { selections.add(c); pack(); }
    public int getOption() { return option; }

    /** With an information label under the message. */
    public KEndOfTransactionDialog(Frame owner, String msg, javax.swing.JComponent info) {
        this(owner, msg);
        if (info != null) addSelectionComponent(info);
    }

    /** The option of a button that gives up (with EXIT: "do it" or "cancel"). */
    public static final int CANCEL = 8;

    public KEndOfTransactionDialog(Frame owner, String msg, int options) {
        this(owner, msg, options, null);
        if ((options & CANCEL) == 0) return;
        JPanel buttons = (JPanel) ((BorderLayout) getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH);
        addButton(buttons, options, CANCEL, "Cancel");
        pack();
    }
}
