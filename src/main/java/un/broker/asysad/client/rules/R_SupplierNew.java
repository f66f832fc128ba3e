/*
 * Passes the request on by firing event 17578 on the declaration carried as event data; events
 * with other data are ignored.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

public class R_SupplierNew extends Rule  implements C_asysad{

	private VD_asysad vd;
	public R_SupplierNew(VD_asysad vd) {
		this.vd = vd;
	}

	public void apply(KernelEvent e) {
		if (e.getData() instanceof D_asysad) {
			D_asysad sad = (D_asysad) e.getData();
			sad.fire(new KernelEvent(17578));
		}
	}

}
