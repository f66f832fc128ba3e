package un.broker.whsextdly.client.swing;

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

/**
 * Rappresentazione tabellare di un sottoinsieme di un DataSet. Le
 * visualizzazioni previste sono quella di lookup, di riga corrente di una
 * struttura a mastro-dettaglio, o normale tabella.
 * <p>
 * In questa implemtazione la filtrazione degli elementi e' rigida e si basa su
 * una lista di DataName contenuta nelle colonne della tabella.
 */
public class DataSetTableFacetController implements TableFacetController {

	/**
	 * ColumnInfo entries in display order. They are filled only by the constructor, so the column
	 * count never changes afterwards.
	 */
	private Vector columns;

	/**
	 * Defaults to the number of columns when the controller is built from a ColumnInfo array.
	 */
	private int defaultSize;

	/**
	 * Each positional entry of this DataSet is one table row. The controller listens to it while
	 * it is set.
	 */
	protected DataSet currentDataSet;

	/**
	 * Lista degli interessati alla notifica di aggiornamento della
	 * rappresentazione tabellare. In questo caso alla tabella.
	 */
	private EventListenerList listenerList;

	/**
	 * Evento riutilizzato per la notifica di aggiornamento del modello.
	 */
	private ControllerEvent event;

	/**
	 * Piglio riutilizzato per la sincronizzazione del dato.
	 */
	private PropertyChangeListener dataListener;

	protected AbstractTableModel parentModel;

	/**
	 * Builds one column per index up to the longest of the four arrays. Missing or null entries
	 * give a null name, data name or facet, and a read-only column. Example: 3 names, 2 data
	 * names, null facets and editables {true} give 3 columns. Only the first is editable, and the
	 * third has no data name.
	 */
	private static ColumnInfo[] createColumnInfo(String[] columnName,
					Object[] dataName,
					VisualFacet[] facets,
					boolean[] editables,
					boolean sort) {

		Vector v = new Vector();
		int max = 0;
		max = (columnName == null ? max : Math.max(max, columnName.length));
		max = (dataName == null ? max : Math.max(max, dataName.length));
		max = (facets == null ? max : Math.max(max, facets.length));
		max = (editables == null ? max : Math.max(max, editables.length));
		for (int i = 0; i < max; i++) {
			String name = (columnName == null ? null : (i >= columnName.length ? null : columnName[i]));
			Object dName = (dataName == null ? null : (i >= dataName.length ? null : dataName[i]));
			VisualFacet facet = (facets == null ? null : (i >= facets.length ? null : facets[i]));
			boolean editable = (editables == null ? false : (i >= editables.length ? false : editables[i]));
			ColumnInfo item = new ColumnInfo(name, dName, facet, editable, sort);
			v.addElement(item);
		}
		return (ColumnInfo[]) (ColumnInfo[]) v.toArray(new ColumnInfo[0]);
	}

	/**
	 * Same as above, but one editable flag applies to every column and takes no part in the column
	 * count.
	 */
	private static ColumnInfo[] createColumnInfo(String[] columnName,
					Object[] dataName,
					VisualFacet[] facets,
					boolean editable,
					boolean sort) {

		Vector v = new Vector();
		int max = 0;
		max = (columnName == null ? max : Math.max(max, columnName.length));
		max = (dataName == null ? max : Math.max(max, dataName.length));
		max = (facets == null ? max : Math.max(max, facets.length));
		for (int i = 0; i < max; i++) {
			String name = (columnName == null ? null : (i >= columnName.length ? null : columnName[i]));
			Object dName = (dataName == null ? null : (i >= dataName.length ? null : dataName[i]));
			VisualFacet facet = (facets == null ? null : (i >= facets.length ? null : facets[i]));
			ColumnInfo item = new ColumnInfo(name, dName, facet, editable, sort);
			v.addElement(item);
		}
		return (ColumnInfo[]) (ColumnInfo[]) v.toArray(new ColumnInfo[0]);
	}
	
	/**
	 * Istanzia un nuovo controller di una rappresentazione tabellare.
	 * 
	 * @param columnNames
	 *            lista dei nomi delle colonne.
	 * @param dataNames
	 *            lista dei nomi delle varabili tali per cui dato un oggetto di
	 *            riferimento, ad esempio un DataSet o una DataList, fornisce
	 *            l'oggetto di collegamento al valore. Per i DataSet questa
	 *            variabile equivale al nome della variabile.
	 */
	public DataSetTableFacetController(String[] columnNames, Object[] dataNames) {
		// Without facets, all columns are read-only and not sortable.
		this(columnNames, dataNames, (VisualFacet[]) null, false, false);
	}

