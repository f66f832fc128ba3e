/*
 * Runs when an operation is done. It tells the user the request is complete, then fires a
 * DoCloseEvent on the working document for the document carried by the event.
 */
package un.broker.printouts.DateToDate.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualPage;
import so.kernel.client.VisualForm;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.swing.KOptionPane;

import un.broker.printouts.DateToDate.C_DateToDate;
import un.broker.printouts.DateToDate.D_DateToDate;
import un.broker.printouts.DateToDate.client.VD_DateToDate;

/**
 * Description of the R_EndOfTransaction class
 */
public class R_EndOfTransaction extends Rule implements C_DateToDate {

	/** The declaration of the working VisualDocument */
	private VD_DateToDate vd;

	/** The working document */
	private D_DateToDate cashDateToDate;

	
	/**
	 * Constructor.
	 * @param vd
	 */
	public R_EndOfTransaction(VD_DateToDate vd) {
		super ();
		this.vd = vd;
		// Read once here, so vd must already hold a D_DateToDate when the rule is built; any other
		// document type fails this cast.
		this.cashDateToDate = (D_DateToDate) vd.getDocument ();
	}

	/**
	 * Method apply.
	 * @param e
	 */
	public void apply(KernelEvent e) { 
	// The cast holds because DC_DateToDate registers this rule only for OPERATION_DONE.
	OperationDoneEvent ev = (OperationDoneEvent)e;
	VisualForm vf = vd.getFormAtTabbedPane(0);
	KVisualPage vp = (KVisualPage)vf.getSelectedPage ();
		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),lng("Request is done."));
		// The close event names the event's document, and it is fired only after the user
		// dismisses the message.
		cashDateToDate.fire (new DoCloseEvent (ev.getDocument()));
		
	}


	private static String lng(String property){
     return IntlObj.createMessage ("un.asybrk", property);
	}
}
