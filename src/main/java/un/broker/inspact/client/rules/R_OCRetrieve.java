package un.broker.inspact.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;

/**
 * In the retrieve operations (the act opened by the system for a known
 * declaration) the declaration cannot be changed: its office and keys are
 * locked when the form is shown.
 */
public class R_OCRetrieve extends Rule implements C_InspAct {

	private D_InspAct doc;

	public R_OCRetrieve(D_InspAct doc) {
		this.doc = doc;
	}

	protected void apply(KernelEvent e) {
		// With no started operation, the name is empty and nothing is locked.
		String op = doc.getStartedOperation() == null ? "" : doc.getStartedOperation().getName();
		// Only operations whose name ends with "Retrieve" lock the declaration.
		if (!op.endsWith("Retrieve")) return;
		doc.ds("IDE").ds("CUO").de("COD").setEnabled(false);
		// The whole REG and DEC segments are disabled, not single fields.
		doc.ds("SAD").ds("REG").setEnabled(false);
		doc.ds("SAD").ds("DEC").setEnabled(false);
	}
}
