/*
 * Opens a given Swing popup menu at the mouse position whenever a press, release or click is the
 * platform's popup trigger on an enabled component. All three events are checked because platforms
 * differ in which one carries the trigger. The menu is shown later on the event dispatch thread,
 * mirrored to the default locale's orientation.
 */
package un.broker.clientUtils;

import java.awt.ComponentOrientation;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class PopupMenu implements MouseListener
{
	private JPopupMenu menu;
	
	public PopupMenu(JPopupMenu menu)
	{
		this.menu = menu;
	}
		
	protected void showMenu(final MouseEvent event)
	{
		// Check for popup trigger event (windows / linux)
		if (event.isPopupTrigger() && event.getComponent().isEnabled()) 
	    {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					menu.applyComponentOrientation(ComponentOrientation.getOrientation(JComponent.getDefaultLocale()));
			        menu.show(event.getComponent(), event.getX(), event.getY());
				}
			});
	    }
	}
		
	public void mouseClicked(MouseEvent e) 
	{
		this.showMenu(e);
	}

	public void mousePressed(MouseEvent e) 
	{
		this.showMenu(e);
	}
	
	public void mouseReleased(MouseEvent e) 
	{
		this.showMenu(e);
	}

	public void mouseEntered(MouseEvent e) 
	{
	}
	
	public void mouseExited(MouseEvent e) 
	{
	}
}
