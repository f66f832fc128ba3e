/*
 * Holds one table row as a fixed array of cell slots, sized to the container's column count, and
 * delegates widths, heights and spacing to its RowContainer. Adding a cell fills the first free
 * slot. It then fills every slot that the span covers, to the right and in following rows, with
 * placeholder cells that have no content, so a fully built table has no empty slots.
 */
package un.kernel.client.print.table;

import un.kernel.client.print.PrintHelper;
import un.kernel.client.print.Printable;

public class Row implements TableElement {
    private Column[] columns;

    private int rowNumber;

    /**
     * This is the largest rowspan of any cell started in this row, and getMaxHeight reads it.
     */
    private int maxRowspan;
    
    private RowContainer container;

    public Row(RowContainer container) {
        super();
        this.container = container;
        this.columns = new Column[container.getColumnNumber()];
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public Column getColumn(int column) {
        return column >= 0 && column < columns.length ? columns[column] : null;
    }

    public int getColumnWidth(int column) {
        return container.getColumnWidth(column);
    }

    public int getRowSpacing() {
        return container.getRowSpacing();
    }

    public int getColumnSpacing() {
        return container.getColumnSpacing();
    }

    public RowContainer getContainer() {
        return container;
    }

    /**
     * Returns 0 when every slot is full, so adding another column then fails with an exception.
     */
    public int getNextColumnNumber() {
        int out = 0;
        for (int cpt = 0; cpt < columns.length; cpt++) {
            if (columns[cpt] == null) {
                out = cpt;
                break;
            }
        }

        return out;
    }

    public int getColumnNumber() {
        return columns.length;
    }

    /**
     * This is the total height of the rows covered by the tallest span that starts here;
     * maxRowspan 2 with row heights 20 and 30 gives 50, which the container passes to page.check.
     */
    public int getMaxHeight() {
        int height = 0;
        for (int cpt = 0; cpt < maxRowspan; cpt++) {
            height += container.getRowHeight(rowNumber + cpt);
        }
        return height;
    }

    public int getHeight() {
        return container.getRowHeight(rowNumber);
    }

    public Column addColumn(Printable printable, int colspan, int rowspan) {
        return addColumn(getNextColumnNumber(), printable, colspan, rowspan);
    }

    private Column addColumn(int columnNumber, Printable printable, int colspan, int rowspan) {
        if (columnNumber >= columns.length)
            throw new IllegalArgumentException("Impossible to add a column at index=" + columnNumber
                    + "because there is only " + getColumnNumber() + "column");
        if (columns[columnNumber] != null)
            throw new IllegalArgumentException("Impossible to add a column at index=" + columnNumber
                    + "because there is already a column :" + columns[columnNumber]);
        Column column = new Column(this, printable, colspan, rowspan);
        maxRowspan = Math.max(maxRowspan, column.getRowspan());
        column.setColumnNumber(columnNumber);
        columns[columnNumber] = column;

        // A colspan of 3 at slot 0 puts placeholders at slot 1 with colspan 2 and at slot 2 with
        // colspan 1, each keeping the full rowspan so they also reach down.
        if (column.getColspan() > 1)
            addColumn(columnNumber + 1, null, column.getColspan() - 1, rowspan);
        // The placeholder below has colspan 1 and a rowspan one smaller, and the next row is
        // created when it is missing.
        if (column.getRowspan() > 1)
            container.getOrCreateRow(rowNumber + 1)
                    .addColumn(columnNumber, null, 1, column.getRowspan() - 1);
        return column;
    }

    /**
     * Every non-null slot is visited, placeholders included; Column.init does not use the width
     * passed here.
     */
    public void init(Object source, int startX, int w) {
        for (int index_column = 0; index_column < getColumnNumber(); index_column++) {
            Column column = getColumn(index_column);
            if (column != null)
                column.init(source, startX, getContainer().getColumnWidth(index_column));
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("LineNumber=").append(rowNumber);
        sb.append("[");
        for (int col = 0; col < columns.length; col++) {
            if (col > 0)
                sb.append(", ");
            sb.append(columns[col]);
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Each filled slot prints at the running x, then x advances by its grid column width plus
     * spacing; the result is y plus this row's own height, whatever the cells return.
     */
    public int print(PrintHelper page, int x, int y) {
        for (int col = 0; col < columns.length; col++) {
            if (columns[col] != null) {
                columns[col].print(page, x, y);
                x += getColumnWidth(col) + getColumnSpacing();
            }
        }
        return y + getHeight();
    }


}
