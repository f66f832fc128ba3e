package un.broker.asysad.client.rules;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.kernel.core.events.StartOperationEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Runs before operation 355 is sent. Checks whether a release order may be
 * issued: when configured, the declaration has to be paid, and the collection
 * indicator has to allow it. Otherwise the release order printing is started.
 * 
 */
public class R_ReleaseOrder extends Rule {
	public void apply(KernelEvent e) {
		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) (Object) e;
		int op = ev.getOperation().getID();

		/**
		 * Only operation 355 is handled.
		 */
		if (op != 355) {
			return;
		}
		D_asysad doc = (D_asysad) ev.getDocument();
		DataSet source = (DataSet) e.getSource();
		// Event 330 refreshes the selectivity flags. When it fails or returns nothing, the
		// document's flags stay as they were.
		TransactionEvent te = doc.applyMiddleEvent(330, source);

		// If the service call succeeded, copy the selectivity flags
		boolean flgSelectivityAfterAssessment = false;
		if (te.getException() == null && te.getResult() != null) {
			flgSelectivityAfterAssessment = te.getResult()
					.de("FLGSELAFTASS").getBoolean();
			doc.de("FLGSELAFTASS").tryToSetContent(
					flgSelectivityAfterAssessment);
			doc
					.de("FLGGSEL")
					.tryToSetContent(
							te.getResult().de("FLGGSEL").getBoolean());
		}

		// With no collection description, only the payment check and a confirmation apply.
		// Otherwise the collection indicator decides.
		if (doc.ds("PTY").ds("COL").de("DSC").getString(
				"").trim().equals("")) {

			// Only the exact value "true" enables the payment check. It blocks when there is no
			// receipt number and no account, and the amount to be paid is set, not negative and
			// not zero; "-5" or "0.00" pass.
			if (("true".equals(GlobalConfigUtilities.getProperty(doc, ".Rel")))) {
				/**
				 * Special check is needed. Declaration has to be paid.
				 */
				if ((doc.ds("IDE").ds("RCP").de("NBR")
						.getString("").trim().equals(""))
						&& !doc.ds("FIN").ds("AMT").de("TBP").getString("").trim().equals("")
						&& (!"-".equals(doc.ds("FIN").ds("AMT").de(
								"TBP").getString("").substring(0, 1)))
						&& Double.parseDouble(doc.ds("FIN").ds(
								"AMT").de("TBP").getString("")) != 0
						&& doc.ds("FIN").de("ACC").getString("")
								.trim().equals("")) {

					String message = lng("You are not allowed to perform this operation!")
							+ "\n" + lng("The declaration has to be paid.");
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
							message);
					e.consume();
					return;
				}
			}

			/**
			 * Ask the user to confirm.
			 */
			String message = lng("Do you really want to issue a release order?");
			int answer = KOptionPane.showConfirmDialog(DesktopMain
					.sharedInstance(), message, lng("Confirmation"),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
					null);

			// Cancel consumes the event, as the refusals do. OK returns with the event untouched.
			if (answer != JOptionPane.OK_OPTION) {
				e.consume();
			}
			return;
		}

		// Only indicator "1" or "0" lets the release order be printed.
		if (!"1".equals(doc.ds("PTY").ds("COL").de("IND")
				.getString("").trim())
				&& !"0".equals(doc.ds("PTY").ds("COL").de("IND")
						.getString("").trim())) {

			String message = lng("You are not allowed to perform this operation!");
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
			e.consume();
			return;
		}

		/**
		 * Now, the document can be sent for printing.
		 */
		doc.addRule(new AsynchronousRule() {
			protected void perform(KernelEvent kernelevent) {
				DataSet doc_keys = doc.ds("keys");
				String ope = "Print Release Order";
				doc.fire(new StartOperationEvent(doc, "un.broker.asysad.D_asysad", ope,
						doc_keys));
			}
		}, new KernelEvent(3294)
				.setReadOnly());
		// Firing 3294 here starts the print rule added just above.
		doc.fire(new KernelEvent(doc, 3294));

		/**
		 * The event has been consumed.
		 */
		e.consume();
	}

	/**
	 * Shortcut method to internationalize strings.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
