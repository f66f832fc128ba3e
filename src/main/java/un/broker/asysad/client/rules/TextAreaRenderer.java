/*
 * Renders a table cell as a word-wrapping text area and grows that cell's row until the wrapped
 * text fits. One instance serves every cell, so each call resets text, colours and font before
 * measuring.
 */
package un.broker.asysad.client.rules;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a table cell's text on several lines (the comments of the
 * selectivity-control table); the row grows to the text.
 */
public class TextAreaRenderer extends JTextArea implements TableCellRenderer {
    private static final long serialVersionUID = 1L;

    public TextAreaRenderer() {
        setLineWrap(true);
        setWrapStyleWord(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
        setText(value == null ? "" : value.toString());
        setBackground(selected ? table.getSelectionBackground() : table.getBackground());
        setForeground(selected ? table.getSelectionForeground() : table.getForeground());
        setFont(table.getFont());
        // Fixing the width to the column's makes the preferred height count the wrapped lines.
        setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
        int h = Math.max(table.getRowHeight(), getPreferredSize().height);
        // The row height is set only when it differs, and never drops below the table's row
        // height.
        if (table.getRowHeight(row) != h) table.setRowHeight(row, h);
        return this;
    }
}
