/*
 * Once the document verify event it waits for has arrived, this asynchronous rule takes a Long
 * from the collected events as the instance id and sends it to the middle tier under the delete
 * command number given at construction. A failed call or an empty result is only printed to the
 * console.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.AsynchronousRule;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;

public class RuleDeleteFile extends AsynchronousRule {
	
    private transient int commandFileDelete = 0;
	
	public RuleDeleteFile(Document doc, int commandFileDelete) {
		this.commandFileDelete = commandFileDelete;
	    supportMultiThread(true);
	    addWaitEvent(doc, KernelEventConstants.DOCUMENT_VERIFY);
	}

	@Override
	protected void perform(KernelEvent e) {        
		KernelEvent[] kes = e.getAllEvents();
		Long instanceId = null;
		// The loop runs from the last event to the first, so the Long in the earliest event is the
		// one kept; with none, a null id is sent.
		for (int i = kes.length -1; i >= 0 ; i--) {
			if (kes[i].getSource() instanceof Long)
				instanceId = (Long) kes[i].getSource();
		}
		
		DataSet source = new DataSet();
		source.add("instanceId", instanceId);
		TransactionEvent te = e.getData().getDocument().applyMiddleEvent(commandFileDelete, source);
		if (te.getException()!=null || te.getResult() == null)
			System.out.println("Error in RuleDeleteFile instanceId = " + instanceId);
	}
}
