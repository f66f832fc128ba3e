/*
 * Refuses an event when the declared item count exceeds the configured maximum, showing a message
 * and consuming the event.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

public class R_Nber_Items extends Rule 
{
	public void apply(KernelEvent e) 
	{
		D_asysad sad = (D_asysad) e.getSource();
			
		// An unset count reads as 999, which passes only if the configured maximum is 999 or more.
		int itmCount = sad.ds("PTY").ds("NBR").de("ITM").getInt(999);
		// parseInt throws NumberFormatException if the .AW.DecStd.NbrItm setting is not a plain
		// integer.
		int itmConfCount = Integer.parseInt(DesktopMain.getString(".AW.DecStd.NbrItm"));
		if (itmCount > itmConfCount)
		{
		    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("You have exceeded the maximum amount of items configured"));
		    e.consume();
		}
	}

	private static String lng(String property)
	{
		return IntlObj.createMessage("un.asybrk", property);
	}

}
