/*
 * Table facet controller that accepts only SubDataSet data, or null, and lists the rows of the
 * SubDataSet's full dataset. Every constructor passes its arguments unchanged to
 * DataSetTableFacetController; only the data check and the source of the current dataset differ.
 */
package un.broker.client.swing;

import so.kernel.core.DataSet;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.table.ColumnInfo;

/** Table facet controller for SubDataSet data.
 *
 */

public class SubDataSetTableFacetController extends DataSetTableFacetController
{
    public SubDataSetTableFacetController(String[] headers, Object[] datanames) 
    {
	    super(headers, datanames);
	} 
    
    public SubDataSetTableFacetController(String[] headers, Object[] datanames, VisualFacet[] visualFacetRenderers)
    {
        super(headers, datanames, visualFacetRenderers);
    }
    public SubDataSetTableFacetController(
    	    String[] headers, 
    	    Object[] datanames,
    	    VisualFacet[]visualFacetRenderers,
    	    boolean[] isEditables) 
    	{
    	    super(headers, datanames, visualFacetRenderers, isEditables);
    	} 
    public SubDataSetTableFacetController(
	            String[] headers, 
	            Object[] datanames,
	            VisualFacet[] visualFacetRenderers,
	            boolean[] isEditables,
	            boolean enhancedEditInfo) 
	        {
	            super(headers, datanames, visualFacetRenderers, isEditables, enhancedEditInfo);
	        }
    public SubDataSetTableFacetController(
	            String[] headers, 
	            Object[] datanames,
	            VisualFacet[] visualFacetRenderers,
	            boolean   gloabalIsEditable,
	            boolean enhancedEditInfo) 
	        {
	            super(headers, datanames, visualFacetRenderers, gloabalIsEditable, enhancedEditInfo);
	        }    

    public SubDataSetTableFacetController(ColumnInfo[] columnInfo)
    {
        super(columnInfo);
    }

    public SubDataSetTableFacetController(ColumnInfo[] columnInfo, int preferredwidth)
    {
        super(columnInfo, preferredwidth);
    }
    
  @Override
    public boolean supportData(Object data)
    {
        // Both the parent's check and the type check must pass; null is let through here, so the
        // parent alone decides whether empty data is supported.
        return super.supportData(data) && (data instanceof SubDataSet || data == null);
    }
    @Override
    protected DataSet getCurrentDataSet()
    {
    	// If the parent returns anything other than a SubDataSet or null, this cast throws
    	// ClassCastException.
    	SubDataSet subdataSet=(SubDataSet)super.getCurrentDataSet();
    	// Unwraps to getAll() and keeps null when there is no current data, so callers receive a
    	// plain DataSet or null.
    	return (subdataSet!=null?subdataSet.getAll():null);
    }
}
