/*
 * Stand-in for the ASYCUDA Swing library (so.swing): a dialog.
 */
package so.swing;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

public class KDialog extends JDialog {

    public KDialog() { super(); }
    public KDialog(Frame owner) { super(owner); }
    public KDialog(Frame owner, boolean modal) { super(owner, modal); }
    public KDialog(Frame owner, String title) { super(owner, title); }
    public KDialog(Frame owner, String title, boolean modal) { super(owner, title, modal); }
    public KDialog(Dialog owner, String title, boolean modal) { super(owner, title, modal); }
}
