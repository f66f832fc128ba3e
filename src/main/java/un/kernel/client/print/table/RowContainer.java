/*
 * Lays out and prints a grid of Rows that share one set of column widths. calculate first turns
 * relative column weights into absolute widths. It then gives each content cell outer or grid
 * borders, records the widest border on each column boundary, hands each row its part of the
 * source, and derives row heights from the cells' minimum heights. Rows must be fully populated
 * before calculate runs, and getColumnWidth, getRowHeight and getMaxColumnBorder depend on its
 * results.
 */
package un.kernel.client.print.table;

import java.util.ArrayList;
import java.util.List;

import un.kernel.client.print.AbstractPrintable;
import un.kernel.client.print.PrintHelper;

public class RowContainer extends AbstractPrintable  implements TableElement {
	private int gridThickness;

	private int borderThickness;

	private int rowSpacing;

	private int columnSpacing;

	private int[] columnWidth;

	private int[] relativeColumnWidth;

	private List rows = new ArrayList();

	private int[] rowHeight;

	private int height;

	/**
	 * The preceding container suppresses this container's top border when it has rows, and print
	 * prints it again whenever page.check moves y.
	 */
	private RowContainer firstRowContainer;

	private boolean breakable = true;

	private int[] maxColumnBorder;

	private int width;


	public RowContainer(RowContainer firstRowContainer, int width,
			int[] relativeColumnWidth, int rowSpacing, int columnSpacing,
			int borderThickness, int gridThickness) {
		super(0,1,0);
		this.gridThickness = gridThickness;
		this.borderThickness = borderThickness;
		this.rowSpacing = rowSpacing;
		this.columnSpacing = columnSpacing;
		this.relativeColumnWidth = relativeColumnWidth;
		this.firstRowContainer = firstRowContainer;
		this.width = width;
	}

	/**
	 * Space left after two column spacings per column, two outer borders and one grid line between
	 * each pair of columns is shared by weight in rounds; once the remainder stops shrinking,
	 * column 0 takes it. For 100 units and weights 1,1,1, round one gives 33 each, round two adds
	 * nothing, and column 0 ends at 34. Zero or negative space leaves every width at 0.
	 */
	private void calculateAbsoluteWidth(int w) {
		columnWidth = new int[relativeColumnWidth.length];

		int sumColumnWidth = w - 2 * columnSpacing
				* relativeColumnWidth.length - 2 * borderThickness
				- gridThickness * (relativeColumnWidth.length - 1);
		int sum = 0;
		for (int i = 0; i < relativeColumnWidth.length; i++) {
			sum += relativeColumnWidth[i];
		}

		int tmp;
		int checkSum = sumColumnWidth;
		while (checkSum > 0) {
			tmp = sumColumnWidth;
			for (int i = 0; i < columnWidth.length; i++) {
				columnWidth[i] += relativeColumnWidth[i] * checkSum / sum;
				tmp -= columnWidth[i];
			}
			if (tmp >= checkSum) {
				columnWidth[0] += tmp;
				break;
			} else
				checkSum = tmp;
		}
	}

	/**
	 * source must be a List holding one element per row.
	 */
	private Object getSource(Object source, int row) {
		return source != null ? ((List) source).get(row) : null;
	}

	@Override
	public boolean isBreakable() {
		return breakable;
	}

	public void setBreakable(boolean breakable) {
		this.breakable = breakable;
	}

	/**
	 * Returns -1 until calculate has run.
	 */
	public int getColumnWidth(int column) {
		return columnWidth != null ? columnWidth[column] : -1;
	}

	/**
	 * Returns -1 when no relative widths were given.
	 */
	public int getColumnNumber() {
		return relativeColumnWidth != null ? relativeColumnWidth.length : -1;
	}

	public Row getRow(int row) {
		Row out = null;
		if (row >= 0)
			if (rows.size() > row)
				out = (Row) rows.get(row);
		return out;
	}

	public int getSize() {
		return rows.size();
	}

	public void clear() {
		rows.clear();
		initDone = false;
	}

	public int getRowSpacing() {
		return rowSpacing;
	}

	public int getColumnSpacing() {
		return columnSpacing;
	}

	public Row addRow() {
		Row row = new Row(this);
		row.setRowNumber(rows.size());
		rows.add(row);
		return row;
	}

	/**
	 * An index past the end appends one row at the next free position, which may differ from the
	 * requested index.
	 */
	public Row getOrCreateRow(int row) {
		Row out = getRow(row);
		if (out == null)
			out = addRow();
		return out;
	}

