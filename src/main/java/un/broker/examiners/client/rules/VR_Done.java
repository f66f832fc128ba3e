package un.broker.examiners.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;

import un.broker.examiners.C_Examiners;
import un.broker.examiners.D_Examiners;

/**
 * This class implements the rule that fires when the done event is fired.		<BR>
 */
 
public class VR_Done extends Rule implements C_Examiners {
	/**
	 * Examiners document
	 */
	D_Examiners doc;
	
	/**
	 * VR_Done constructor
	 */
	public VR_Done(D_Examiners doc) {
		super();
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		// Only OperationDoneEvent may reach this rule; any other event type fails on this cast.
		OperationDoneEvent event = (OperationDoneEvent) e;
		int evid = event.getFinalAction().getID();

		if (evid == 258) {
		} // end if
	} // end apply
} // end class
