/*
 * Stand-in for the ASYCUDA swing library (so.swing): a password field.
 */
package so.swing;

public class KPasswordField extends javax.swing.JPasswordField {
    public KPasswordField() { super(); }
}