	@Override
	protected void calculate(Object source, int startX, int w) {
		// The layout width is the smaller of the given and configured widths, less the start
		// offset.
		calculateAbsoluteWidth(Math.min(w, width) - startX);

		for (int index_row = 0; index_row < rows.size(); index_row++) {
			Row row = (Row) rows.get(index_row);
			for (int index_column = 0; index_column < row.getColumnNumber(); index_column++) {
				Column column = row.getColumn(index_column);
				// Every slot, placeholders included, must be filled at this point.
				if (column == null)
					throw new IllegalArgumentException("The column is null at row="
									+ index_row + "and column=" + index_column);
				calculateBorder(column, index_row, index_column);
			}
		}

		// Widest border on each column boundary
		maxColumnBorder = new int[columnWidth.length + 1];

		// The right edge of a span is boundary index_column + colspan, which is why the array has
		// one entry more than there are columns.
		for (int index_row = 0; index_row < rows.size(); index_row++) {
			Row row = (Row) rows.get(index_row);
			for (int index_column = 0; index_column < row.getColumnNumber(); index_column++) {
				Column column = row.getColumn(index_column);
				if (column != null) {
					maxColumnBorder[index_column] = Math.max(maxColumnBorder[index_column],
							column.getLeftBorder());
					maxColumnBorder[index_column + column.getColspan()] = Math.max(
							maxColumnBorder[index_column + column.getColspan()], column
									.getRightBorder());
				}
			}
		}

		// Row i receives element i of the source; this pass must follow the border pass because
		// Column.init reads maxColumnBorder.
		for (int index_row = 0; index_row < rows.size(); index_row++) {
			TableElement row = (TableElement) rows.get(index_row);
			row.init(source != null ? getSource(source, index_row) : null, startX, 0);
		}
		// rowBase[i] is the top of row i, and each cell raises the top of the row after its span.
		// A rowspan-1 cell of 20 and a rowspan-2 cell of 50 in row 0, plus a 10 cell in row 1,
		// give bases 0, 20 and 50, so the row heights are 20 and 30 before spacing.
		int[] rowBase = new int[rows.size() + 1];
		for (int index_row = 0; index_row < rows.size(); index_row++) {
			// For each row
			Row row = (Row) rows.get(index_row);
			for (int index_column = 0; index_column < row.getColumnNumber(); index_column++) {
				// For each column calculate the column height
				Column column = row.getColumn(index_column);
				if (column != null) {
					int columnHeight = column.getMinHeight();
					rowBase[index_row + column.getRowspan()] = Math
							.max(rowBase[index_row + column.getRowspan()], rowBase[index_row]
							+ columnHeight);
				}
			}
		}
		rowHeight = new int[rows.size()];
		// The total counts both outer borders and one grid thickness after every row.
		height = 2 * borderThickness;

		for (int cpt = 0; cpt < rowHeight.length; cpt++) {
			rowHeight[cpt] = rowBase[cpt + 1] - rowBase[cpt] + getRowSpacing();
			height += rowHeight[cpt] + gridThickness;
		}
	}

	/**
	 * Only content cells get borders, and a left border is set only in column 0, so interior left
	 * edges are drawn by the neighbouring cell's right border.
	 */
	private void calculateBorder(Column column, int index_row, int index_column) {
		if (column.getPrintable() != null) {
			Row row = getRow(index_row);
			// A cell is on the right edge when it sits in the last slot or its span reaches the
			// end; the bottom test applies the same rule to the row count.
			boolean rightColumn = index_column == row.getColumnNumber() - 1
					|| column.getColspan() + index_column == row.getColumnNumber();
			boolean bottomColumn = index_row == getSize() - 1
					|| column.getRowspan() + index_row == getSize();
			// Define the bottom border
			if (bottomColumn)
				column.setBottomBorder(borderThickness);
			else
				column.setBottomBorder(gridThickness);
			// The top border is set only on the first row, and only when there is no preceding
			// container with rows.
			if (index_row == 0
					&& (firstRowContainer == null || firstRowContainer.getSize() == 0))
				column.setTopBorder(borderThickness);

			if (index_column == 0)
				column.setLeftBorder(borderThickness);
			if (rightColumn)
				column.setRightBorder(borderThickness);
			else
				column.setRightBorder(gridThickness);
		}
	}

	public int getMaxColumnBorder(int col) {
		return maxColumnBorder[col];
	}

	@Override
    public int print(PrintHelper page, int x, int y) {
		// A container that cannot break checks its whole height before any row is printed.
		if (!isBreakable()) {
			int new_y = page.check(y, getHeight(width));
			if (new_y != y) {
				y = new_y;
				if (firstRowContainer != null)
					y = firstRowContainer.print(page, x, y);
			}
		}
		for (int index_row = 0; index_row < getSize(); index_row++) {
			Row row = getRow(index_row);
			// Each row is checked against the height of its tallest span, not just its own height.
			int new_y = page.check(y, row.getMaxHeight());
			if (new_y != y) {
				y = new_y;
				if (firstRowContainer != null)
					y = firstRowContainer.print(page, x, y);
			}
			y = row.print(page, x, y);
		}
		return y;
	}

	public int getRowHeight(int row) {
		return rowHeight != null ? rowHeight[row] : -1;
	}

	@Override
	public int getHeight(int w) {
		return height;
	}

	@Override
	public int getMaxWidth(int w) {
		return w;
	}

	public void print(PrintHelper page, int x, int y, int startX, int w) {
		print(page, x + startX, y);
	}

}
