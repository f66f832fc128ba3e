package un.broker.selectivitylists.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;
import un.broker.selectivitylists.client.VD_selectivitylists;

/**
 * Sets LNG from the language of the visual document's locale. The lookup rules send that LNG to
 * the server.
 */
public class R_ChkLanguage extends Rule implements C_selectivitylists {
	private VD_selectivitylists vd;

	private D_selectivitylists doc;

	/**
	 * <p>
	 * Constructor <code>R_ChkLanguage</code> keeps a reference 
	 *         to the visual document and to the global document.
	 * </p>
	 * @param vd reference to the visual document.
	 * @param doc reference to the global document.
	 */
	public R_ChkLanguage(VD_selectivitylists vd, D_selectivitylists doc) {
		this.vd = vd;
		this.doc = doc;
	}

	/**
	 * <p>
	 * Method <code>apply</code> sets the language of the selectivity-list document from the locale
	 *         of the visual document.
	 * </p>
	 * @param e causal kernel event.
	 */
	public void apply(KernelEvent e) {
		doc.de("LNG").tryToSetContent(vd.getLocale().getLanguage());
		// The original content is reset to the stamped value, so later comparisons with the
		// original start from it.
		doc.de("LNG").changeOriginalContent();
	} // apply
}
