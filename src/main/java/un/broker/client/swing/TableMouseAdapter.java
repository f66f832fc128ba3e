/*
 * Shows a popup menu on a JTable with Delete and/or Update entries; choosing one fires a
 * KernelEvent on the Document that carries the selected row index and the matching event id.
 * Press, release and click all go through showMenu because the platform decides which of them is
 * the popup trigger. The row is read when the menu opens, so a later change of selection does not
 * alter what the entries send.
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
import javax.swing.JTable;

import so.i18n.IntlObj;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.swing.IconResourcer;

/**
 * Change and remove items from / to a table.
 */
public class TableMouseAdapter extends MouseAdapter
{
	private transient JTable table;
	private Document doc;
	/**
	 * A null id leaves its menu entry out; when both ids are null, the menu is still shown but has
	 * no entries.
	 */
	private Integer deleteEventId;
	private Integer loadEventId;
    
	/**
	 * Creates a new TableMouseAdapter object.
	 *
	 * @param table 
	 * @param doc
	 * @param deleteEventId
	 * @param loadEventId
	 */
	public TableMouseAdapter(final JTable table, final Document doc,
		final Integer deleteEventId , final Integer loadEventId)
	{
	    this.doc=doc;
		this.table = table;
		this.deleteEventId = deleteEventId;
		this.loadEventId = loadEventId;
	}
    
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent event)
	{
		showMenu(event);
	}
    
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(final MouseEvent event)
	{
		showMenu(event);
	}
    
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(final MouseEvent event)
	{
		showMenu(event);
	}

	private void showMenu(MouseEvent event)
	{
		if (event.isPopupTrigger() && event.getComponent().isEnabled())
		{
			Component table = event.getComponent();

			// Events from any other component this adapter is attached to are ignored.
			if (this.table == table)
			{
				// getSelectedRow() returns -1 when no row is selected; the entries then do
				// nothing.
				showPopupMenu(deleteEventId, loadEventId, event, this.table.getSelectedRow());
			}

			return;
		}
	}

	private void showPopupMenu(final Integer deleteEventId, final Integer loadEventId,
		MouseEvent event, final int selectedRow)
	{
		JPopupMenu menu = new JPopupMenu();

		if (deleteEventId != null)
		{
			JMenuItem item = new JMenuItem(lng("Delete"),
					IconResourcer.getIcon("img/Delete_Operation.gif"));
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (selectedRow != -1)
					{
						// The row index is boxed as the event's payload, and the event id tells
						// which action to take.
						doc.fire(new KernelEvent(Integer.valueOf(selectedRow), deleteEventId.intValue()));
					}
				}
			});
			menu.add(item);
		}

		if (loadEventId != null)
		{
			JMenuItem item = new JMenuItem(lng("Update"),
					IconResourcer.getIcon("img/Update_Operation.gif"));
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (selectedRow != -1)
					{
						doc.fire(new KernelEvent(Integer.valueOf(selectedRow), loadEventId.intValue()));
					}
				}
			});
			menu.add(item);
		}

		// The orientation follows the default locale, so right-to-left locales mirror the menu.
		menu.applyComponentOrientation(ComponentOrientation.getOrientation(JComponent.getDefaultLocale()));
		menu.show(event.getComponent(), event.getX(), event.getY());
	}

	private static String lng(final String p_Propertie)
	{
		return IntlObj.createMessage("un.asyman", p_Propertie);
	}
}
