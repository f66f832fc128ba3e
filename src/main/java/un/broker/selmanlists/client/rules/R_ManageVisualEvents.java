/*
 * Rule run on form focus changes: when a GUIFormGainFocusEvent arrives, it disables operation
 * event 1027 on the source document if the focused form is a VF_General, and enables it for any
 * other form.
 */
package un.broker.selmanlists.client.rules;

import so.kernel.client.VisualForm;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;

import un.broker.selmanlists.C_SelManLists;
import un.broker.selmanlists.D_SelManLists;
import un.broker.selmanlists.client.VF_General;

public class R_ManageVisualEvents extends Rule implements C_SelManLists {

	/**
	 * Builds a new rule on every call.
	 */
	public static final R_ManageVisualEvents sharedInstance() {
		return new R_ManageVisualEvents();
	}

	@Override
	public void apply(KernelEvent e) {

		if (e instanceof GUIFormGainFocusEvent) {

			GUIFormGainFocusEvent ev = (GUIFormGainFocusEvent) e;
			// Assumes the event source is a Document; any other source throws ClassCastException
			// here.
			Document doc = (Document) ev.getSource();
			D_SelManLists sml = (D_SelManLists) e.getData();
			VisualForm vf = ev.getForm();
			if (vf instanceof VF_General) {
				doc.setEnabledOperationEvent(1027, false);
			} else {
				doc.setEnabledOperationEvent(1027, true);
			}

		}

	}

}
