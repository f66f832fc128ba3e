/*
 * Feeds a table with the attached-document rows of every item in a numbered subdataset. setData
 * walks each item's ATD/DOC subdataset and collects its documents into rows. Two property
 * listeners keep that list current: sdsListener reacts to add and delete on the item and
 * attachment subdatasets, and updateDataListener reacts to content changes inside a row. Both
 * paths end in updateModel, which notifies each registered ControllerListener on its own
 * background thread. Column 0 shows the owning item's rank, other columns read the named field of
 * the attachment, and editing through addRow, insertRow, removeRow or setValue is refused.
 */
package un.broker.clientUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;

import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.table.ColumnInfo;
import so.kernel.core.client.facets.table.ControllerEvent;
import so.kernel.core.client.facets.table.ControllerListener;
import so.kernel.core.client.facets.table.TableFacetController;

import un.broker.asysad.DS_Att;
import un.broker.asysad.DS_Itm;

public class TableFacetControllerSAD implements TableFacetController
{
	/**
	 * Listens on the item subdataset and on each item's attachment subdataset; "add" or "delete"
	 * in the old value selects addedRow or removedRow, with the affected dataset carried as the
	 * new value.
	 */
	protected PropertyChangeListener sdsListener;
	/**
	 * Attached to each row and to its non-dataset fields; a Content or ModifySubDataSet change
	 * from a Data source triggers updateModel.
	 */
	protected PropertyChangeListener updateDataListener;
	private EventListenerList listenerList;
    private ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    /**
     * Attachment datasets in display order, where the list index is the table row: items in
     * subdataset order, each with its attachments in their own order.
     */
    private ArrayList<DataSet> rows;
    private AbstractTableModel parent;
    /**
     * The item subdataset last passed to setData; null before the first call or after
     * setData(null).
     */
    private KNumberedSubDataSet currentData;
    /**
     * A single event instance is reused for every notification.
     */
    private ControllerEvent event = new ControllerEvent(this);
    
    public TableFacetControllerSAD(String[] columnNames, String[] dataNames, boolean[] columnEditable)
    {    	
    	
    	// Reuses the two-argument constructor for the row list and listener list, then rebuilds
    	// columns so the editable flags are applied.
    	this(columnNames, dataNames);
        columns = new ArrayList<ColumnInfo>();
        
        // The column count is the length of the longer name array, and missing entries become null
        // or false; e.g. 3 column names, 2 data names and 1 flag give 3 columns, the third with no
        // data name and only the first possibly editable.
        int max = 0;
        max = columnNames==null?max:Math.max(columnNames.length, max);
        max = dataNames==null?max:Math.max(dataNames.length, max);
        for (int i=0; i<max; i++)
        {
        	String name = (columnNames != null && i<columnNames.length)?columnNames[i]:null;
        	Object dName = (dataNames != null && i<dataNames.length)?dataNames[i]:null;
        	boolean editable = (columnEditable != null && i<columnEditable.length)?columnEditable[i]:false;
            columns.add(new ColumnInfo(name, dName, null, editable, false));
        }
        
        // Same listener behaviour as in the two-argument constructor, created afresh here.
        sdsListener = new PropertyChangeListener() 
    	{
    		public void propertyChange (PropertyChangeEvent event)
    		{
    			if ("ModifySubDataSet".equals(event.getPropertyName()))
    			{
    				if ("add".equals(event.getOldValue())) //Add row
    				{
    					addedRow((DataSet)event.getNewValue());
    				}
    				else if ("delete".equals(event.getOldValue())) //Remove row
    				{
    					removedRow((DataSet)event.getNewValue());
    				}
    			}
    		}
    	};
    	updateDataListener = new PropertyChangeListener()
    	{
    		public void propertyChange(PropertyChangeEvent evt) 
    		{
    			Object source = evt.getSource();
    			if(source instanceof Data)
    			{
    				if("Content".equals(evt.getPropertyName()))
    					updateModel();
    				else if("ModifySubDataSet".equals(evt.getPropertyName()))
    					updateModel();
    			}
    		}
    	};
    }
    
