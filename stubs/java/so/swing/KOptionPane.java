/*
 * Stand-in for the ASYCUDA Swing library (so.swing): the framework's option
 * pane is Swing's, whose static dialogs it inherits.
 */
package so.swing;

import javax.swing.JOptionPane;

public class KOptionPane extends JOptionPane {
}
