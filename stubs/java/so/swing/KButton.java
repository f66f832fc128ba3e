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

    { addActionListener(e -> actionPerformed(e)); }

    /** A button with a text (or image name) and a tooltip. */
    public KButton(String text, String tooltip) { super(text); setToolTipText(tooltip); }

    /** Called when the button is pressed; by default calls actionPerformed(). */
    public void actionPerformed(java.awt.event.ActionEvent e) { actionPerformed(); }

    /** What a button made in place does when pressed. */
    public void actionPerformed() { }
}
