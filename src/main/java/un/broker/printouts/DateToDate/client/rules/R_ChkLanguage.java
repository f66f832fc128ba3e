/*
 * Stores the visual document's locale in the LNG element as language, or as language_country, then
 * records it as the element's original content.
 */
package un.broker.printouts.DateToDate.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.printouts.DateToDate.C_DateToDate;
import un.broker.printouts.DateToDate.D_DateToDate;
import un.broker.printouts.DateToDate.client.VD_DateToDate;

public class R_ChkLanguage extends Rule implements C_DateToDate {
	private VD_DateToDate	vd;
	private D_DateToDate doc;

	public R_ChkLanguage(VD_DateToDate vd, D_DateToDate doc) {
		super();
		this.vd = vd;
		this.doc=doc;
	}
	public void apply(KernelEvent e) {
		String language = "";
		String country = "";
		language=vd.getLocale().getLanguage();
		country=vd.getLocale().getCountry();
	    // For example, language en with country US gives en_US, and language fr with a blank
	    // country gives fr.
	    String localLng = language+(country.trim().equals("") ? "" : "_"+country);
	    doc.de("LNG").tryToSetContent(localLng);
	    doc.de("LNG").changeOriginalContent();
	}
}
