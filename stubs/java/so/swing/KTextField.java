/*
 * Stand-in for the ASYCUDA Swing library (so.swing): the framework's text
 * field is Swing's.
 */
package so.swing;

import javax.swing.JTextField;

public class KTextField extends JTextField {

    public KTextField() { super(); }
    public KTextField(int columns) { super(columns); }
}
