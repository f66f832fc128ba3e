/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons): a table with the
 * page's font, row height and column widths/alignments.
 */
package un.adtcommons.client.swing;

import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class KTable extends JTable {

    public KTable() {
        super();
    }

    public KTable(Font font, int rowHeight, boolean autoResizeOff) {
        super();
        setFont(font);
        getTableHeader().setFont(font);
        setRowHeight(rowHeight);
        if (autoResizeOff) setAutoResizeMode(AUTO_RESIZE_OFF);
    }

    /** Widths and alignments (0 left, 1 center, 2 right) of the columns. */
    public void customizeTable(int[] widths, int[] align) {
        for (int i = 0; i < getColumnCount() && i < widths.length; i++) {
            TableColumn c = getColumnModel().getColumn(i);
            c.setPreferredWidth(widths[i]);
            DefaultTableCellRenderer r = c.getCellRenderer() instanceof DefaultTableCellRenderer ? (DefaultTableCellRenderer) c.getCellRenderer() : new DefaultTableCellRenderer(); // a column's own renderer (its number format) stays
            int a = align == null || i >= align.length ? 0 : align[i];
            r.setHorizontalAlignment(a == 1 ? SwingConstants.CENTER : a == 2 ? SwingConstants.RIGHT : SwingConstants.LEFT);
            c.setCellRenderer(r);
        }
    }

    public KTable(Font font, int rowHeight, boolean autoResizeOff, javax.swing.table.TableModel model) {
        this(font, rowHeight, autoResizeOff);
        setModel(model);
    }
    /** With the colours of the rows, the selection and the grid. */
    public KTable(Font font, int rowHeight, boolean autoResizeOff, java.awt.Color bg, java.awt.Color fg, java.awt.Color selBg, java.awt.Color grid) {
        this(font, rowHeight, autoResizeOff);
        setBackground(bg); setForeground(fg); setSelectionBackground(selBg); setGridColor(grid);
    }
}
