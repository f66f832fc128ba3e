/*
 * Closes the document once an operation has finished. The rule shows a localized "Request is
 * done." message over the desktop main window. It then fires a DoCloseEvent, built for the event's
 * own document, through the list document it took from the visual document when it was
 * constructed.
 */
package un.broker.printouts.whs.List.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualPage;
import so.kernel.client.VisualForm;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.swing.KOptionPane;

import un.broker.printouts.whs.List.C_List;
import un.broker.printouts.whs.List.D_List;
import un.broker.printouts.whs.List.client.VD_List;

public class R_EndOfTransaction extends Rule implements C_List {

	private D_List cashList;

	private VD_List vd;

	public R_EndOfTransaction(VD_List vd) {
		this.vd = vd;
		// The document is read once, here, so closing is always fired on the document the visual
		// document held at construction time.
		cashList = (D_List) vd.getDocument();
	}

	public void apply(KernelEvent e) {
		
		// Any event that is not an OperationDoneEvent makes this cast throw ClassCastException, so
		// the rule works only when it is registered for operation-done events.
		OperationDoneEvent ev = (OperationDoneEvent) e;

        VisualForm vf = vd.getFormAtTabbedPane(0);
        KVisualPage vp = (KVisualPage) vf.getSelectedPage();

        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Request is done."));

        cashList.fire(new DoCloseEvent(ev.getDocument()));
	}
    
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
