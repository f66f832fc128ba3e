/*
 * Represents one table cell: the content it prints, how many grid columns and rows it spans, and
 * the border thickness on each side. All sizes come from the owning row's container, so getWidth,
 * getHeight, getMinHeight and print give meaningful results only after the container has computed
 * column widths, row heights and per-boundary maximum borders. Cells created with a null printable
 * are placeholders that fill the slots covered by a span. print draws the content and borders and
 * aligns them against the borders of neighbouring cells.
 */
package un.kernel.client.print.table;

import java.awt.Color;

import un.kernel.client.print.PrintHelper;
import un.kernel.client.print.Printable;

public class Column implements TableElement {
    private Printable printable;

    private int rowspan;

    private int colspan;

    private Row row;

    private int topBorder;

    private int leftBorder;

    private int bottomBorder;

    private int rightBorder;

    private int columnNumber;
    
    /**
     * A value of -1 means not forced; any value of zero or more replaces the computed border in
     * the matching getter, so 0 hides that border.
     */
    private int forceTopBorder = -1;

    private int forceLeftBorder = -1;

    private int forceBottomBorder = -1;

    private int forceRightBorder = -1;
    
    /**
     * When true, print draws this cell's bottom line half its thickness below the cell edge
     * instead of above it, and the cell underneath starts its side lines lower to match.
     */
    private boolean topAlignBottomBorder;

    private Color background;


    public Column(Row row, Printable printable, int colspan, int rowspan) {
        super();
        this.printable = printable;
        this.rowspan = rowspan;
        this.colspan = colspan;
        this.row = row;
        // Only a zero span is rejected, and this check runs after the fields have been assigned.
        if (rowspan == 0)
            throw new IllegalArgumentException("rowspan must be > 0");
        if (colspan == 0)
            throw new IllegalArgumentException("colspan must be > 0");
    }

    public int getBottomBorder() {
        return forceBottomBorder > -1 ? forceBottomBorder : bottomBorder;
    }

    public int getLeftBorder() {
        return forceLeftBorder > -1 ? forceLeftBorder : leftBorder;
    }

    public int getRightBorder() {
        return forceRightBorder > -1 ? forceRightBorder : rightBorder;
    }

    public int getTopBorder() {
        return forceTopBorder > -1 ? forceTopBorder : topBorder;
    }

    public void setForceBottomBorder(int forceBottomBorder) {
        this.forceBottomBorder = forceBottomBorder;
    }

    public void setForceLeftBorder(int forceLeftBorder) {
        this.forceLeftBorder = forceLeftBorder;
    }

    public void setForceRightBorder(int forceRightBorder) {
        this.forceRightBorder = forceRightBorder;
    }

    public void setForceTopBorder(int forceTopBorder) {
        this.forceTopBorder = forceTopBorder;
    }
    
    public void setTopAlignBottomBorder(boolean topAlignBottomBorder) {
        this.topAlignBottomBorder = topAlignBottomBorder;
    }
    
    public boolean isTopAlignBottomBorder() {
        return topAlignBottomBorder;
    }

    public Printable getPrintable() {
        return printable;
    }

    public Row getRow() {
        return row;
    }

    public int getRowspan() {
        return rowspan;
    }

    public int getColspan() {
        return colspan;
    }

    public void setColumnNumber(int columnNumer) {
        this.columnNumber = columnNumer;
    }



    /**
     * Adds the width of each spanned grid column plus one column spacing between each pair;
     * colspan 2 over widths 40 and 60 with spacing 5 gives 105.
     */
    public int getWidth() {
        int width = 0;
        for (int cpt = 0; cpt < colspan; cpt++) {
            width += getRow().getColumnWidth(columnNumber + cpt);
            if (cpt > 0)
                width += getRow().getColumnSpacing();
        }
        return width;
    }

    public void setBottomBorder(int bottomBorder) {
        this.bottomBorder = bottomBorder;
    }

    public void setLeftBorder(int leftBorder) {
        this.leftBorder = leftBorder;
    }

    public void setRightBorder(int rightBorder) {
        this.rightBorder = rightBorder;
    }

    public void setTopBorder(int topBorder) {
        this.topBorder = topBorder;
    }

    /**
     * Sums the container's heights for the rows this cell spans, starting at its own row; without
     * a row the result is 0.
     */
    public int getHeight() {
        int height = 0;
        if (row != null)
            for (int cpt = 0; cpt < rowspan; cpt++) {
                Row r = getRow().getContainer().getRow(getRow().getRowNumber() + cpt);
                height += r.getHeight();
            }
        return height;
    }

    /**
     * Returns the height the content needs at the internal width plus the computed bottomBorder
     * field, not getBottomBorder; the container uses this value to size rows.
     */
    public int getMinHeight() {
        int minHeight = 0;
        if (printable != null)
            minHeight = printable.getHeight(getInternalWidth());
        return minHeight + bottomBorder;
    }

