/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons.visual): the progress
 * bar of a window: a bar with a label, shown while work goes on.
 */
package un.adtcommons.visual;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressBar extends JPanel {
    final JProgressBar bar = new JProgressBar(0, 100);
    final JLabel label = new JLabel();
    boolean opened;

    public ProgressBar() {
        super(new java.awt.BorderLayout());
        add(label, java.awt.BorderLayout.WEST);
        add(bar, java.awt.BorderLayout.CENTER);
        setVisible(false);
    }
    public String getLabel() { return label.getText(); }
    public boolean isOpened() { return opened; }

    private Object visualDocument;
    /** The window the bar belongs to. */
    public void setVisualDocument(Object vd) { visualDocument = vd; }
}
