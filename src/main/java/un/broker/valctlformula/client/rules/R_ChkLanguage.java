/*
 * Copies the language of the visual document's locale into the document's LNG field, then calls
 * changeOriginalContent so that value also becomes the field's original content.
 */
package un.broker.valctlformula.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.valctlformula.C_valctlformula;
import un.broker.valctlformula.D_valctlformula;
import un.broker.valctlformula.client.VD_valctlformula;

/**
 * this rule set language
 * 
 */
public class R_ChkLanguage extends Rule implements C_valctlformula {

	private VD_valctlformula vd;
	private D_valctlformula doc;

	public R_ChkLanguage(VD_valctlformula vd, D_valctlformula doc) {
		this.vd = vd;
		this.doc = doc;
	}

	@Override
	public void apply(KernelEvent e) {
		doc.de("LNG").tryToSetContent(vd.getLocale().getLanguage());
		doc.de("LNG").changeOriginalContent();
	}

}
