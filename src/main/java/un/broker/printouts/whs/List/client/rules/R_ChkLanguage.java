package un.broker.printouts.whs.List.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.printouts.whs.List.C_List;
import un.broker.printouts.whs.List.D_List;
import un.broker.printouts.whs.List.client.VD_List;

/**
 * Copies the client locale into the LNG element when the document opens in the GUI.
 */
public class R_ChkLanguage extends Rule implements C_List {

	private VD_List vd;

	private D_List doc;

	public R_ChkLanguage(VD_List vd, D_List doc) {
		this.vd = vd;
		this.doc = doc;
	}

	/**
	 *
	 * this method reads the client locale and stores it as language[_country]
	 * in the LNG field of the document
	 *
	 * @param e
	 *            KernelEvent
	 */
	public void apply(KernelEvent e) {

		String language = "";
		String country = "";

		language = vd.getLocale().getLanguage();
		country = vd.getLocale().getCountry();

		// Language and country are joined by an underscore only when the country is not blank:
		// "en" with "GB" gives "en_GB", and "en" with "" gives "en".
		String localLng = language + (country.trim().equals("") ? "" : "_" + country);

		doc.de("LNG").tryToSetContent(localLng);
		// Must follow the set, so the content just written is the one taken as original.
		doc.de("LNG").changeOriginalContent();

	}

}
