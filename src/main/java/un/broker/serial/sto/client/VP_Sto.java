/*
 * Builds the 450 by 370 page for one validation series record and binds each field to the D_Sto
 * data. Compared with the registration page, it adds a declarant row, so labels and fields run in
 * six rows spaced 40 pixels apart. initFacets ties the year and serial character to top-level
 * elements, the customs office pair to SIT through UN_CUO_TAB models from DHMMapManager, the
 * declarant to DEC, and both numbers to SER. initRules sets nothing, so the current number stays
 * editable on this page.
 */
package un.broker.serial.sto.client;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.serial.sto.C_Sto;
import un.broker.serial.sto.D_Sto;

/**
 * @stereotype Visual
 */
public class VP_Sto extends AWVisualTemplate implements C_Sto {

	private static final long serialVersionUID = 1L;

	public VP_Sto() {
		super("",450,370);
		initVisualControlsI18n();
	}

	transient ElfField Fld_Year = elfFieldPool.getElfField();

	transient ElfField Fcx_SiteCode = elfFieldPool.getElfField();
	transient ElfField Fcx_SiteName = elfFieldPool.getElfField();

	transient ElfField Fcx_DeclCode = elfFieldPool.getElfField();
	transient ElfField Fcx_DeclName = elfFieldPool.getElfField();

	transient ElfField Fld_Serial = elfFieldPool.getElfField();
	transient ElfField Fld_InitialNbr = elfFieldPool.getElfField();
	transient ElfField Fld_CurrentNbr = elfFieldPool.getElfField();
	
	
	public void initVisualControls() {

//  :: Serial
		addTitleStripeAndFlag(0,0,450,25,lng("SAD Validation - serial data"));
		int y=55;
		// The height is 240 because the last field starts at offset 220 and is 20 high, which ends
		// at 240, plus padding.
		int h=PADDING+240+BOTTOM_PADDING;
		addTitledBorder(10,y,440,h,lng("Serial Configuration"));
		add(20,y+PADDING,150,18,lng("Year"));
		add(20,y+PADDING+40,150,18,lng("Customs office"));
		add(20,y+PADDING+80,220,18,lng("Declarant"));
		add(20,y+PADDING+120,220,16,lng("Serial character, letter or digit"));

		add(20,y+PADDING+160,148,20,lng("Serial - Initial number"));
		add(20,y+PADDING+200,148,20,lng("Current number"));

		add(20,y+PADDING+20,40,20,Fld_Year,lng("Year"));
		
		add(20,y+PADDING+60,70,20,Fcx_SiteCode,lng("Customs office code"));
		add(100,y+PADDING+60,340,20,Fcx_SiteName,lng("Customs office name"));

		add(20,y+PADDING+100,70,20,Fcx_DeclCode,lng("Declarant, code"));
		add(100,y+PADDING+100,340,20,Fcx_DeclName,lng("Declarant, name"));

		add(20,y+PADDING+140,24,20,Fld_Serial,lng("Serial letter or digit"));

		add(20,y+PADDING+180,100,20,Fld_InitialNbr,lng("Serial - Initial number"));
		add(20,y+PADDING+220,100,20,Fld_CurrentNbr,lng("Serial - Current number"));
	}

	public void initFacets() {
		D_Sto ast=(D_Sto)getDocument();
		addFacetText(Fld_Year,de("YER"),"N4");
		addFacetHistorize(Fcx_SiteCode,ds("SIT").de("COD"),DHMMapManager.getModel(ast,"UN_CUO_TAB",0),"CUO_CODNAM");
		addFacetHistorize(Fcx_SiteName,ds("SIT").de("NAM"),DHMMapManager.getModel(ast,"UN_CUO_TAB",3),"CUO_NAM");
		// The declarant code keeps its own input history under history_DeclCode, while the name is
		// plain text. This code is the element that R_ChkDec verifies in DC_Sto.
		addFacetTextHistory(Fcx_DeclCode,ds("DEC").de("COD"),"DecCod","history_DeclCode");
		addFacetText(Fcx_DeclName,ds("DEC").de("NAM"),"UX35");
		addFacetText(Fld_Serial,de("CHR"),"UN1");
		// Both numbers share one numeric mask, passed as given.
		addFacetNumeric(Fld_InitialNbr,ds("SER").de("INI"),"~@###########");
		addFacetNumeric(Fld_CurrentNbr,ds("SER").de("CUR"),"~@###########");
	}

	public void initRules() {
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

	/**
	 * Only delegates to the parent, so facet behaviour is the same as in AWVisualTemplate.
	 */
	@Override
	protected void addElfFacet(ElfField fld, Data d) {
		super.addElfFacet(fld, d);
	}
}
