/*
 * Rule that, when the event's data is a D_SelManLists document, fires a new kernel event with code
 * 1028 on that document.
 */
package un.broker.selmanlists.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.selmanlists.C_SelManLists;
import un.broker.selmanlists.D_SelManLists;
import un.broker.selmanlists.client.VD_SelManLists;

public class R_Itm_New extends Rule implements C_SelManLists {
	private VD_SelManLists vd;

	public R_Itm_New(VD_SelManLists vd) {
		super();
		this.vd = vd;
	}

	@Override
	public void apply(KernelEvent e) {

		// Event data of any other type is ignored, and nothing is fired.
		if (e.getData() instanceof D_SelManLists) {
			D_SelManLists sml = (D_SelManLists) e.getData();
			sml.fire(new KernelEvent(1028));
		}

	}

}
