/*
 * Table controller whose rows are the positional entries of one bound DataSet: row i is the entry
 * at position i, and the row count is the set's positional size, with no rows when nothing is
 * bound. Each column names data inside a row entry. Cell reads and writes resolve that name,
 * trying a "normal." prefix first, and then read or try to set its content. Content or
 * ModifySubDataSet changes on the DataSet bound through setData, like setData itself, notify
 * registered ControllerListeners. Row insertion, addition and removal return false.
 */
package un.broker.client.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;

import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.table.ColumnInfo;
import so.kernel.core.client.facets.table.ControllerEvent;
import so.kernel.core.client.facets.table.ControllerListener;
import so.kernel.core.client.facets.table.TableFacetController;

public class DataSetTableFacetController implements TableFacetController
{
  /**
   * Column descriptions in display order, addressed by index through getColumn.
   */
  private Vector columns = new Vector( 0 );
  private int defaultSize = 0;
  /**
   * DataSet whose positional entries are the table rows; null means no rows.
   */
  protected DataSet currentDataSet;
  private EventListenerList listenerList = new EventListenerList();
  /**
   * Shared by every notification; fireUpdateModel recreates it only if it is null.
   */
  private ControllerEvent event = new ControllerEvent( this );
  /**
   * setData attaches this to the bound DataSet; it reacts only to content changes and sub-DataSet
   * modifications.
   */
  private PropertyChangeListener dataListener = new PropertyChangeListener()
  {
    public void propertyChange( PropertyChangeEvent event )
    {
      if( "Content".equals( event.getPropertyName() ) || "ModifySubDataSet".equals( event.getPropertyName() ) )
        fireUpdateModel();
    }
  };
  protected AbstractTableModel parentModel = null;

  private static ColumnInfo[] createColumnInfo( String[] columnName, Object[] dataName, VisualFacet[] facets, boolean[] editables, boolean sort ){
    Vector v = new Vector();
    int i;
    int max = 0;
    // Each non-null array can raise max, so the column count is the longest array's length. For
    // example, 3 names, 2 data names and 4 editables give 4 columns: the third has a null data
    // name, and the fourth has a null name and a null data name. Shorter arrays contribute null,
    // or false for editables.
    max = ( columnName == null ) ? max : Math.max(max, columnName.length);
    max = ( dataName == null ) ? max : Math.max(max, dataName.length);
    max = ( facets == null ) ? max : Math.max(max, facets.length);
    max = ( editables == null ) ? max : Math.max(max, editables.length);
    for( i = 0; i < max; i++ ){
      String name = ( columnName == null ) ? null
        : ( ( i >= columnName.length ) ? null : columnName[ i ] );
      Object dName = ( dataName == null ) ? null
        : ( ( i >= dataName.length ) ? null : dataName[ i ] );
      VisualFacet facet = ( facets == null ) ? null
        : ( ( i >= facets.length ) ? null : facets[ i ] );
      boolean editable = ( editables == null ) ? false
        : ( ( i >= editables.length ) ? false : editables[i] );
      ColumnInfo item = new ColumnInfo( name, dName, facet, editable, sort );
      v.addElement( item );
    }
    return ( ColumnInfo[] )v.toArray( new ColumnInfo[ 0 ] );
  }

  private static ColumnInfo[] createColumnInfo( String[] columnName, Object[] dataName, VisualFacet[] facets, boolean editable, boolean sort ){
    Vector v = new Vector();
    int i;
    int max = 0;
    // The same longest-array rule applies over names, data names and facets, with one editable
    // flag for every column.
    max = ( columnName == null ) ? max : Math.max(max, columnName.length);
    max = ( dataName == null ) ? max : Math.max(max, dataName.length);
    max = ( facets == null ) ? max : Math.max(max, facets.length);
    for( i = 0; i < max; i++ ){
      String name = ( columnName == null ) ? null
        : ( ( i >= columnName.length ) ? null : columnName[ i ] );
      Object dName = ( dataName == null ) ? null
        : ( ( i >= dataName.length ) ? null : dataName[ i ] );
      VisualFacet facet = ( facets == null ) ? null
        : ( ( i >= facets.length ) ? null : facets[ i ] );
      ColumnInfo item = new ColumnInfo( name, dName, facet, editable, sort );
      v.addElement( item );
    }
    return ( ColumnInfo[] )v.toArray( new ColumnInfo[ 0 ] );
  }

  public DataSetTableFacetController( String[] columnNames, Object[] dataNames ){
    // Read-only, unsorted columns without facets.
    this( columnNames, dataNames, ( VisualFacet[] )null, false, false );
  }

  public DataSetTableFacetController( String[] columnNames, Object[] dataNames, VisualFacet[] facets ){
    // Supplying facets makes every column editable; sorting stays off.
    this( columnNames, dataNames, facets, true, false );
  }

  public DataSetTableFacetController( String[] columnNames, Object[] dataNames, VisualFacet[] facets, boolean[] editables ){
    this( columnNames, dataNames, facets, editables, false );
  }

  public DataSetTableFacetController( String[] columnNames, Object[] dataNames, VisualFacet[] facets, boolean[] editables, boolean sort ){
    this( createColumnInfo( columnNames, dataNames, facets, editables, sort ) );
  }

