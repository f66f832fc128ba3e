/*
 * Lays out the warehouse list parameters on a 460 by 170 page: a title stripe, then a bordered
 * Parameters box with the warehouse code and name on one row and the date below. initFacets binds
 * the fields to WHS.COD, WHS.NAM and DAT, the code taking history from table UN_WHS_TAB; initRules
 * disables the name field, which the code look-up in DC_List fills.
 */
package un.broker.printouts.whs.List.client;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.printouts.whs.List.C_List;
import un.broker.printouts.whs.List.D_List;

/**
 * The parameters of the warehouse list: the warehouse and the date.
 */
public class VP_List extends AWVisualTemplate implements C_List {

	private static final long serialVersionUID = 1L;

	/**
	 * Fields come from the shared pool and are transient, so they are not serialised with the
	 * page.
	 */
	private transient ElfField Fcx_WhsCod = elfFieldPool.getElfField();
	private transient ElfField Fld_WhsNam = elfFieldPool.getElfField();
	private transient ElfField Fld_Date = elfFieldPool.getElfField();

	public VP_List() {
		super("", 460, 170);
		initVisualControlsI18n();
	}

	public void initVisualControls() {
		addTitleStripeAndFlag(0, 0, 460, 25, lng("Warehouse - List of goods"));
		int baseX = FIRST_CONTROL_X + LEFT_PADDING;
		// Height of the box: padding, three label-to-field steps, 20 for the last field row and
		// bottom padding, since the rows sit at baseY plus 0 to 3 steps and the last one is 20
		// tall.
		int fieldsSpaceH = PADDING + 3 * VERTICAL_LABEL_FIELD_SPACE + 20 + BOTTOM_PADDING;
		// Width of the box: left padding, 90 for the code column and 340 for the name field, then
		// right padding, matching the name placed at baseX + 90 with width 340.
		int fieldsSpaceW = LEFT_PADDING + 90 + 340 + RIGHT_PADDING;
		addTitledBorder(FIRST_CONTROL_X, FIRST_CONTROL_Y, fieldsSpaceW, fieldsSpaceH, lng("Parameters"));
		int baseY = FIRST_CONTROL_Y + PADDING;
		add(baseX, baseY, 250, 20, lng("Warehouse"));
		add(baseX, baseY + VERTICAL_LABEL_FIELD_SPACE, 70, 20, Fcx_WhsCod, lng("Warehouse - code"));
		// The name starts 90 to the right of the 70-wide code field, leaving a gap of 20.
		add(baseX + 90, baseY + VERTICAL_LABEL_FIELD_SPACE, 340, 20, Fld_WhsNam, lng("Warehouse - name"));
		add(baseX, baseY + 2 * VERTICAL_LABEL_FIELD_SPACE, 100, 20, lng("Date"));
		add(baseX, baseY + 3 * VERTICAL_LABEL_FIELD_SPACE, 100, 20, Fld_Date, lng("Date of the list"));
	}

	public void initFacets() {
		D_List doc = (D_List) getDocument();
		addFacetHistorize(Fcx_WhsCod, ds("WHS").de("COD"), DHMMapManager.getModel(doc, "UN_WHS_TAB", 0), "WHS_CODNAM");
		addFacetText(Fld_WhsNam, ds("WHS").de("NAM"), "UX35");
		addFacetDate(Fld_Date, de("DAT"), "Date");
	}

	public void initRules() {
		Fld_WhsNam.setEnabled(false);
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
