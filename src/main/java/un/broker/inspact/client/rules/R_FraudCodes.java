/*
 * A single shared rule checks whichever fraud code field fired the event and fills that field's
 * sibling NAM. An empty code clears NAM and raises no error. Otherwise the code is looked up in
 * UN_FRD_TAB as of the current date: the first result goes into NAM, and no result clears NAM and
 * sets an error on the code.
 */
package un.broker.inspact.client.rules;

import java.util.Date;
import java.util.Iterator;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.inspact.C_InspAct;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;

/**
 * A fraud code (FRD.FRn.COD) must be in the fraud codes table (UN_FRD_TAB);
 * its description is put in the sibling NAM. One instance serves the six codes.
 */
public class R_FraudCodes extends Rule implements C_InspAct {

	/**
	 * The rule keeps no per-field state, so this one instance can serve all six fraud code fields.
	 */
	private static final R_FraudCodes INSTANCE = new R_FraudCodes();

	private R_FraudCodes() {
	}

	public static R_FraudCodes sharedInstance() {
		return INSTANCE;
	}

	protected void apply(KernelEvent e) {
		DataField cod = e.getDataField();
		if (cod == null) return;
		// NAM is looked up next to the code field that fired, so FR3.COD fills FR3.NAM.
		DataField nam = cod.getParent().de("NAM");
		String code = cod.getString("").trim();
		if (code.equals("")) {
			if (nam != null) nam.tryToSetContent(null);
			return;
		}
		ArefHTCompatible verifier = VerifierDelegator.getVerifier(cod.getDocument());
		Date now = new Date();
		// Queries UN_FRD_TAB with the current date, the column names FRD_DSC and FRD_COD, and the
		// trimmed code.
		Iterator it = verifier.find("UN_FRD_TAB", now, "FRD_DSC", "FRD_COD", code);
		if (!it.hasNext()) {
			if (nam != null) nam.tryToSetContent(null);
			setError(cod, lng("Fraud code not found"));
			return;
		}
		// Only the first result is used, and the iterator is closed afterwards.
		if (nam != null) nam.tryToSetContent(it.next());
		verifier.closeIterator(it);
	}

	private static String lng(String s) {
		return IntlObj.createMessage("un.asybrk", s);
	}
}
