/*
 * Offers a single View entry in a popup menu on one KTable; choosing it fires a KernelEvent on the
 * Document with the row that was selected when the menu opened and the event id given at
 * construction. Press, release and click are all checked for the platform's popup trigger, as in
 * the other table listeners.
 */
package un.broker.client.swing;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import so.i18n.IntlObj;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.swing.IconResourcer;

/**
 * Shows a "View" popup menu for the selected table row.
 */
public class TableMouseListener extends MouseAdapter
{
    private un.adtcommons.client.swing.KTable table;
    private Document doc;
    /**
     * Unboxed when the View entry runs with a row selected, so a null id throws
     * NullPointerException at that point.
     */
    private Integer loadEventID;

    /**
     * Creates a new TableMouseListener object.
     *
     * @param table
     */
    public TableMouseListener(un.adtcommons.client.swing.KTable table, Document doc, Integer EventDoubleClick)
    {
    	this.table  = table;
    	this.doc    = doc;
    	loadEventID = EventDoubleClick;
    }

    /* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
    public void mouseClicked(MouseEvent e)
    {
    	showMenu(e);
    }

    /* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
    public void mouseReleased(MouseEvent e)
    {
    	showMenu(e);
    }

    /* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
    public void mousePressed(MouseEvent e)
    {
    	showMenu(e);
    }

    private void showMenu(MouseEvent event)
    {
    	if (event.isPopupTrigger() && event.getComponent().isEnabled())
    	{
    		Component table = event.getComponent();

    		if (this.table == table)
    		{
    			// This is only reached when the event came from the enabled table itself; the
    			// table's parent container is enabled here too.
    			this.table.getParent().setEnabled(true);
    			this.table.setEnabled(true);
    			showPopupMenu(event, this.table.getSelectedRow(), loadEventID);
    		}
    	}
    }

    private void showPopupMenu(MouseEvent event, final int selectedRow, final Integer eventID)
    {
    	JPopupMenu menu = new JPopupMenu();

    	JMenuItem item = new JMenuItem(lng("View"), IconResourcer.getIcon(""));
    	item.addActionListener(new ActionListener()
    	{
    		public void actionPerformed(ActionEvent e)
    		{
	    		// A selection of -1 means no row was selected, and the entry then fires nothing.
	    		if (selectedRow != -1)
	    		{
	    			doc.fire(new KernelEvent(Integer.valueOf(selectedRow), eventID.intValue()));
	    		}
	    	}
		});
    	menu.add(item);

    	menu.applyComponentOrientation(ComponentOrientation.getOrientation(JComponent.getDefaultLocale()));
    	menu.show(event.getComponent(), event.getX(), event.getY());
    }

    private static String lng(final String p_Propertie)
    {
    	// Messages come from the un.asyrbk bundle, which is not the one TableMouseAdapter uses.
    	return IntlObj.createMessage("un.asyrbk", p_Propertie);
    }
}
