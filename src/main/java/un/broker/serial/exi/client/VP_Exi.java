/*
 * Lays out the Exi page and binds its fields to the document. initVisualControls places a title
 * stripe and one bordered zone holding five label and field pairs; initFacets then ties each
 * pooled field to a data element, the two customs office fields through history models over
 * UN_CUO_TAB.
 */
package un.broker.serial.exi.client;

import java.awt.Font;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.serial.exi.C_Exi;
import un.broker.serial.exi.D_Exi;

 public class VP_Exi extends AWVisualTemplate implements C_Exi {

    // Zone 1 - Identification serie
    transient ElfField Fld_Year=elfFieldPool.getElfField();
    transient ElfField Fcx_SiteCode=elfFieldPool.getElfField();
    transient ElfField Fcx_SiteName=elfFieldPool.getElfField();
    transient ElfField Fld_Serial=elfFieldPool.getElfField();
 
    //zone 2 Chiffres serie
    transient ElfField Fld_InitialNbr=elfFieldPool.getElfField();
    transient ElfField Fld_CurrentNbr=elfFieldPool.getElfField();
    
	
    
	public VP_Exi() {
		super("asybrk", 450,370);
        initVisualControlsI18n ();

	}
	
	public void initVisualControls() {
	    addTitleStripeAndFlag(0,0, 450,25, lng("Exit Note - serial data"));

	    //Zone 1 - Identification serie
	    int titledBorderY=45;
	    // Labels sit at offsets 0, 60, 100, 140 and 180 below the border top, each field 20 pixels
	    // under its label, so the last field ends at offset 220, matching the border height of
	    // PADDING+220+BOTTOM_PADDING.
	    addTitledBorder (10, titledBorderY, 440, PADDING+220+BOTTOM_PADDING, lng("Serial Configuration"));
	    add (20, titledBorderY+PADDING, 150, 20, lng("Year"));
	    add (20, titledBorderY+PADDING+60, 250, 20, lng("Customs office"));
	    add (20, titledBorderY+PADDING+100, 220, 20, lng("Serial character, letter or digit"));
	    add (20, titledBorderY+PADDING+140, 148, 20, lng("Serial - Initial number"));
	    add (20, titledBorderY+PADDING+180, 148, 20, lng("Current number"));
	    
	    add (20, titledBorderY+PADDING+20, 40, 20, Fld_Year, lng("Year"));
	    add (20, titledBorderY+PADDING+80, 70, 20, Fcx_SiteCode, lng("Customs office - code"));
	    // The name field starts at x 100, right of the 70-wide code field at x 20, and ends at x
	    // 440, inside the border that runs from x 10 to x 450.
	    add (100, titledBorderY+PADDING+80, 340, 20, Fcx_SiteName, lng("Customs office - name"));
	    add (20, titledBorderY+PADDING+120, 24, 20, Fld_Serial, lng("Serial letter or digit"));
	    
	    add (20, titledBorderY+PADDING+160, 100, 20, Fld_InitialNbr, lng("Serial - Initial number"));
	    add (20, titledBorderY+PADDING+200, 100, 20, Fld_CurrentNbr, lng("Serial - Current number"));
  
	}
	
	 public void initFacets() {
         D_Exi reg = (D_Exi)getDocument();

         addFacetText (Fld_Year, de("YER"), "N4");
         
         // Code and name are bound to columns 0 and 3 of UN_CUO_TAB, the same indices DC_Exi uses
         // in its connector rules for CUO_COD and CUO_NAM.
         addFacetHistorize (Fcx_SiteCode, ds("SIT").de("COD"), DHMMapManager.getModel(reg,"UN_CUO_TAB", 0), "CUO_CODNAM");
         addFacetHistorize (Fcx_SiteName, ds("SIT").de("NAM"), DHMMapManager.getModel(reg,"UN_CUO_TAB", 3), "CUO_NAM");
         
         addFacetText (Fld_Serial, de("CHR"), "UN1");
         
         addFacetText (Fld_InitialNbr, ds("SER").de("INI"), "N11");
         addFacetText (Fld_CurrentNbr, ds("SER").de("CUR"), "N11");
     }
	
	public void initRules() {
		
	}
    
    private Font font=new Font("Arial", Font.BOLD, 12);
    
    private static String lng(final String i18n) {
        return IntlObj.createMessage("un.asybrk", i18n);
    }
}
