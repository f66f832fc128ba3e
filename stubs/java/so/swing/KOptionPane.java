/*
 * Stand-in for the ASYCUDA Swing library (so.swing): the framework's option
 * pane is Swing's, whose static dialogs it inherits; its confirmation of a
 * question (message type QUESTION_MESSAGE) offers OK and Cancel.
 */
package so.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

public class KOptionPane extends JOptionPane {

    /** A confirmation; QUESTION_MESSAGE, which is no option type, asks with OK and Cancel. */
    public static int showConfirmDialog(Component parent, Object message, String title, int type) {
        if (type != QUESTION_MESSAGE) return JOptionPane.showConfirmDialog(parent, message, title, type);
        return showConfirmDialog(parent, message, title, OK_CANCEL_OPTION, type);
    }
}
