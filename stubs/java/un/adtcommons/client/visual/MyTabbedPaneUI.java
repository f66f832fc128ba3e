/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons): the tabs of the
 * forms: in rows, or in one scrolling row.
 */
package un.adtcommons.client.visual;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class MyTabbedPaneUI extends BasicTabbedPaneUI {
    /** Puts the tabs of the tabbed panes under the component in one scrolling row (true) or in rows. */
    public static void initializeTabLayout(JComponent c, boolean scroll) {
        if (c instanceof JTabbedPane) ((JTabbedPane) c).setTabLayoutPolicy(scroll ? JTabbedPane.SCROLL_TAB_LAYOUT : JTabbedPane.WRAP_TAB_LAYOUT);
        for (java.awt.Component x : c.getComponents()) if (x instanceof JComponent) initializeTabLayout((JComponent) x, scroll);
    }
}
