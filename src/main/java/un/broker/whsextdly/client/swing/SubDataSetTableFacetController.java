/*
 * Table facet controller that accepts only a SubDataSet, or no data. When it reports its current
 * data set, it hands back the full data set behind the sub set instead of the sub set itself.
 * Every constructor passes its arguments straight to the superclass.
 */
package un.broker.whsextdly.client.swing;

import so.kernel.core.DataSet;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.table.ColumnInfo;

public class SubDataSetTableFacetController extends DataSetTableFacetController {

	public SubDataSetTableFacetController(String[] columnNames, Object[] dataName) {
		super(columnNames, dataName);
	}

	public SubDataSetTableFacetController(String[] columnNames, Object[] dataName, VisualFacet[] visual) {
		super(columnNames, dataName, visual);
	}

	public SubDataSetTableFacetController(String[] columnNames, Object[] dataName, VisualFacet[] visual, boolean[] readonly) {
		super(columnNames, dataName, visual, readonly);
	}

	public SubDataSetTableFacetController(String[] columnNames, Object[] dataName, VisualFacet[] visual, boolean[] readonly, boolean sortCorrespondance) {
		super(columnNames, dataName, visual, readonly, sortCorrespondance);
	}

	public SubDataSetTableFacetController(String[] columnNames, Object[] dataName, VisualFacet[] visual, boolean readonly, boolean sortCorrespondance) {
		super(columnNames, dataName, visual, readonly, sortCorrespondance);
	}

	public SubDataSetTableFacetController(ColumnInfo[] columnInfos) {
		super(columnInfos);
	}
	
	public SubDataSetTableFacetController(ColumnInfo[] columnInfos, int mask) {
		super(columnInfos, mask);
	}
	
	@Override
	public boolean supportData(Object data) {
		// Both checks must pass: the superclass rule still applies, and null is accepted alongside
		// SubDataSet instances.
		return super.supportData(data) && (data instanceof SubDataSet || data == null);
	}
	
	@Override
	protected DataSet getCurrentDataSet() {
		// Casting through Object compiles whatever the relation between the two types is;
		// supportData keeps other types out, since one would raise ClassCastException here.
		SubDataSet ds = (SubDataSet)(Object)super.getCurrentDataSet();
		// With no data the result is null; otherwise getAll() supplies the complete data set that
		// the table works on.
		return ds != null ? ds.getAll() : null ; 
	}
}
