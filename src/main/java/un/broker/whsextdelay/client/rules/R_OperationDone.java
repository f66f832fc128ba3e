/*
 * Rule run on OPERATION_DONE: it shows an end-of-transaction dialog with the localized message
 * "Extension of delay done" and an empty opaque label, then reads the chosen option; option 1
 * fires DoCloseEvent on the document, and any other option leaves it open.
 */
package un.broker.whsextdelay.client.rules;

import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;

import un.broker.whsextdelay.C_WhsExtDelay;
import un.broker.whsextdelay.D_WhsExtDelay;

public class R_OperationDone extends Rule  implements C_WhsExtDelay
{
    private D_WhsExtDelay doc;

    DataSet result;

    public R_OperationDone(D_WhsExtDelay doc)
    {
        this.doc = doc;
    }
    
    protected void apply(KernelEvent e)
    {
        boolean closeWindow = true;
        int option;
        JLabel labelInfo;

        labelInfo = new JLabel();
		labelInfo.setOpaque(true);

		KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(
			DesktopMain.sharedInstance(),
			lng("Extension of delay done"),
			39,
			labelInfo);
		
		dlg.show();
		
		// The option is read as soon as show returns and compared to 1 below.
		option = dlg.getOption();

		if (option ==
			1)
		{
			doc.fire(new DoCloseEvent(doc));
		}
    }
    
    public static String lng(String property)
    {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
