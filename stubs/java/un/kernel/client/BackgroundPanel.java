/*
 * Stand-in for the ASYCUDA kernel (un.kernel.client): a panel with the skin's
 * background (plain here).
 */
package un.kernel.client;

public class BackgroundPanel extends javax.swing.JPanel {
    public BackgroundPanel(java.awt.LayoutManager layout) { super(layout); }
}
