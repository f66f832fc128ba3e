/*
 * Writes the locale of the visual document into the document's LNG element as the language code,
 * followed by "_" and the country when one is set. For example, language "fr" with country "FR"
 * gives "fr_FR", and "fr" with no country gives "fr".
 */
package un.broker.itemexitnote.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.itemexitnote.C_ItemExitNote;
import un.broker.itemexitnote.D_ItemExitNote;
import un.broker.itemexitnote.client.VD_ItemExitNote;

public class R_ChkLanguage extends Rule implements C_ItemExitNote {

	private VD_ItemExitNote vd;
	private D_ItemExitNote doc;

	public R_ChkLanguage(
		VD_ItemExitNote vd,
		D_ItemExitNote doc) {

		this.vd = vd;
		this.doc = doc;
	}

	public void apply(KernelEvent e){
		String language = "";
		String country = "";
		language = vd.getLocale().getLanguage();
		country= vd.getLocale().getCountry();
		String localLng = language + (country.trim().equals("")?"":"_" + country);
		doc.de("LNG").tryToSetContent(localLng);
		// Records the value just set as the field's original content as well.
		doc.de("LNG").changeOriginalContent();
	}

}
