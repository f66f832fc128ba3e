/*
 * Stand-in for the ASYCUDA Swing library (so.swing): a button.
 */
package so.swing;

import javax.swing.Icon;
import javax.swing.JButton;

public class KButton extends JButton {

    public KButton() { super(); }
    public KButton(String text) { super(text); }
    public KButton(Icon icon) { super(icon); }
    public KButton(String text, Icon icon) { super(text, icon); }
}
