/*
 * Reacts to the completion of the extraction: it tells the user the file is ready, then asks the
 * document to close. DC_Eurotrace registers it for OPERATION_DONE, passing the visual document,
 * from which the data document is taken once at construction.
 */
package un.broker.eurotrace.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualPage;
import so.kernel.client.VisualForm;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.swing.KOptionPane;

import un.broker.eurotrace.client.VD_Eurotrace;
import un.eurotrace.extractions.C_EuroTrace;
import un.eurotrace.extractions.D_Eurotrace;

/**
 * This class handles the end of the extraction operation.
 * It provides the user feedback with a completion message and closes the document.
 * 
 **/
public class R_EndOfTransaction extends Rule implements C_EuroTrace
{
	private D_Eurotrace eurotrace;
	private VD_Eurotrace vd;
	
	public R_EndOfTransaction(VD_Eurotrace vd)
	{
		this.vd = vd;
		// Read here, so vd must already have its document attached when DC_Eurotrace builds this
		// rule.
		this.eurotrace = (D_Eurotrace)vd.getDocument();
	}
	
	public void apply(KernelEvent e)
	{
		final OperationDoneEvent ev = (OperationDoneEvent)e;
		VisualForm vf = vd.getSelectedForm();
		KVisualPage vp = (KVisualPage)vf.getSelectedPage();
		// The message comes before the close event, so it is shown while the document is still
		// open.
		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),lng("Extraction is done, use finder to download file"));
		eurotrace.fire(new DoCloseEvent(ev.getDocument()));
	}
	
	//========================================================================================
	// UTILITY
	//========================================================================================
	private static String lng(String property)
	{
		return (IntlObj.createMessage("un.asybrk", property));
	}
}
