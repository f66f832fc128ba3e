/*
 * Kernel event that carries a DataSet of print request data; R_PrintFromSAD reads it for event ID
 * 2027.
 */
package un.broker.printmanager.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;

public class R_PrinterManagerEvent extends KernelEvent {
	private DataSet data;
	
	public R_PrinterManagerEvent(Object source, int id, DataSet data) {
		super(source, id);
		this.data = data;
	}
	
	public DataSet getData() {
		return data;
	}
}
