/*
 * Stand-in for the ASYCUDA swing library (so.swing): a combo box (codes and
 * names of reference tables, choices of dialogs).
 */
package so.swing;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

@SuppressWarnings({"rawtypes", "unchecked"})
public class KComboBox extends JComboBox {
    private int rangeStart = 0, rangeEnd = -1;

    public KComboBox() { super(); }
    public KComboBox(Object[] items) { super(items); }
    public KComboBox(ComboBoxModel model) { super(model); }

    /** The part of the shown text that is the code (from, to). */
    public void setRangeAt(int from, int to) { rangeStart = from; rangeEnd = to; }
    public int getRangeStart() { return rangeStart; }
    public int getRangeEnd() { return rangeEnd; }
    /** Shows the model's rows as a table in the popup (here: as text). */
    public void setTableViewInPopup(boolean b) { }
    /** The width of a column of the popup table (column, from, to). */
    public void setRangeAt(int column, int from, int to) { }
    public void setPreferredPopupSize(java.awt.Dimension d) { }
}
