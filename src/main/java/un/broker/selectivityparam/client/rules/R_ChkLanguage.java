/*
 * Stamps the document's LNG field with the language code of the view's locale.
 */
package un.broker.selectivityparam.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.selectivityparam.C_SelectivityParam;
import un.broker.selectivityparam.D_SelectivityParam;
import un.broker.selectivityparam.client.VD_SelectivityParam;

public class R_ChkLanguage extends Rule implements C_SelectivityParam {
	private VD_SelectivityParam vd = null;
	private D_SelectivityParam doc = null;

	public R_ChkLanguage(VD_SelectivityParam view, D_SelectivityParam cad) {
		this.vd = view;
		this.doc = cad;
	}

	public void apply(KernelEvent event) {
		// The language of the document is the language of the recording client
		this.doc.de("LNG").tryToSetContent(this.vd.getLocale().getLanguage());
		// Called after the set, so the stamped language becomes the field's original content.
		this.doc.de("LNG").changeOriginalContent();
	}
}
