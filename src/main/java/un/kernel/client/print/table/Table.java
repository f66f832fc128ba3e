/*
 * Prints a table built from a header RowContainer and a data RowContainer that share the same
 * widths, spacing and border settings, so their columns line up. The data container refers to the
 * header. That link keeps the data's top border off when the header has rows, and makes the header
 * print again whenever a page check moves the data rows. Sources come as a two-element array: the
 * header source first, then the data source.
 */
package un.kernel.client.print.table;

import un.kernel.client.print.PrintHelper;
import un.kernel.client.print.Printable;

public class Table implements Printable {
    private RowContainer table;

    private RowContainer header;

    private int width;

    public Table(int width, int[] relativeColumnWidth, int rowSpacing, int columnSpacing,
            int borderThickness, int gridThickness) {
        super();
        this.width = width;

        header = new RowContainer(null, width, relativeColumnWidth, rowSpacing, columnSpacing, borderThickness, gridThickness);
        table = new RowContainer(header, width, relativeColumnWidth, rowSpacing, columnSpacing, borderThickness, gridThickness);
    }

    @Override
    public int print(PrintHelper page, int x, int y, int startX, int w, int h) {
        y = header.print(page, x, y);
        y = table.print(page, x, y);
        return y;
    }

    public void reinit(Object source, int startX, int w) {
		header.reinit(source != null ? ((Object[]) source)[0] : null, startX, w);
    	table.reinit(source != null ? ((Object[]) source)[1] : null, startX, w);
    }
    
    @Override
	public void init(Object source, int startX, int w) {
    	header.init(source != null ? ((Object[]) source)[0] : null, startX, w);
    	table.init(source != null ? ((Object[]) source)[1] : null, startX, w);
    }

    @Override
    public int getHeight(int w) {
        return header.getHeight(w) + table.getHeight(w);
    }

    @Override
    public int getMaxWidth(int w) {
        return Math.max(width, w);
    }

    @Override
    public boolean isBreakable() {
        return false;
    }

    /**
     * Widths come from the data container and are -1 until it has been laid out.
     */
    public int getColumnWidth(int column) {
        return table.getColumnWidth(column);
    }

    /**
     * row selects an existing header row or appends a new one, and the cell goes into that row's
     * first free slot.
     */
    public Column addHeaderColumn(int row, Printable printable, int colspan, int rowspan) {
    	Row rowable = header.getOrCreateRow(row);
        return rowable.addColumn(printable, colspan, rowspan);
    }
    
	public Column addColumn(int row, Printable printable, int colspan, int rowspan) {
    	Row rowable = table.getOrCreateRow(row);
        return rowable.addColumn(printable, colspan, rowspan);
    }

	public RowContainer getHeader() {
		return header;
	}
	
	public RowContainer getData() {
		return table;
	}
}
