/*
 * Keeps a selectivity-list document and, on an operation-done event, compares the final action's
 * ID with 260.
 */
package un.broker.selectivitylists.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;

public class VR_Done extends Rule implements C_selectivitylists
{
	D_selectivitylists doc;

	public VR_Done(D_selectivitylists doc)
	{
		this.doc = doc;
	}

	public void apply(KernelEvent e)
	{
		// The cast assumes the rule receives only OperationDoneEvent; any other event type would
		// throw ClassCastException.
		OperationDoneEvent event = (OperationDoneEvent) e;
		if (event.getFinalAction().getID() == 260)
		{

		}
	}
}
