/*
 * Lays out the assessment series page with labels and input fields for year, document type,
 * customs office code and name, serial character, and initial and current numbers. Each field is
 * then bound to its document element with a format. The office fields use historized models on
 * UN_CUO_TAB, and the page adds no rules of its own.
 */
package un.broker.serial.ast.client;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.serial.ast.C_Ast;
import un.broker.serial.ast.D_Ast;

public class VP_Ast extends AWVisualTemplate implements C_Ast {

	private static final long serialVersionUID = 1L;

	// Zone 1 - Identification serie
	transient ElfField Fld_Year = elfFieldPool.getElfField();
	transient ElfField Fld_DocType = elfFieldPool.getElfField();
	transient ElfField Fcx_SiteCode = elfFieldPool.getElfField();
	transient ElfField Fcx_SiteName = elfFieldPool.getElfField();
	transient ElfField Fld_Serial = elfFieldPool.getElfField();
	// Zone 2 - Chiffres serie
	transient ElfField Fld_InitialNbr = elfFieldPool.getElfField();
	transient ElfField Fld_CurrentNbr = elfFieldPool.getElfField();

	public VP_Ast() {
		super("asybrk", 450, 370);
		initVisualControlsI18n();
	}

	public void initVisualControls() {
		addTitleStripeAndFlag(0, 0, 450, 25, lng("Assessment - serial data"));
		// Every row is an offset from y = 45. Labels are 40 pixels apart, and each field sits 20
		// pixels below its label; for example, the Year label is at y+PADDING and its field at
		// y+PADDING+20.
		int y = 45;
		// The border height is PADDING + 260 + BOTTOM_PADDING, which covers the last field at
		// y+PADDING+220 with its 20-pixel height.
		addTitledBorder(10, y, 440, PADDING + 260 + BOTTOM_PADDING, lng("Serial Configuration"));
		add(20, y + PADDING, 150, 20, lng("Year"));
		add(20, y + PADDING + 40, 250, 20, lng("Type of document"));
		add(20, y + PADDING + 80, 250, 20, lng("Customs office"));
		add(20, y + PADDING + 120, 220, 20, lng("Serial character, letter or digit"));
		add(20, y + PADDING + 160, 148, 20, lng("Serial - Initial number"));
		add(20, y + PADDING + 200, 148, 20, lng("Current number"));
		add(20, y + PADDING + 20, 40, 20, Fld_Year, lng("Year"));
		add(20, y + PADDING + 60, 40, 20, Fld_DocType, lng("Type of document"));
		add(20, y + PADDING + 100, 70, 20, Fcx_SiteCode, lng("Customs office - code"));
		// The name field starts at x=100, to the right of the 70-wide code field at x=20. At 340
		// wide it ends at 440, inside the border that ends at 10+440=450.
		add(100, y + PADDING + 100, 340, 20, Fcx_SiteName, lng("Customs office - name"));
		add(20, y + PADDING + 140, 24, 20, Fld_Serial, lng("Serial letter or digit"));
		add(20, y + PADDING + 180, 100, 20, Fld_InitialNbr, lng("Serial - Initial number"));
		add(20, y + PADDING + 220, 100, 20, Fld_CurrentNbr, lng("Serial - Current number"));
	}

	public void initFacets() {
		// The cast assumes the page is attached to a D_Ast, whose reference the lookup models
		// need.
		D_Ast ast = (D_Ast) getDocument();
		addFacetText(Fld_Year, de("YER"), "N4");
		addFacetText(Fld_DocType, de("DTI"), "UX4");
		// The code and name fields use UN_CUO_TAB with 0 and 3, the same arguments the client
		// document gives its code and name connector rules.
		addFacetHistorize(Fcx_SiteCode, ds("SIT").de("COD"), DHMMapManager.getModel(ast, "UN_CUO_TAB", 0), "CUO_CODNAM");
		addFacetHistorize(Fcx_SiteName, ds("SIT").de("NAM"), DHMMapManager.getModel(ast, "UN_CUO_TAB", 3), "CUO_NAM");
		addFacetText(Fld_Serial, de("CHR"), "UN1");
		addFacetText(Fld_InitialNbr, ds("SER").de("INI"), "N11");
		addFacetText(Fld_CurrentNbr, ds("SER").de("CUR"), "N11");
	}

	/**
	 * Empty because the office code and name are kept in step by the rules the client document
	 * registers.
	 */
	public void initRules() {
	}

	private static String lng(final String i18n) {
		return IntlObj.createMessage("un.asybrk", i18n);
	}
}
