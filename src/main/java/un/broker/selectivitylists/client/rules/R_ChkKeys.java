package un.broker.selectivitylists.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;

/**
 * Runs for New only. It flags COD when event 1048 finds a document already stored under that code.
 */
public class R_ChkKeys extends Rule implements C_selectivitylists {
	private transient D_selectivitylists doc;

	/**
	 * <p>
	 * Constructor <code>R_ChkKeys</code> keeps a reference 
	 *         to the global document.
	 * </p>
	 * @param doc reference to the global document.
	 */
	public R_ChkKeys(D_selectivitylists doc) {
		this.doc = doc;
	}

	/**
	 * <p>
	 * Method <code>apply</code> checks if the document already exists.<br>
	 *         It checks if the current selectivity-list code is unique or not and sets an error on the
	 *         code field when it is not.
	 * </p>
	 * @param e causal kernel event.
	 */
	public void apply(KernelEvent e) {

		if (!doc.getOperationClassName().equals("New")) {
			return; // check perform for the New operation only.
		}
		if (doc.de("COD").getString("").equals("")) {
			return; // A mandatory rule will check if this field is empty.
		}

		// Preparation of the filter
		DataSet source = new DataSet();
		source.add("COD");
		// Only COD is sent as the filter, so uniqueness is by code alone.
		source.de("COD").tryToSetContent(doc.de("COD").getContentString());
		// Call middle tier to perform the document keys uniqueness check
		TransactionEvent te = doc.applyMiddleEvent(1048, source);
		DataSet dest = te.getResult();
		// A null result or a null item means no existing document was reported, and the code
		// passes.
		if (dest == null) {
			return;
		}
		DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
		if (item == null) {
			return;
		}
		// Read the result
		DataSet keys = item.getDataSet();
		// check and display the user error
		if (keys != null) {
			// The error is tagged DATA_VERIFY, tying it to the verify step.
			setError(doc.de("COD"), lng("Document keys are not unique"), KernelEventConstants.DATA_VERIFY);
			return;
		}
	} // apply

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
