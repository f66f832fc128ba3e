/*
 * Shows the "Previous document" form only when at least one SAD item has a suspense previous
 * procedure for the warehouse-by-stock action. It then disables nine TEM fields each time the rule
 * runs.
 */
package un.broker.asysad.client.rules;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.asyref.UNACTTAB.C_UNACTTAB;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_Int;
import un.broker.asysad.suspense.SADSuspenseUtil;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;

public class R_ManageIntForm extends Rule {

	private transient D_asysad doc;
	private transient VD_asysad vd;

	public R_ManageIntForm(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}

	public void apply(KernelEvent e) {
		// - Check if is SAD flagged with suspense
		ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
		// The suspense check uses the registration date, or the working date when the document is
		// not yet registered.
		Date wde = (Date) doc.ds("IDE").ds("REG").de("DAT").getContent();
		if (wde == null) {
			wde = (Date) doc.ds("PTY").de("WDE").getContent();
		}
		List<DataSet> sadItemsWithSuspensePreviousProcedure = SADSuspenseUtil.getSADItemsWithSuspensePreviousProcedure(doc, verifier, wde, Arrays.asList(C_UNACTTAB.ACTIONS.WAREHOUSE_BY_STOCK));
		boolean visible = sadItemsWithSuspensePreviousProcedure != null && !sadItemsWithSuspensePreviousProcedure.isEmpty();
		VF_Int vf_Int = (VF_Int) vd.getForm(lng("Previous document"));
		// The form is looked up by its translated title; when absent, only the field disabling
		// runs.
		if (vf_Int != null) {
			vd.setFormVisible(lng("Previous document"), visible);
		}

		disablefields();
	}

	/**
	 * Locks the TEM fields each time the rule runs, whether or not the form is shown.
	 */
	private void disablefields() {
		doc.ds("TEM").de("NB1").setEnabled(false);
		doc.ds("TEM").de("NB2").setEnabled(false);
		doc.ds("TEM").de("NETI").setEnabled(false);
		doc.ds("TEM").de("NETR").setEnabled(false);
		doc.ds("TEM").de("NBRR").setEnabled(false);
		doc.ds("TEM").de("NBRI").setEnabled(false);
		doc.ds("TEM").de("QTYR").setEnabled(false);
		doc.ds("TEM").de("QTYI").setEnabled(false);
		doc.ds("TEM").de("CTY").setEnabled(false);

	}

	public static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
