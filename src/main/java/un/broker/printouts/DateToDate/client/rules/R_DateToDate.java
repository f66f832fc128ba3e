/*
 * An asynchronous rule that waits for the document's verify event and then asks for the report
 * destination in a dialog. It applies the middle event given in its constructor only when the user
 * confirms.
 */
package un.broker.printouts.DateToDate.client.rules;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.events.PrepareDocumentToSendEvent;

import un.broker.printouts.DateToDate.C_DateToDate;
import un.broker.printouts.DateToDate.D_DateToDate;

public class R_DateToDate extends AsynchronousRule implements C_DateToDate{
	private int middleEvent;
	private D_DateToDate rpt;

	public R_DateToDate(int middleEvent, D_DateToDate rpt) {
		super();
		this.rpt=rpt;
		supportMultiThread(true);
		
		// The rule does not perform until the document has raised DOCUMENT_VERIFY.
		addWaitEvent(rpt, KernelEventConstants.DOCUMENT_VERIFY);
		this.middleEvent = middleEvent;
	}
	/**
	 * A PrepareDocumentToSendEvent passes only for that operation, and any other non-null event
	 * always passes.
	 */
	protected void perform(KernelEvent kernelevent) {
		// 257 is the operation id that triggers the report on document send
		if(
			(kernelevent instanceof PrepareDocumentToSendEvent) && 
			(((PrepareDocumentToSendEvent) kernelevent).getOperation().getID() == 257)
			||
			(kernelevent instanceof KernelEvent) && !(kernelevent instanceof PrepareDocumentToSendEvent)){

            JRadioButton chkMailReport = new JRadioButton(lng("Mail the report in pdf format"), null, true);
			ButtonGroup group = new ButtonGroup();
			// The group holds this single button, so the mail option is always the one selected.
			group.add(chkMailReport);

			KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), lng("Report destination"), 9);
			dlg.setTitle(lng("Report"));
			dlg.addSelectionComponent(chkMailReport);
			dlg.show();

			// Only option 1 from the dialog triggers the report; any other choice ends the rule
			// without applying the event.
			if(dlg.getOption() == 1){
				rpt.applyMiddleEvent(middleEvent,rpt);
			}
		}
	}

	public static String lng(String property) {
		return IntlObj.createMessage ("un.asybrk", property);
	}
}