	/**
	 * Istanzia un nuovo controller di una rappresentazione tabellare.
	 * 
	 * @param columnNames
	 *            lista dei nomi delle colonne.
	 * @param dataNames
	 *            lista dei nomi delle varabili tali per cui dato un oggetto di
	 *            riferimento, ad esempio un DataSet o una DataList, fornisce
	 *            l'oggetto di collegamento al valore. Per i DataSet questa
	 *            variabile equivale al nome della variabile.
	 * @param facets
	 *            lista delle facets da utilizzare nelle rappresentazioni
	 *            visuali.
	 */
	public DataSetTableFacetController(String[] columnNames,
					Object[] dataNames,
					VisualFacet[] facets) {
		// With facets, all columns are editable but not sortable.
		this(columnNames, dataNames, facets, true, false);
	}

	/**
	 * Istanzia un nuovo controller di una rappresentazione tabellare.
	 * 
	 * @param columnNames
	 *            lista dei nomi delle colonne.
	 * @param dataNames
	 *            lista dei nomi delle varabili tali per cui dato un oggetto di
	 *            riferimento, ad esempio un DataSet o una DataList, fornisce
	 *            l'oggetto di collegamento al valore. Per i DataSet questa
	 *            variabile equivale al nome della variabile.
	 * @param facets
	 *            lista delle facets da utilizzare nelle rappresentazioni
	 *            visuali.
	 * @param editables
	 *            determina per ogni colonna se la modifica e' permessa o meno.
	 */
	public DataSetTableFacetController(String[] columnNames,
					Object[] dataNames,
					VisualFacet[] facets,
					boolean[] editables) {
		this(columnNames, dataNames, facets, editables, false);
	}

	/**
	 * Istanzia un nuovo controller di una rappresentazione tabellare.
	 * 
	 * @param columnNames
	 *            lista dei nomi delle colonne.
	 * @param dataNames
	 *            lista dei nomi delle varabili tali per cui dato un oggetto di
	 *            riferimento, ad esempio un DataSet o una DataList, fornisce
	 *            l'oggetto di collegamento al valore. Per i DataSet questa
	 *            variabile equivale al nome della variabile.
	 * @param facets
	 *            lista delle facets da utilizzare nelle rappresentazioni
	 *            visuali.
	 * @param editables
	 *            determina per ogni colonna se la modifica e' permessa o meno.
	 * @param sort
	 *            determina per ogni colonna se e' predisposta all'ordinamento.
	 */
	public DataSetTableFacetController(String[] columnNames,
					Object[] dataNames,
					VisualFacet[] facets,
					boolean[] editables,
					boolean sort) {
		this(createColumnInfo(columnNames, dataNames, facets, editables, sort));
	}

	/**
	 * Istanzia un nuovo controller di una rappresentazione tabellare.
	 * 
	 * @param columnNames
	 *            lista dei nomi delle colonne.
	 * @param dataNames
	 *            lista dei nomi delle varabili tali per cui dato un oggetto di
	 *            riferimento, ad esempio un DataSet o una DataList, fornisce
	 *            l'oggetto di collegamento al valore. Per i DataSet questa
	 *            variabile equivale al nome della variabile.
	 * @param facets
	 *            lista delle facets da utilizzare nelle rappresentazioni
	 *            visuali.
	 * @param editable
	 *            determina se tutte le colonne sono permesse alla modifica.
	 * @param sort
	 *            determina per ogni colonna se e' predisposta all'ordinamento.
	 */
	public DataSetTableFacetController(String[] columnNames,
					Object[] dataNames,
					VisualFacet[] facets,
					boolean editable,
					boolean sort) {
		this(createColumnInfo(columnNames, dataNames, facets, editable, sort));
	}

	/**
	 * Istanzia un nuovo controller di una rappresentazione tabellare.
	 * 
	 * @param columns
	 */
	public DataSetTableFacetController(ColumnInfo[] columns) {
		// A null array gives no columns and a default size of 0.
		this(columns, columns != null ? columns.length : 0);

	}

