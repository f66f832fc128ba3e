/*
 * Lays out and binds the selectivity parameters page: the office code and name on one row, then
 * Export and Import check boxes, each followed by its label. The code and name fields take history
 * from table UN_CUO_TAB, the check boxes are bound to EXP and IMP, which the document starts at
 * FALSE. initRules disables the name field, leaving it to the office look-up that
 * DC_SelectivityParam attaches.
 */
package un.broker.selectivityparam.client;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.selectivityparam.C_SelectivityParam;
import un.broker.selectivityparam.D_SelectivityParam;

/**
 * The page of the selectivity parameters: the office and the flows.
 */
public class VP_SelectivityParam extends AWVisualTemplate implements C_SelectivityParam {

	private static final long serialVersionUID = 1L;

	/**
	 * Fields come from the shared pool and are transient, so they are not serialised with the
	 * page.
	 */
	private transient ElfField Fcx_CuoCod = (ElfField) elfFieldPool.getElfField();
	private transient ElfField Fcx_CuoNam = (ElfField) elfFieldPool.getElfField();
	private transient ElfField Fld_ExpFlg = (ElfField) elfFieldPool.getElfField();
	private transient ElfField Fld_ImpFlg = (ElfField) elfFieldPool.getElfField();

	public VP_SelectivityParam() {
		super("asybrk", 480, 160);
		initVisualControlsI18n();
	}

	public void initVisualControls() {
		addTitleStripeAndFlag(0, 0, 480, 24, lng("Selectivity Parameters"));
		add(20, 50, 110, 20, lng("Office"));
		add(130, 50, 70, 20, Fcx_CuoCod, lng("Office code"));
		add(210, 50, 250, 20, Fcx_CuoNam, lng("Office name"));
		add(20, 90, 110, 20, lng("Parameters for"));
		// Each check box is 20 wide with its label 25 to its right: Export at 130 and 155, Import
		// at 240 and 265.
		add(130, 90, 20, 20, Fld_ExpFlg, lng("Export flag"));
		add(155, 90, 75, 20, lng("Export"));
		add(240, 90, 20, 20, Fld_ImpFlg, lng("Import flag"));
		add(265, 90, 75, 20, lng("Import"));
	}

	public void initFacets() {
		D_SelectivityParam doc = (D_SelectivityParam) getDocument();
		addFacetHistorize(Fcx_CuoCod, doc.ds("CUO").de("COD"), doc.htModel("UN_CUO_TAB", 0), "CUO_CODNAM");
		// The name field uses model 3 of the same table, where the code field uses model 0.
		addFacetHistorize(Fcx_CuoNam, doc.ds("CUO").de("NAM"), doc.htModel("UN_CUO_TAB", 3), "CUO_NAM");
		addFacetCheckBox(Fld_ExpFlg, doc.de("EXP"));
		addFacetCheckBox(Fld_ImpFlg, doc.de("IMP"));
	}

	public void initRules() {
		Fcx_CuoNam.setEnabled(false);
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
