/*
 * Reacts to each form-focus event by adjusting two document operations based on the item count,
 * the focused form and the document status; any other event is ignored.
 */
package un.broker.asysad.client.rules;

import so.kernel.client.KVisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;

import un.broker.asysad.client.VF_LoadingList;

/**
 * This rule will manage the Print icon appearance in VF_LoadingList
 */
public class R_ManageViewLoadListPrintIcon extends Rule
{
	private KVisualDocument vd;
	
	
	/**
	 * Constructor
	 * @param vdoc
	 */
	public R_ManageViewLoadListPrintIcon(KVisualDocument vdoc)
	{
		super();
		this.vd = vdoc;
	}
	
	
	/*****************/
	/* Rule's method */
	/*****************/

	@Override
	protected void apply(KernelEvent evt)
	{
		if(!(evt instanceof GUIFormGainFocusEvent))
			return;

		GUIFormGainFocusEvent ev = (GUIFormGainFocusEvent)evt;
		Document doc = (Document)ev.getSource();
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		// With exactly one item, operation 2147 is disabled and hidden; with any other count it
		// keeps its current state.
		if (items.countDocuments() == 1)
		{
		    doc.setEnabledOperationEvent(2147, false);
		    doc.setVisibleOperationEvent(2147, false);
		}
		VisualForm vf = ev.getForm();
		boolean visible = vf instanceof VF_LoadingList;
		// Without a transaction, operation 2146 keeps its current state, even when the focused
		// form is a VF_LoadingList.
		if (doc.getTransaction() == null)
		{
		    return;
		}
		
		String status = doc.getDocumentStatus();
		// Operation 2146 stays on only on a VF_LoadingList whose status is neither null nor
		// "Stored"; for example, status "Stored" turns it off.
		visible &= !(status == null || "Stored".equals(status));
		doc.setEnabledOperationEvent(2146, visible);
		doc.setVisibleOperationEvent(2146, visible);
	}
}
