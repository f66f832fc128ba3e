/*
 * Stores the desktop locale's language code in the document's LNG field whenever the rule applies.
 */
package un.broker.examiners.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.examiners.C_Examiners;
import un.broker.examiners.D_Examiners;
import un.broker.examiners.client.VD_Examiners;

public class R_ChkLanguage extends Rule implements C_Examiners {
	private VD_Examiners vd;
	private D_Examiners doc;

public R_ChkLanguage(VD_Examiners vd, D_Examiners doc) {
	this.vd = vd;
	this.doc = doc;
}

/**
 * The event argument is not read, so any event triggers the same copy.
 */
public void apply(KernelEvent e) {
	// Set the language in the extra field
	doc.de("LNG").tryToSetContent(vd.getLocale().getLanguage());
	doc.de("LNG").changeOriginalContent();
} // end apply
} // end class