    /**
     * Finds the cell that holds content for slot (rowIndex, columnIndex): from that slot it steps
     * left through placeholders using this cell's own row, then up through earlier rows; returns
     * null when the starting row or slot does not exist.
     */
    private Column searchRealColumn(int rowIndex, int columnIndex) {
        Column out = null;
        Row topRow = row.getContainer().getRow(rowIndex);
        if (topRow != null) {
            out = topRow.getColumn(columnIndex);
            if (out != null) {
                Column leftColumn;
                while (out.getPrintable() == null) {
                    leftColumn = row.getColumn(out.getColumnNumber() - 1);
                    if (leftColumn != null)
                        out = leftColumn;
                    else
                        break;
                }
                Column upperColumn;
                while (out.getPrintable() == null) {
                    upperColumn = row.getContainer().getRow(out.getRow().getRowNumber() - 1).getColumn(
                            out.getColumnNumber());
                    if (upperColumn != null)
                        out = upperColumn;
                    else
                        return out;
                }
            }
        }
        return out;
    }

    /**
     * Draws the background, content and borders starting at (x, y), and returns y plus the cell
     * height, shifted by half the bottom border.
     */
    public int print(PrintHelper page, int x, int y) {
        int width = getWidth();
        int height = getHeight();
        // The content cell above supplies the vertical offset for the content and side lines; the
        // cell one row below, just past the right edge of the span, shortens the side lines.
        Column topColumn = searchRealColumn(row.getRowNumber() - 1, getColumnNumber());
        Column rightTopColumn = searchRealColumn(row.getRowNumber() + 1, getColumnNumber() + getColspan());

        if (background != null)
            page.addShape(x, y, width, height, 0, background, 1, background);
        // Content is inset by half the internal margin: boundary borders of 2 and 1 give a margin
        // of 3, an inset of 1 and a content width of the cell width minus 3.
        if (printable != null)
            printable.print(page, x + getInternalMargin() / 2, y + (topColumn != null ? topColumn.getBottomBorder() / 2
                    : 0), 0, getInternalWidth(), height);
        int new_y = y + height;
        int offsetBorder = getBottomBorder() / 2;
        // With a bottom border of 4 and a height of 30 from y=100, new_y is 98 normally and 102
        // when top-aligned.
        if (topAlignBottomBorder)
            new_y += offsetBorder;
        else 
            new_y -= offsetBorder;
        if (getTopBorder() > 0)
            page.addHorizontalLine(x, y, width - getTopBorder(), getTopBorder(), Color.BLACK);
        if (getBottomBorder() > 0)
            page.addHorizontalLine(x, new_y, width, getBottomBorder(), Color.BLACK);


        // The compound assignment truncates the result back to int, so a bottom border of 2 above
        // moves the side lines down by 3.
        if (topColumn != null && topColumn.isTopAlignBottomBorder())
            y += 1.5 *   topColumn.getBottomBorder();
        if (rightTopColumn != null)
            y -= rightTopColumn.getBottomBorder() / 2;

        int lw = new_y - y;
        // Each side line is offset by half the difference between the widest border on that column
        // boundary and this cell's own border, so thinner lines centre on the widest one.
        if (getLeftBorder() > 0)
            page.addVerticalLine(x
                    - (row.getContainer().getMaxColumnBorder(getColumnNumber()) - getLeftBorder()) / 2, y, lw - getBottomBorder(),
                    getLeftBorder(), Color.BLACK);
        if (getRightBorder() > 0)
            page.addVerticalLine(
                    x
                            + width
                            + (row.getContainer().getMaxColumnBorder(getColumnNumber() + getColspan()) - getRightBorder()) / 2, y, lw- getRightBorder() / 2,
                    getRightBorder(), Color.BLACK);

        return new_y;
    }

    public int getColumnNumber() {
        return columnNumber;
    }

    /**
     * This is the width left for the content after removing the widest borders on both boundaries
     * of the span.
     */
    private int getInternalWidth() {
        return getWidth() - getInternalMargin();
    }

    private int getInternalMargin() {
        return row.getContainer().getMaxColumnBorder(getColumnNumber())
                + row.getContainer().getMaxColumnBorder(getColumnNumber() + getColspan());
    }

    /**
     * Ignores w and gives the printable its internal width, so column widths and maxColumnBorder
     * must already be computed.
     */
    public void init(Object source, int startX, int w) {
        if (printable != null)
            printable.init(source, startX, getInternalWidth());
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    @Override
    public String toString() {
        return "Column {" + "columnNumber=" + columnNumber + ", rowNumber="
                + (row != null ? String.valueOf(getRow().getRowNumber()) : "?") + "} " + "[width=" + getWidth()
                + ", height=" + getHeight() + ", colspan=" + colspan + ", rowspan=" + rowspan + "]" + printable;
    }


}
