/*
 * Stand-in for the ASYCUDA desktop framework: what a table facet asks of the
 * object that maps its rows and columns to data.
 */
package so.kernel.core.client.facets.table;

public interface TableFacetController {
    int getColumnSize();
    String getColumnAt(int index);
    int getRowSize();
    Object getValue(int column, int row);
    boolean setValue(int column, int row, Object value);
    boolean isEditable(int column);
    void setData(Object data);
    void addControllerListener(ControllerListener l);
    void removeControllerListener(ControllerListener l);
}
