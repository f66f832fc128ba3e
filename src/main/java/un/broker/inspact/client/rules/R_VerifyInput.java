package un.broker.inspact.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;

/**
 * The result of the inspection must be given: at least one fraud code, or
 * the goods declared conform (CFM); a penalty amount needs its reference.
 */
public class R_VerifyInput extends Rule implements C_InspAct {

	private D_InspAct doc;

	public R_VerifyInput(D_InspAct doc) {
		this.doc = doc;
	}

	protected void apply(KernelEvent e) {
		boolean fraud = false;
		// A fraud code is given if any of FR1 to FR6 is non-blank.
		for (int i = 1; i <= 6; i++) {
			if (!doc.ds("FRD").ds("FR" + i).de("COD").getString("").trim().equals("")) fraud = true;
		}
		boolean conform = doc.de("CFM").getBoolean(false);
		if (!fraud && !conform) {
			// The error is set on the first fraud code field. Both checks always run, so both
			// errors can be set at once.
			setError(doc.ds("FRD").ds("FR1").de("COD"), lng("Give a fraud code or declare the goods conform"));
			e.consume();
		}
		// A zero or negative penalty needs no reference.
		if (doc.ds("PEN").de("AMT").getDouble(0) > 0 && doc.ds("PEN").de("REF").getString("").trim().equals("")) {
			setError(doc.ds("PEN").de("REF"), lng("The penalty needs its reference"));
			e.consume();
		}
	}

	private static String lng(String s) {
		return IntlObj.createMessage("un.asybrk", s);
	}
}
