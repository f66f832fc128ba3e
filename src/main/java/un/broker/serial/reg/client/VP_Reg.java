/*
 * Lays out the 450 by 370 page for one registration serial record and binds its fields to the
 * D_Reg data. initVisualControls places labels and input fields inside a titled border, one row
 * every 40 pixels. initFacets ties each field to a data element with a format string, and
 * initRules then leaves the current number read-only. The customs office code and name are both
 * backed by the UN_CUO_TAB table model from D_Reg, using columns 0 and 3, so either field can
 * drive a lookup.
 */
package un.broker.serial.reg.client;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.serial.reg.C_Reg;
import un.broker.serial.reg.D_Reg;

/**
 * @stereotype Visual
 */
public class VP_Reg extends AWVisualTemplate implements C_Reg {

	private static final long serialVersionUID = 1L;

	public VP_Reg() {
		super("",450,370);
		initVisualControlsI18n();
	}

	/**
	 * Each field comes from the template's pool and is transient, so it is not serialized with the
	 * page.
	 */
	transient ElfField Fld_Year = elfFieldPool.getElfField();

	transient ElfField Fcx_SiteCode = elfFieldPool.getElfField();
	transient ElfField Fcx_SiteName = elfFieldPool.getElfField();

	transient ElfField Fld_Serial = elfFieldPool.getElfField();
	transient ElfField Fld_InitialNbr = elfFieldPool.getElfField();
	transient ElfField Fld_CurrentNbr = elfFieldPool.getElfField();
	
	
	public void initVisualControls() {
		
		addTitleStripeAndFlag(0,0,450,25,lng("SAD registration - serial data"));
		int y=55;
		// The border height covers the last row: the current number field starts at offset 180 and
		// is 20 high, which ends at 200, plus top and bottom padding.
		int h=PADDING+200+BOTTOM_PADDING;
		addTitledBorder(10,y,440,h,lng("Serial Configuration"));
		
		
		add(20,y+PADDING,150,18,lng("Year"));
		add(20,y+PADDING+40,150,18,lng("Customs office"));
		add(20,y+PADDING+80,220,16,lng("Serial character, letter or digit"));

		add(20,y+PADDING+120,148,20,lng("Serial - Initial number"));
		add(20,y+PADDING+160,148,20,lng("Current number"));
		
		add(20,y+PADDING+20,40,20,Fld_Year,lng("Year"));
		
		add(20,y+PADDING+60,70,20,Fcx_SiteCode,lng("Customs office - code"));
		add(100,y+PADDING+60,340,20,Fcx_SiteName,lng("Customs office - name"));

		add(20,y+PADDING+100,25,20,Fld_Serial,lng("Serial letter or digit"));

		add(20,y+PADDING+140,100,20,Fld_InitialNbr,lng("Serial - initial number"));
		add(20,y+PADDING+180,100,20,Fld_CurrentNbr,lng("Serial - current number"));
	}

	public void initFacets() {
		D_Reg d_reg = (D_Reg)getDocument();
		
		// The year and the serial character bind to the top-level elements YER and CHR, and their
		// format strings are passed as given.
		addFacetText(Fld_Year,de("YER"),"N4");
		addFacetHistorize(Fcx_SiteCode,ds("SIT").de("COD"),d_reg.htModel("UN_CUO_TAB",0),"CUO_CODNAM");
		addFacetHistorize(Fcx_SiteName,ds("SIT").de("NAM"),d_reg.htModel("UN_CUO_TAB",3),"CUO_NAM");
		addFacetText(Fld_Serial,de("CHR"),"UN1");
		addFacetNumeric(Fld_InitialNbr,ds("SER").de("INI"),"~@###########");
		addFacetNumeric(Fld_CurrentNbr,ds("SER").de("CUR"),"~@###########");
	}

	public void initRules() {
		// The current number is displayed, but the user cannot edit it.
		Fld_CurrentNbr.setEnabled(false);
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
