/*
 * Stand-in for the ASYCUDA Swing library (so.swing): a panel.
 */
package so.swing;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class KPanel extends JPanel {

    public KPanel() { super(); }
    public KPanel(LayoutManager l) { super(l); }

    private javax.swing.ImageIcon backgroundImage;

    /** A background image (a missing one is blank) and filters: the plain background colour is kept. */
    public void setBackgroundImage(javax.swing.ImageIcon icon, int mode) { backgroundImage = icon; }
    public void setBackgroundFilter(java.awt.Color c, boolean b) { setBackground(c); }
    public void setBackgroundGradientFilter(int x1, int y1, java.awt.Color c1, int x2, int y2, java.awt.Color c2, int cycle) { }
}
