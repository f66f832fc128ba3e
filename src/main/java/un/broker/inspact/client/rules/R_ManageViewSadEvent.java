package un.broker.inspact.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;

/**
 * The "View declaration" event (2526) is enabled only when the declaration
 * is identified: its office, declarant and reference (year and number),
 * which R_ChkKeys fills only for a declaration that exists.
 */
public class R_ManageViewSadEvent extends Rule implements C_InspAct {

	private D_InspAct doc;

	public R_ManageViewSadEvent(D_InspAct doc) {
		this.doc = doc;
	}

	protected void apply(KernelEvent e) {
		// All four fields must be non-blank; if any one is blank, event 2526 is disabled.
		boolean known = !doc.ds("IDE").ds("CUO").de("COD").getString("").trim().equals("")
				&& !doc.ds("SAD").ds("DEC").de("COD").getString("").trim().equals("")
				&& !doc.ds("SAD").ds("DEC").ds("REF").de("YEA").getString("").trim().equals("")
				&& !doc.ds("SAD").ds("DEC").ds("REF").de("NBR").getString("").trim().equals("");
		doc.setEnabledOperationEvent(2526, known);
	}
}
