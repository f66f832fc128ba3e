package un.broker.detailexitnote.client.rule;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.D_DetailExitNote;

/**
 * The document's source input changed (event 1029): when a complete
 * registration reference (year, serial, number) of a declaration has been
 * typed, its lines are offered as for the "select declarations" event (2031).
 */
public class R_DoChange extends Rule implements C_DetailExitNote {

	private D_DetailExitNote doc;

	public R_DoChange(D_DetailExitNote doc) {
		this.doc = doc;
	}

	protected void apply(KernelEvent e) {
		// Only a new document takes declaration lines; in any other operation, typing a reference
		// offers nothing.
		if (!"New".equals(doc.getOperationClassName())) return;
		String yea = doc.ds("REG").de("YEA").getString("").trim();
		String ser = doc.ds("REG").de("SER").getString("").trim();
		String nbr = doc.ds("REG").de("NBR").getString("").trim();
		// All three parts must be non-blank, so a partly typed reference never fires 2031.
		if (yea.equals("") || ser.equals("") || nbr.equals("")) return;
		doc.fire(new KernelEvent(doc, 2031));
	}
}
