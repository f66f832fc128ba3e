package un.broker.valctlformula.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;

import un.broker.valctlformula.C_valctlformula;
import un.broker.valctlformula.D_valctlformula;

/**
 * Rule run when an operation is done; for operation 258 it looks up the
 * "RES" data set of the server result.
 */

public class VR_Done extends Rule implements C_valctlformula {

	D_valctlformula doc;

	public VR_Done(D_valctlformula doc) {
		this.doc = doc;
	}

	@Override
	public void apply(KernelEvent e) {
		OperationDoneEvent event = (OperationDoneEvent) e;
		// Only final action 258 goes on; every other operation returns at once.
		if (event.getFinalAction().getID() != 258) {
			return;
		}

		// getServerEvent() is not null-checked, so operation 258 must always come with a server
		// event.
		DataSet set = event.getServerEvent().getDataSet();
		set.ds("RES");

	}

}
