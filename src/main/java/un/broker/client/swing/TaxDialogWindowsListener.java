package un.broker.client.swing;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import so.swing.KDialog;

/**
 * Listener To dispose the panel when the focus change from this window
 */
public class TaxDialogWindowsListener implements WindowFocusListener
{
	/**
	 * The dialog to dispose when the focus is lost.
	 */
	private KDialog dialog;
	
	public TaxDialogWindowsListener(KDialog dialog)
	{
		this.dialog = dialog;
	}

	public void windowGainedFocus(WindowEvent e) 
	{
		
	}

	/**
	 * Losing focus to any other window disposes the dialog; gaining focus does nothing.
	 */
	public void windowLostFocus(WindowEvent e) 
	{
		dialog.dispose();
	}
	
}