    /**
     * Constructor of the controller.
     * @param columnNames an array with the names of the columns
     * @param dataNames an array with the names of the KDataFields in the rows as ordered in the columnNames array
     */
    public TableFacetControllerSAD(String[] columnNames, String[] dataNames)
    {
    	listenerList = new EventListenerList();
    	rows = new ArrayList<DataSet>();
        int max = 0;
        max = columnNames==null?max:Math.max(columnNames.length, max);
        max = dataNames==null?max:Math.max(dataNames.length, max);
        for (int i=0; i<max; i++)
        {
        	String name = (columnNames != null && i<columnNames.length)?columnNames[i]:null;
        	Object dName = (dataNames != null && i<dataNames.length)?dataNames[i]:null;
            columns.add(new ColumnInfo(name, dName, null, false, false));
        }
    	
        sdsListener = new PropertyChangeListener() 
    	{
    		public void propertyChange (PropertyChangeEvent event)
    		{
    			if ("ModifySubDataSet".equals(event.getPropertyName()))
    			{
    				if ("add".equals(event.getOldValue())) //Add row
    				{
    					addedRow((DataSet)event.getNewValue());
    				}
    				else if ("delete".equals(event.getOldValue())) //Remove row
    				{
    					removedRow((DataSet)event.getNewValue());
    				}
    			}
    		}
    	};
    	updateDataListener = new PropertyChangeListener()
    	{
    		public void propertyChange(PropertyChangeEvent evt) 
    		{
    			Object source = evt.getSource();
    			if(source instanceof Data)
    			{
    				if("Content".equals(evt.getPropertyName()))
    					updateModel();
    				else if("ModifySubDataSet".equals(evt.getPropertyName()))
    					updateModel();
    			}
    		}
    	};
    }
    
    /**
     * Whenever a DS_Itm is added to the SubDataSet on which the table is based 
     * its attached documents are listened to; whenever an attached document is added it is put in the maintained list of rows. 
     * @param item the added item.
     */
    protected synchronized void addedRow(DataSet item)
    {
    	// A new item contributes no rows yet; only its attachment subdataset is observed, so later
    	// attachments come back here as DS_Att.
    	if (DS_Itm.class.isInstance(item))
    	{
    		item.ds("ATD").ds("DOC").addPropertyChangeListener(sdsListener);
    		return;
    	}
    	else if (DS_Att.class.isInstance(item))
    	{
    		// The attachment is appended at the end whatever its item's position, so the order can
    		// differ from the one setData builds.
    		rows.add(item);
    		installListener(item);
    		updateModel();
    	}
    }
    
    /**
     * Whenever a DataItem is removed from the SubDataSet
     * then the attached documents associated with the DataItem are also removed from the list.
     * @param ds the removed dataitem
     */
    protected synchronized void removedRow(DataSet ds)
    {
    	boolean found = false;
    	// Removing an item drops every attachment it held. The loop runs from 1 to count because
    	// the numbered subdataset is 1-based, and |= keeps scanning after the first match.
    	if (DS_Itm.class.isInstance(ds))
    	{
    		ds.removePropertyChangeListener(sdsListener);
        	KNumberedSubDataSet sds = (KNumberedSubDataSet)ds.ds("ATD").ds("DOC");
    		//search in the list and remove the attached documents of the item
        	for (int i=1; i<=sds.countDocuments(); i++)
    			found |= removeAtt(sds.getDocument(i));
    	}
    	else
    		found = removeAtt(ds);
    	// Listeners are notified only if a row actually left the list.
    	if(found)
    		updateModel();
    }
    
    private void installListener(DataSet item)
    {
    	item.addPropertyChangeListener(updateDataListener);
		Enumeration<?> enume = item.elements();
		while(enume.hasMoreElements())
		{
			Data d = (Data)enume.nextElement();
			// Nested datasets are skipped; only the row and its direct simple fields are watched.
			if(!DataSet.class.isInstance(d))
				d.addPropertyChangeListener(updateDataListener);
		}
    }
    
    private void uninstallListener(DataSet item)
    {
    	item.removePropertyChangeListener(updateDataListener);
    	Enumeration<?> enume = item.elements();
		while(enume.hasMoreElements())
		{
			Data d = (Data)enume.nextElement();
			if(!DataSet.class.isInstance(d))
				d.removePropertyChangeListener(updateDataListener);
		}
    }
    
    /**
     * Matches by identity rather than equals, removes only the first occurrence and detaches that
     * row's listeners.
     */
    private boolean removeAtt(DataSet ds)
    {
    	for(int i=0; i<rows.size();i++)
			if(rows.get(i)==ds)
			{
				uninstallListener(ds);
				rows.remove(i);
				return true;
			}
		return false;
    }
    
    protected void updateModel()
    {
    	// Each listener is updated on a new minimum-priority thread, so updateModel returns before
    	// the tables refresh and the updates may run in any order.
    	ControllerListener controller[] = (ControllerListener[])listenerList.getListeners(ControllerListener.class);
        for (ControllerListener cl : controller)
        {
        	Runnable run = new RunnableController(cl);       
    	    Thread thr = new Thread(run);
    	    thr.setPriority(Thread.MIN_PRIORITY);
    	    thr.start();
        }

	}
    
    public class RunnableController implements Runnable
    {
    	ControllerListener controller;
    	public RunnableController(ControllerListener cl)
    	{
    		controller = cl;
    	}
    	public void run()
    	{
    		controller.updateModel(event);
    	}
    }

    /**
     * An index past the end yields null; a negative index goes to ArrayList.get, which throws.
     */
    public DataSet getAttDoc(int row)
    {
    	if(row>=rows.size())
    	    return null;
    	return rows.get(row);
    }
    
