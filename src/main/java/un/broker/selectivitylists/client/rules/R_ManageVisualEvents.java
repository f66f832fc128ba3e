/*
 * Turns operation 1044 off while the main selectivity-list form has focus and back on when any
 * other form gains focus, by handling GUIFormGainFocusEvent and ignoring every other event.
 */
package un.broker.selectivitylists.client.rules;

import so.kernel.client.VisualForm;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.client.VF_selectivitylists;

public class R_ManageVisualEvents extends Rule implements C_selectivitylists
{
	public R_ManageVisualEvents()
	{
	}

	/**
	 * Each call returns a new instance; no object is shared between callers.
	 */
	public static final R_ManageVisualEvents sharedInstance()
	{
		return new R_ManageVisualEvents();
	}

	public void apply(KernelEvent e)
	{
		if (e instanceof GUIFormGainFocusEvent)
		{
			GUIFormGainFocusEvent ev = (GUIFormGainFocusEvent) e;
			// The event source is taken as the document whose operations are switched.
			Document doc = (Document) ev.getSource();
			VisualForm vf = ev.getForm();
			// operation 1044 is disabled on the main form only
			if (vf instanceof VF_selectivitylists)
			{
				doc.setEnabledOperationEvent(1044, false);
			}
			else
			{
				doc.setEnabledOperationEvent(1044, true);
			}
		}
	}
}
