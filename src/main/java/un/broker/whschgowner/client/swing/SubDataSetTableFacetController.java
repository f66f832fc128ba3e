/*
 * Restricts the table controller to SubDataSet data and takes its rows from the sub data set's
 * getAll() result rather than from the sub data set itself.
 */
package un.broker.whschgowner.client.swing;

import so.kernel.core.DataSet;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.table.ColumnInfo;

/**
 * Table controller showing all the rows of a sub data set.
 */
public class SubDataSetTableFacetController extends DataSetTableFacetController
{
	/**
	 * Each constructor passes its arguments unchanged to the matching parent constructor, so
	 * columns, editability and default size follow the same rules as there.
	 */
	public SubDataSetTableFacetController(String[] columnNames, Object[] dataNames) {
		super(columnNames, dataNames);
	}

	public SubDataSetTableFacetController(String[] columnNames, Object[] dataNames, VisualFacet[] facets) {
		super(columnNames, dataNames, facets);
	}

	public SubDataSetTableFacetController(String[] columnNames, Object[] dataNames, VisualFacet[] facets,
			boolean[] editables) {
		super(columnNames, dataNames, facets, editables);
	}

	public SubDataSetTableFacetController(String[] columnNames, Object[] dataNames, VisualFacet[] facets,
			boolean[] editables, boolean sort) {
		super(columnNames, dataNames, facets, editables, sort);
	}

	public SubDataSetTableFacetController(String[] columnNames, Object[] dataNames, VisualFacet[] facets,
			boolean editable, boolean sort) {
		super(columnNames, dataNames, facets, editable, sort);
	}

	public SubDataSetTableFacetController(ColumnInfo[] columns) {
		super(columns);
	}

	public SubDataSetTableFacetController(ColumnInfo[] columns, int defaultSize) {
		super(columns, defaultSize);
	}

	@Override
	public boolean supportData(Object data) {
		// The parent's check runs first, so the data must be Data as well as a SubDataSet; null is
		// still accepted.
		return super.supportData(data) && (data instanceof SubDataSet || data == null);
	}

	/**
	 * @return the dataSet
	 */
	@Override
	protected DataSet getCurrentDataSet() {
		SubDataSet dataSet = (SubDataSet) (Object) super.getCurrentDataSet();
		// Row lookups, the row count and cell reads in the parent all go through this method and
		// so use getAll(), while the change listener stays registered on the sub data set itself.
		return (dataSet != null ? dataSet.getAll() : null);
	}

}