  public DataSetTableFacetController( String[] columnNames, Object[] dataNames, VisualFacet[] facets, boolean editable, boolean sort ){
    this( createColumnInfo( columnNames, dataNames, facets, editable, sort ) );
  }

  public DataSetTableFacetController( ColumnInfo[] columns ){
    // defaultSize defaults to the column count, or 0 for a null array.
    this( columns, ( columns != null ? columns.length : 0 ) );
  }

  public DataSetTableFacetController( ColumnInfo[] columns, int defaultSize ){
    super();
    int i;
    if( columns != null )
    {
      for( i = 0; i < columns.length; i++ )
      {
        this.columns.add( columns[ i ] );
      }
    }
    this.defaultSize = defaultSize;
  }

  protected Object getValueAt( Object dataName, int row )
  {
    Data d = findData( dataName, row );
    Object out = null;
    if( d != null )
    {
      out = d.getContent();
    }
    return out;
  }

  protected Data findData( Object dataName, int row ){
    // The row entry must itself be a DataSet for this cast to succeed. The name is tried as
    // "normal." plus dataName, such as "normal.CUO", before the bare name.
    DataSet doc = ( DataSet )getValue( row );
    Data out = null;
    if( doc != null ){
      out = doc.getData( "normal." + dataName );
      if( out == null ){
        out = doc.getData( dataName );
      }
    }
    return out;
  }

  protected boolean setValueAt( Object dataName, int row, Object value )
  {
    Data d = findData( dataName, row );
    boolean out = false;
    if( d != null )
    {
      // Returns the Data's own acceptance result; when no data is found the result is false.
      out = d.tryToSetContent( value );
    }
    return out;
  }

  public int getDefaultColumnSize()
  {
    return defaultSize;
  }

  public int getColumnSize()
  {
    return columns.size();
  }

  public String getColumnAt( int index )
  {
    return getColumn( index ).getColumnName();
  }

  public ColumnInfo getColumn( int index )
  {
    return ( ColumnInfo )columns.elementAt( index );
  }

  public boolean isSortable( int column )
  {
    return getColumn( column ).isSortable();
  }

  public boolean isEditable( int column )
  {
    ColumnInfo ci = ( ColumnInfo )columns.elementAt( column );
    return ci.isEditable();
  }

  public VisualFacet getVisualFacet( int column )
  {
    ColumnInfo ci = ( ColumnInfo )columns.elementAt( column );
    return ci.getVisualFacet();
  }

  /**
   * Rows are positional, so row maps to getDataPos(row); with no DataSet bound every row reads as
   * null.
   */
  public Object getValue( int row ){
    Object out = null;
    DataSet dataSet = getCurrentDataSet();
    if( dataSet != null ){
      out = dataSet.getDataPos( row );
    }
    return out;
  }

  public Object getValue( int column, int row ){
    return getValueAt( getColumn( column ).getDataName(), row );
  }

  public boolean setValue( int column, int row, Object value ){
    ColumnInfo ci = getColumn( column );
    // Writes to non-editable columns are refused before any lookup.
    if( !ci.isEditable() )
    {
      return false;
    }

    return setValueAt( ci.getDataName(), row, value );
  }

  public int getRowSize(){
    int out = 0;
    DataSet dataSet = getCurrentDataSet();
    if( dataSet != null ){
      // sizePos counts the positional entries, matching the indexes getValue passes to getDataPos.
      out = dataSet.sizePos();
    }
    return out;
  }

  public boolean addRow( Object[] values )
  {
    return false;
  }

  public boolean insertRow( Object[] values, int pos )
  {
    return false;
  }

  public boolean removeRow( int row )
  {
    return false;
  }

  public void setData( Object data )
  {
    if( currentDataSet != null )
    {
      currentDataSet.removePropertyChangeListener( dataListener );
    }
    // The listener is unhooked from the previous DataSet before the new one is bound, and
    // listeners are refreshed even when null is bound.
    currentDataSet = ( DataSet )data;
    if( currentDataSet != null )
    {
      currentDataSet.addPropertyChangeListener( dataListener );
    }
    fireUpdateModel();
  }

  public boolean supportData( Object data )
  {
    return ( data instanceof Data ) || ( data == null );
  }

    public void setParent(AbstractTableModel model) {
        this.parentModel = model;
    }

  public void addControllerListener( ControllerListener listener )
  {
    listenerList.add( ControllerListener.class, listener );
  }

  public void removeControllerListener( ControllerListener listener )
  {
    listenerList.remove( ControllerListener.class, listener );
  }

  protected void fireUpdateModel()
  {
    Object[] listeners;
    listeners = listenerList.getListenerList();
    // Listener pairs sit in alternating class and listener slots; walking back from the last pair
    // notifies the newest registration first.
    for( int i = listeners.length - 2; i >= 0; i -= 2 )
    {
      if( listeners[ i ] == ControllerListener.class )
      {
        if( event == null )
        {
          event = new ControllerEvent( this );
        }
        ( ( ControllerListener )listeners[ i + 1 ] ).updateModel( event );
      }
    }
  }

  protected DataSet getCurrentDataSet()
  {
    return currentDataSet;
  }
}
