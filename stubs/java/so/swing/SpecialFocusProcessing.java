/*
 * Stand-in for the ASYCUDA Swing library (so.swing): a component that keeps
 * some keys (e.g. Enter) instead of moving the focus.
 */
package so.swing;

import java.awt.event.KeyEvent;

public interface SpecialFocusProcessing {
    boolean isManagingFocus(KeyEvent e, int aKeyOne, int aKeyTwo);
}