    /**
     * Detaches from the items, from every attachment subdataset and from every attachment row,
     * then drops all controller listeners and empties rows; currentData itself stays set.
     */
    public void uninstallListeners()
    {
    	if (currentData != null)
    	{
    		currentData.removePropertyChangeListener(sdsListener);
    		for (int i=1; i<=currentData.countDocuments(); i++)
    		{
    			DataSet itm = currentData.getDocument(i);
    			KNumberedSubDataSet atts = (KNumberedSubDataSet)itm.ds("ATD").ds("DOC");
    			atts.removePropertyChangeListener(sdsListener);
    			for (int j=1; j<=atts.countDocuments(); j++)
    				uninstallListener(atts.getDocument(j));
    		}
    	}
    	ControllerListener controller[] = (ControllerListener[])listenerList.getListeners(ControllerListener.class);
        for (ControllerListener cl : controller)
        	listenerList.remove(ControllerListener.class, cl);
    	rows.clear();
    }

    /**
     * This interface supports the listener pattern for the controller of a table. Listeners registered to this controller
     * are informed about data changes and need to update the representation of the table. 
     * @param controllerlistener a TableModel registered as a listener of the controller.
     */
    public void addControllerListener(ControllerListener controllerlistener)
    {
    	listenerList.add(ControllerListener.class, controllerlistener);
    }
    
    /**
     * This interface supports the listener pattern for the controller of a table. Listeners registered to this controller
     * are informed about data changes and need to update the representation of the table. 
     * @param controllerlistener a TableModel registered as a listener of the controller.
     */
    public void removeControllerListener(ControllerListener controllerlistener)
    {
    	listenerList.remove(ControllerListener.class, controllerlistener);
    }

	public String getColumnAt(int index) 
	{
		return columns.get(index).getColumnName(); 
	}

	public int getColumnSize()
	{
		return columns.size();
	}
	
	public int getDefaultColumnSize() 
	{
		return getColumnSize();
	}
	
	public int getRowSize() 
	{
		return rows.size();
	}
	
	/**
	 * The single-index lookup always yields null; values are read through getValue(column, row).
	 */
	public Object getValue(int index) 
	{
		return null;
	}
	
	public boolean isEditable(int column) 
	{
		return columns.get(column).isEditable();
	}
	
	public boolean isSortable(int column) 
	{
		return columns.get(column).isSortable();
	}
	
	public VisualFacet getVisualFacet(int column) 
	{
		return columns.get(column).getVisualFacet();
	}
	
	public void setParent(AbstractTableModel model) 
	{
		parent = model;
	}
	
	public boolean addRow(Object[] values) 
	{
		return false;
	}
	
	public boolean insertRow(Object[] values, int row) 
	{
		return false;
	}
	
	public boolean removeRow(int row) 
	{
		return false;
	}
	
	public AbstractTableModel getParent() 
	{
		return parent;
	}
	
	public Object getValue(int column, int row) 
	{
		if (row>=rows.size())
			return null;
		DataSet dataSet = rows.get(row);
		
		// Column 0 ignores its data name and shows the RNK field of the DS_Itm that owns the
		// attachment; e.g. column 3 of row 2 reads the field named by the fourth column's data
		// name on the third attachment.
		return (column==0?dataSet.getAncestor(DS_Itm.class).de("RNK").getContent():
							dataSet.de( (String)columns.get(column).getDataName() ).getContent());
	}
	
	public boolean supportData(Object data) 
	{
		// Accepts any SubDataSet or null, while setData casts what it receives to
		// KNumberedSubDataSet.
		return data instanceof SubDataSet || data==null;
	}
	
	public void setData(Object currentData) 
	{
		// Stops listening to the previous items before switching; rows are then cleared and
		// rebuilt from scratch.
		if (this.currentData != null)
			this.currentData.removePropertyChangeListener(sdsListener);
		this.currentData = (KNumberedSubDataSet)currentData;
		for(DataSet ds: rows)
			ds.removePropertyChangeListener(updateDataListener);
		rows.clear();
		if (this.currentData == null)
			return;
		this.currentData.addPropertyChangeListener(sdsListener);
    	for (int i=1; i<= this.currentData.countDocuments(); i++)
    	{
    		DataSet itm = this.currentData.getDocument(i);
    		KNumberedSubDataSet atts = (KNumberedSubDataSet)itm.ds("ATD").ds("DOC");
    		// Removing before adding keeps the listener from being registered twice on the same
    		// attachment subdataset.
    		atts.removePropertyChangeListener(sdsListener);
    		atts.addPropertyChangeListener(sdsListener);
    		for (int j=1; j<=atts.countDocuments(); j++)
    		{
    			DataSet att = atts.getDocument(j);
    			rows.add(att);
    			installListener(att);
    		}
    	}
    	// Listeners are notified once, after the whole list is rebuilt; a null argument returns
    	// earlier without notifying.
    	updateModel();
	}
	
	public boolean setValue(int column, int row, Object value) 
	{
		return false;
	}
}
