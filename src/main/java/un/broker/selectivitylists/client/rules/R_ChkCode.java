package un.broker.selectivitylists.client.rules;

import java.text.MessageFormat;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;

/**
 * Runs for New only. It rejects a COD containing a space or an apostrophe.
 */
public class R_ChkCode extends Rule implements C_selectivitylists {
	private transient D_selectivitylists doc;

	/**
	 * <p>
	 * Constructor <code>R_ChkCode</code> keeps a reference 
	 *         to the global document.
	 * </p>
	 * 
	 * @param doc
	 *            reference to the global document.
	 */
	public R_ChkCode(D_selectivitylists doc) {
		this.doc = doc;
	}

	/**
	 * <p>
	 * Method <code>apply</code> is forbidden character test on the field @see DataField#getContent()
	 * </p>
	 * 
	 * @param e
	 *            causal kernel event.
	 */
	public void apply(KernelEvent e) {
		// The array order decides which character is reported when both occur. A space wins, so "A
		// 'B" reports " ".
		String[] prohibited = { " ", "'" };
		int error = -1;

		if (!doc.getOperationClassName().equals("New")) {
			return; // check perform for the New operation only.
		}

		if (doc.de("COD").getString("").equals("")) {
			return; // A mandatory rule will check if this field is empty.
		}
		String section = doc.de("COD").getString("");
		// Check if the section contains empty space or ' char
		for (int i = 0; i < prohibited.length; i++) {
			if (section.contains(prohibited[i])) {
				error = i;
				break;
			}
		}

		if (error >= 0) {
			// The character is passed as an argument, so an apostrophe prints as-is. An apostrophe
			// in the translated pattern itself would need doubling.
			MessageFormat formater = new MessageFormat(
					lng("Selectivity List code contains a prohibited character : \" {0} \" "));
			setError(doc.de("COD"), formater.format(new Object[] { prohibited[error] }), doc.de("COD"), e);
		}
	} // apply

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
