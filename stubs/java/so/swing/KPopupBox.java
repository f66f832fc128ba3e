/*
 * Stand-in for the ASYCUDA swing library (so.swing): a text box with a popup
 * button (e.g. a calendar); here a text field.
 */
package so.swing;

public class KPopupBox extends javax.swing.JTextField {
    public KPopupBox() { super(); }
    public javax.swing.JTextField getTextField() { return this; }
}
