/*
 * Stores the language code of the view's locale in the document's LNG field.
 */
package un.broker.whsextdly.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.whsextdly.C_WhsExtDly;
import un.broker.whsextdly.D_WhsExtDly;
import un.broker.whsextdly.client.VD_WhsExtDly;

public class R_ChkLanguage extends Rule implements C_WhsExtDly {
	
	private VD_WhsExtDly vd;
	private D_WhsExtDly doc;

	public R_ChkLanguage(VD_WhsExtDly vd, D_WhsExtDly doc) {
		this.vd = vd;
		this.doc = doc;
	}

	public void apply(KernelEvent e) {

		doc.de("LNG").tryToSetContent(vd.getLocale().getLanguage());
		// The language is then recorded as the field's original content, not only as its current
		// one.
		doc.de("LNG").changeOriginalContent();
	}
}
