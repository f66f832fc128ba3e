/*
 * Stand-in for the ASYCUDA swing library (so.swing): a label.
 */
package so.swing;

public class KLabel extends javax.swing.JLabel {
    public KLabel() { super(); }
    public KLabel(String text) { super(text); }
    public KLabel(String text, int align) { super(text, align); }
}
