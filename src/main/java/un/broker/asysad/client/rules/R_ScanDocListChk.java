/*
 * Stores a document and view; its apply is empty, so the rule changes nothing when fired, and lng
 * looks up localized text in the un.asybrk message set.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

public class R_ScanDocListChk extends Rule {

	D_asysad doc;
	VD_asysad vd;

	public R_ScanDocListChk(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}

	public void apply(KernelEvent e) {
	}

	public static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