	/**
	 * Istanzia un nuovo controller di una rappresentazione tabellare.
	 * 
	 * @param columns
	 * @param defaultSize
	 */
	public DataSetTableFacetController(ColumnInfo[] columns, int defaultSize) {
		this.columns = new Vector(0);
		this.defaultSize = 0;
		listenerList = new EventListenerList();
		event = new ControllerEvent(this);
		// Only "Content" and "ModifySubDataSet" changes refresh the table; other property changes
		// on the DataSet are ignored.
		dataListener = (PropertyChangeListener) new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if ("Content".equals(event.getPropertyName())
						|| "ModifySubDataSet".equals(event.getPropertyName())) {
					fireUpdateModel();
				}
			}
		};
		parentModel = null;

		// The array's elements are copied into the controller's own Vector, so replacing array
		// slots later does not change the columns.
		if (columns != null) {
			for (int i = 0; i < columns.length; i++) {
				this.columns.add(columns[i]);
			}
		}

		this.defaultSize = defaultSize;
	}

	/**
	 * Interroga il dato di riferimento per il nome.
	 * 
	 * @param dataName
	 *            nome del dato.
	 * @param row
	 *            riga.
	 * @return contenuto del dato.
	 */
	protected Object getValueAt(Object dataName, int row) {

		// Returns null when the row or the field is not found.
		Data d = findData(dataName, row);
		Object out = null;
		if (d != null)
			out = d.getContent();
		return out;
	}

	/**
	 * Cerca il dato della riga, prima sotto "normal." e poi col solo nome.
	 * 
	 * @param dataName
	 *            nome del dato.
	 * @param row
	 *            riga.
	 */
	protected Data findData(Object dataName, int row) {

		// Each positional entry must be a DataSet; anything else fails the cast here.
		DataSet doc = (DataSet)getValue(row);
		Data out = null;
		if (doc != null) {
			// The "normal." prefix comes first, matching rows whose fields sit under ds("normal"),
			// as R_GetItems fills them. A plain name is the fallback.
			out = doc.getData("normal." + dataName);
			if(out==null)
				out = doc.getData(dataName);
		}
		return out;
	}

	/**
	 * Imposta il valore che nel DataSet di riferimento al nome che appartiene
	 * alla specifica cella non significa reinizializzarlo ma semplicemente
	 * impostare il valore corrente.
	 * 
	 * @param dataName
	 *            nome del dato.
	 * @param row
	 *            riga.
	 * @param value
	 *            valore nuovo.
	 * @return <code>true</code> se il valore e' stato impostato,
	 *         <code>false</code> altrimenti.
	 */
	protected boolean setValueAt(Object dataName, int row, Object value) {

		// Returns false when the cell has no data; otherwise it returns what tryToSetContent
		// reports.
		Data d = findData(dataName, row);
		boolean out = false;
		if (d != null)
			out = d.tryToSetContent(value);
		return out;
	}

	/**
	 * @see so.kernel.core.client.facets.table.TableFacetController#getDefaultColumnSize()
	 */
	public int getDefaultColumnSize() {

		return defaultSize;
	}

	/**
	 * @see so.kernel.core.client.facets.table.TableFacetController#getColumnSize()
	 */
	public int getColumnSize() {

		return columns.size();
	}

	/**
	 * @see so.kernel.core.client.facets.table.TableFacetController#getColumnAt(int)
	 */
	public String getColumnAt(int index) {

		return getColumn(index).getColumnName();
	}

	public ColumnInfo getColumn(int index) {

		return (ColumnInfo) columns.elementAt(index);
	}

	/**
	 * @see so.kernel.core.client.facets.table.TableFacetController#isSortable(int)
	 */
	public boolean isSortable(int column) {

		return getColumn(column).isSortable();
	}

	/**
	 * @see so.kernel.core.client.facets.table.TableFacetController#isEditable(int)
	 */
	public boolean isEditable(int column) {

		ColumnInfo ci = ((ColumnInfo) columns.elementAt(column));
		return ci.isEditable();
	}

	/**
	 * @see so.kernel.core.client.facets.table.TableFacetController#getVisualFacet(int)
	 */
	public VisualFacet getVisualFacet(int column) {

		ColumnInfo ci = ((ColumnInfo) columns.elementAt(column));
		return ci.getVisualFacet();
	}

	/**
	 * @see so.kernel.core.client.facets.table.TableFacetController#getValue(int)
	 */
	public Object getValue(int row) {

		Object out = null;
		DataSet dataSet = getCurrentDataSet();
		if (dataSet != null)
			out = dataSet.getDataPos(row);
		return out;
	}

	/**
	 * @see so.kernel.core.client.facets.table.TableFacetController#getValue(int,
	 *      int)
	 */
	public Object getValue(int column, int row) {

		return getValueAt(getColumn(column).getDataName(), row);
	}

	/**
	 * @see so.kernel.core.client.facets.table.TableFacetController#setValue(int,
	 *      int, java.lang.Object)
	 */
	public boolean setValue(int column, int row, Object value) {

		ColumnInfo ci = getColumn(column);
		// A read-only column is refused before any data lookup.
		if (!ci.isEditable())
			return false;
		return setValueAt(ci.getDataName(), row, value);
	}

	/**
	 * @see so.kernel.core.client.facets.table.TableFacetController#getRowSize()
	 */
	public int getRowSize() {

		int out = 0;
		DataSet dataSet = getCurrentDataSet();
		// With no DataSet, the table has 0 rows.
		if (dataSet != null)
			out = dataSet.sizePos();
		return out;
	}

	/**
	 * @see so.kernel.core.client.facets.table.TableFacetController#addRow(java.lang.Object[])
	 */
	public boolean addRow(Object[] values) {

		// Rows cannot be added, inserted or removed through this controller; these calls always
		// return false.
		return false;
	}

	/**
	 * @see so.kernel.core.client.facets.table.TableFacetController#insertRow(java.lang.Object[],
	 *      int)
	 */
	public boolean insertRow(Object[] values, int pos) {

		return false;
	}

	/**
	 * @see so.kernel.core.client.facets.table.TableFacetController#removeRow(int)
	 */
	public boolean removeRow(int row) {

		return false;
	}

	/**
	 * @see so.kernel.core.client.facets.table.TableFacetController#setData(java.lang.Object)
	 */
	public void setData(Object data) {

		// The listener is detached from the old DataSet first; otherwise the old one would keep
		// refreshing this table. The refresh also runs for null, which empties the table.
		if (currentDataSet != null)
			currentDataSet.removePropertyChangeListener(dataListener);
		// setData casts to DataSet, so callers must pass a DataSet or null, even though
		// supportData accepts any Data.
		currentDataSet = (DataSet) data;
		if (currentDataSet != null)
			currentDataSet.addPropertyChangeListener(dataListener);
		fireUpdateModel();
	}

	/**
	 * @see so.kernel.core.client.facets.table.TableFacetController#supportData(java.lang.Object)
	 */
	public boolean supportData(Object data) {

		return (data instanceof Data) || data == null;
	}

	/**
	 * @see so.kernel.core.client.facets.table.TableFacetController#setParent(javax.swing.table.AbstractTableModel)
	 */
	public void setParent(AbstractTableModel model) {

		parentModel = model;
	}

	/**
	 * @see so.kernel.core.client.facets.table.TableFacetController#addControllerListener(so.kernel.core.client.facets.table.ControllerListener)
	 */
	public void addControllerListener(ControllerListener listener) {

		listenerList.add(ControllerListener.class, listener);
	}

	/**
	 * @see so.kernel.core.client.facets.table.TableFacetController#removeControllerListener(so.kernel.core.client.facets.table.ControllerListener)
	 */
	public void removeControllerListener(ControllerListener listener) {

		listenerList.remove(ControllerListener.class, listener);
	}

	/**
	 * Notifica a tutti coloro che sono iscritti alla lista per ricevere la
	 * notifica di variazione della rappresentazione tabellare.
	 */
	protected void fireUpdateModel() {

		Object[] listeners = listenerList.getListenerList();
		// EventListenerList stores (class, listener) pairs. Walking from the end notifies the
		// last-added listener first. The same event object goes to every listener.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ControllerListener.class) {
				if (event == null)
					event = new ControllerEvent(this);
				((ControllerListener) listeners[i + 1]).updateModel(event);
			}
		}
	}

	/**
	 * Ritorna il DataSet corrente.
	 * 
	 * @return il DataSet corrente.
	 */
	protected DataSet getCurrentDataSet() {

		return currentDataSet;
	}
}
