/*
 * Shows the code and description of a manual list on a 480 by 130 page under a title stripe; each
 * row has a 110-wide label at x 20 and its field at x 130. The code is bound to COD with format
 * UX17 and the description to DSC with AX35.
 */
package un.broker.selmanlists.client;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.selmanlists.C_SelManLists;

/**
 * The general page of a manual list: its code and description.
 */
public class VP_General extends AWVisualTemplate implements C_SelManLists {

	private static final long serialVersionUID = 1L;

	private transient ElfField Fld_Cod = (ElfField) elfFieldPool.getElfField();
	private transient ElfField Fld_Dsc = (ElfField) elfFieldPool.getElfField();

	public VP_General() {
		super("asybrk", 480, 130);
		initVisualControlsI18n();
	}

	public void initVisualControls() {
		addTitleStripeAndFlag(0, 0, 480, 24, lng("Selectivity Manual Lists"));
		add(20, 50, 110, 20, lng("Code"));
		add(130, 50, 140, 20, Fld_Cod, lng("Code"));
		add(20, 90, 110, 20, lng("Description"));
		add(130, 90, 330, 20, Fld_Dsc, lng("Description"));
	}

	public void initFacets() {
		addFacetText(Fld_Cod, de("COD"), "UX17");
		addFacetText(Fld_Dsc, de("DSC"), "AX35");
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
