package un.broker.examiners.client.rules;

import so.kernel.client.VisualForm;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;

import un.broker.examiners.C_Examiners;
import un.broker.examiners.client.VF_Examiners;

/**
 * This class implements the Rule to manage events.
 */
 
public class R_ManageVisualEvents extends Rule implements C_Examiners {
	/**
	 * Default constructor
	 */
	public R_ManageVisualEvents() {
		super();
	}

	/**
	 * Method to get an instance of the Rule.
	 *
	 * @return a new instance of this rule.
	 */
	public static final R_ManageVisualEvents sharedInstance() {
	    // Returns a new rule on every call; no instance is kept.
	    return new R_ManageVisualEvents();
	} // end sharedInstance

	public void apply(KernelEvent e) {
		// Manage only Gain Focus events.
		if (!(e instanceof GUIFormGainFocusEvent)) {
			return;
		}

		GUIFormGainFocusEvent ev = (GUIFormGainFocusEvent) e;
		// The event source is assumed to be a Document.
		Document doc = (Document) ev.getSource();
		VisualForm vf = ev.getForm();
		// Event 1044 is disabled while a VF_Examiners form has focus and enabled again for any
		// other form.
		if (vf instanceof VF_Examiners) {
			doc.setEnabledOperationEvent(1044, false);
		} else {
			doc.setEnabledOperationEvent(1044, true);
		} // end if
	} // end apply
} // end class
