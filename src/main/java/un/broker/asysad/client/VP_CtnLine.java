/*
 * Shows one container line of a customs declaration as a form: an upper panel repeats header data
 * of the enclosing declaration, and a lower panel holds the container's own fields. initFacets
 * binds each ElfField to a data element, reached through chained ds()/de() lookups. Header fields
 * are read from the declaration that getDocument() returns, and container fields from this
 * controller's own ds()/de(). initRules then disables every header field, so only the container
 * fields stay editable. initVisualControls places labels and fields at absolute pixel positions;
 * all three methods work on the same field objects drawn from elfFieldPool.
 */
package un.broker.asysad.client;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.swing.KButton;

import un.adtcommons.client.swing.KTable;
import un.broker.asysad.DS_CtnLine;
import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 *This visual controller shows a container line of the SAD.
 */
public class VP_CtnLine extends un.adtcommons.client.visual.AWVisualTemplate {

	/**
	 * 返回本地化文本
	 * @param property
	 * @return localized text
	 */
	public static String lng(String property) {
		// Looks the key up in the "un.asybrk" message bundle, so every label on this screen comes
		// from that one resource.
		return IntlObj.createMessage("un.asybrk", property);
	}

	// /////////////////////////////////////
	// / Definition

  D_asysad sad = null;

  DS_CtnLine line = null;

  boolean state = false;

  private transient KButton Btn_add = null;

  private KTable table;

  private JScrollPane sp;

  // /////////////////////////////////////////////
  // / Constructor
  public VP_CtnLine() {
    // Passes the screen key and the width and height in pixels to the template.
    super("asybrk.SAD", 925, 900);
    // Java runs the field initializers, which draw every ElfField from elfFieldPool, after super()
    // returns and before this line, so the fields already exist when the template sets up its
    // localized controls.
    initVisualControlsI18n();
  }

  // ////////////////////////////////////////////////////
  // / Facets

  public void initFacets() {
    // The cast assumes the template's document is a D_asysad; any other type throws
    // ClassCastException here. Header facets walk paths on this declaration, such as IDE, CUO, COD
    // for the office code, while the container facets call ds()/de() without sad and so resolve
    // against this controller's own data.
    sad = (D_asysad) getDocument();

    
    // Customs office
    addFacetText(Fcx_OffCod, sad.ds("IDE").ds("CUO").de("COD"), "UN5");
    
    addFacetText(Fcx_OffNam, sad.ds("IDE").ds("CUO").de("NAM"), "X35");

    // Model of Decla.
    addFacetText(Fld_Model, sad.ds("IDE").ds("TYP").de("SAD"), "UN3");
    // Regime 
    addFacetText(Fld_Regime, sad.ds("IDE").ds("TYP").de("PRC"), "N1");
    // Customs Reference. Registration year
    addFacetText(Fld_RegYear, sad.ds("AST").de("RYR"), "N4");
    // Customs Reference. Registration serial
    addFacetText(Fld_RegSer, sad.ds("IDE").ds("REG").de("SER"), "U1");
    
    // Customs Reference. Registration number
    
    addFacetText(Fld_RegNbr, sad.ds("IDE").ds("REG").de("NBR"), "N11");

    // Customs Reference. Registration Date
    addFacetDate(Fld_RegDat, sad.ds("IDE").ds("REG").de("DAT"), "Date");

    // Declarant reference. Decl Year
    addFacetText(Fld_DecYea, sad.ds("DEC").ds("REF").de("YER"), "N4");
    // Declarant Code

    addFacetText(Fcx_DecCod, sad.ds("DEC").de("COD"), "DecCod");
    // Assessment Year
    addFacetText(Fld_AssYea, sad.ds("AST").de("AYR"), "N4");

    // Assessment Serial
    addFacetText(Fld_AssSer, sad.ds("IDE").ds("AST").de("SER"), "U1");
    // Post-entry number
    addFacetText(Fld_PstNum, sad.ds("IDE").ds("PST").de("NBR"), "N2");
    // Assessment Number
    addFacetText(Fld_AssNbr, sad.ds("IDE").ds("AST").de("NBR"), "N11");

    // Assessment. Registration Date
    addFacetDate(Fld_AssDat, sad.ds("IDE").ds("AST").de("DAT"), "Date");

    // Declarant Name
    addFacetMemo(Fcx_DecNam, sad.ds("DEC").de("NAM"), "X110*3*35");

    // Declarant reference. Decl Number
    addFacetText(Fld_DecRef, sad.ds("DEC").ds("REF").de("NBR"), "UN11");
    
    // Nbr of Items

    addFacetText(Fld_NbrItm, sad.ds("PTY").ds("NBR").de("ITM"), "N3");

    
    //Container No.
    addFacetText(fld_CtnIdt, de("IDT"), "UX17");
    
    
    // Goods Description
    addFacetText(fld_GdsDsc, ds("GDS").de("DSC"),"UX64");
    // Goods Weight
    addFacetNumeric(fld_GdsGrs, de("GRS"), "WGT");
    // Package Type
    addFacetText(fld_PckCod, ds("PCK").de("COD"), "UX17");
    // Package Name
    addFacetText(fld_PckNam, ds("PCK").de("NAM"), "UX17");
    // Package Number
    addFacetNumeric(fld_PckNbr, ds("PCK").de("NBR"), "Pack_Nbr");
    // Remaining package
    addFacetNumeric(fld_RemPka, ds("REM").de("PKA"), "Pack_Nbr");
    // Remaining weight
    addFacetNumeric(fld_RemWga, ds("REM").de("WGA"), "WGT");

  }

  /**
   * Disables each header field bound in initFacets and leaves the container fields (identifier,
   * goods, weight, packages) enabled. A new header facet needs its own line here, or it stays
   * editable.
   */
  public void initRules() {
    // Blocked objects
    Fcx_OffCod.setEnabled(false);
    Fcx_OffNam.setEnabled(false);
    
    Fld_Model.setEnabled(false);
    Fld_Regime.setEnabled(false);

    Fld_RegYear.setEnabled(false);
    Fld_RegSer.setEnabled(false);
    Fld_RegNbr.setEnabled(false);
    Fcx_DecCod.setEnabled(false);
    Fcx_DecNam.setEnabled(false);

    Fld_RegDat.setEnabled(false);

    Fld_DecYea.setEnabled(false);
    Fld_DecRef.setEnabled(false);

    Fld_AssYea.setEnabled(false);
    Fld_AssSer.setEnabled(false);
    Fld_AssNbr.setEnabled(false);

    Fld_AssDat.setEnabled(false);
    Fld_NbrItm.setEnabled(false);
    Fld_PstNum.setEnabled(false);

  }

  // ////////////////////////////////////////////////////
  // / Presentation
  public void initVisualControls() {
    // y stays 0 throughout, so each "+ y.intValue()" adds nothing; it is a shared horizontal
    // offset, and changing it would move labels and fields of both panels together.
    Integer y = new Integer(0);
    addTitleStripeAndFlag(0, 0, 950, 25, lng("SAD")
        + " - " + lng("Containers"));
    // TITLED BORDER
    // ///////////////////
    // Decl. Header
    addTitledBorder(10, 45, 915, 285, "");
    // Office of decla.
    add(20 + y.intValue(), 60, 100, 20, lng("Customs Office"));
    add(20 + y.intValue(), 121, 41, 20, lng("Model"));

    // Customs reference
    add(100 + y.intValue(), 120, 160, 20, lng("Customs reference"));
    // Declarant
    add(20 + y.intValue(), 180, 100, 20, lng("Declarant"));
    // Declarant reference
    add(380 + y.intValue(), 120, 160, 20, lng("Declarant reference"));
    // The same flag is read again before the assessment fields are placed, and both reads must
    // agree so labels and fields shift together. With "Y" the block starts at x 550 and gains a
    // "/" separator and a post-entry number field; otherwise it starts at 560.
    String flagRefPrint = GlobalConfigUtilities
        .getProperty(".AW.DecStd.PERefPrint");
    // Assessment reference
    if ("Y".equals(flagRefPrint)) {
      // Assessment reference
      add(550 + y.intValue(), 120, 134, 20, lng("Assessment reference"));
      // The slash sits in the gap between the assessment number field, which ends at 610 + 100 =
      // 710, and the post-entry field starting at 717.
      add(712 + y.intValue(), 140, 3, 20, "/");
      // Nbr of Items
      add(840 + y.intValue(), 120, 80, 20, lng("Nbr of Items"));

    } else {
      add(560 + y.intValue(), 120, 134, 20, lng("Assessment reference"));
      // Nbr of Items
      add(840 + y.intValue(), 120, 80, 20, lng("Nbr of Items"));
    }


    // TITLED BORDER
    // ///////////////////
    addTitledBorder(10, 360, 915, 570, "");

    // currentObj shifts the container block right; with y at 0 the first column lands at 10 + 40 =
    // 50 and the second at 240 + 40 = 280.
    int currentObj = 40; // x offset for the container line fields

    // z shifts the container rows down into the lower border, which starts at 360. The container
    // number label lands at 340 + 30 = 370 and its field at 400; the package labels land at 430
    // and their fields at 460.
    Integer z = new Integer(30);

    // Office of decla.
    add(20 + y.intValue(), 80, 41, 20, Fcx_OffCod, lng("Office Code"));
    // The name field starts at 70, just past the 41-pixel code field that runs from 20 to 61.
    add(70 + y.intValue(), 80, 150, 20, Fcx_OffNam, lng("Office Name"));
    // Model of Decla.
    add(20 + y.intValue(), 140, 30, 20, Fld_Model, lng("Model of Declaration"));
    add(60 + y.intValue(), 140, 10, 20, Fld_Regime, lng("General Regime"));
    // Customs reference
    add(100 + y.intValue(), 140, 30, 20, Fld_RegYear, lng("Registration Year"));
    // The reference parts sit side by side without overlap: year from 100 to 130, serial from 140
    // to 155, number from 160 to 260, then the date at 270.
    add(140 + y.intValue(), 140, 15, 20, Fld_RegSer, lng("Registration serial"));
    add(160 + y.intValue(), 140, 100, 20, Fld_RegNbr, lng("Registration number"));
    add(270 + y.intValue(), 140, 80, 20, Fld_RegDat, lng("Registration Date"));
    // Declarant reference
    add(380 + y.intValue(), 140, 30, 20, Fld_DecYea, lng("Declarant reference Year"));
    add(420 + y.intValue(), 140, 100, 20, Fld_DecRef, lng("Declarant reference number"));
    // Declarant
    add(20 + y.intValue(), 200, 140, 20, Fcx_DecCod, lng("Declarant Code"));
    // The declarant name is bound as a memo facet, so it gets an 80-pixel-high box instead of a
    // single 20-pixel row.
    add(20 + y.intValue(), 240, 300, 80, Fcx_DecNam, lng("Declarant Name"));
    // Assessment reference
    if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
      add(550 + y.intValue(), 140, 30, 20, Fld_AssYea, lng("Assessment Year"));
      add(590 + y.intValue(), 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
      add(610 + y.intValue(), 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
      // The post-entry field is placed only in this branch.
      add(717 + y.intValue(), 140, 18, 20, Fld_PstNum, lng("Post-entry nb."));
      add(739 + y.intValue(), 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
    } else {
      // The same fields as the other branch, each moved right by 10 pixels, except the date at
      // 730, which takes the space the post-entry field uses there.
      add(560 + y.intValue(), 140, 30, 20, Fld_AssYea, lng("Assessment Year"));
      add(600 + y.intValue(), 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
      add(620 + y.intValue(), 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
      add(730 + y.intValue(), 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
    }

	// Ctn No.
    add(10 + currentObj + y.intValue(), 340+z, 120, 20, lng("Container No."));
    // Each container field sits one 30-pixel row below its label at the same x, so moving a field
    // means moving its label too.
    add(10 + currentObj + y.intValue(), 370 + z, 120, 20, fld_CtnIdt, lng("Container No."));
    // Goods description
    add(240 + currentObj + y.intValue(), 340+z, 120, 20, lng("Goods"));
    add(240 + currentObj + y.intValue(), 370 + z, 450, 20, fld_GdsDsc, lng("Goods"));
    // Package type
    add(10 + currentObj + y.intValue(), 400 + z, 120, 20, lng("Package type"));
    // The package count label takes the second column, and the weight label below goes further
    // right at 370 + 40 = 410.
    add(240 + currentObj + y.intValue(), 400 + z, 120, 20, lng("Nbr. of pck."));
    // The package code and count fields share their labels' x positions one row lower.
    add(10 + currentObj + y.intValue(), 430 + z, 80, 20, fld_PckCod, lng("Package Type"));
    add(240 + currentObj + y.intValue(), 430 + z, 100, 20, fld_PckNbr, lng("Numbers of Packages"));

    // Goods weight
    add(370 + currentObj + y.intValue(), 400 + z, 120, 20, lng("Goods weight"));
    // Gross weight is a numeric facet, bound in initFacets to the container's GRS element.
    add(370 + currentObj + y.intValue(), 430 + z, 100, 20, fld_GdsGrs, lng("Gross Weight"));

  }

  
  
  /**
   * Sets a bold 11-point Arial font in dark green on the label; because setOpaque(false) is
   * applied, the black background set here is not painted.
   */
  public void setLabelProp(javax.swing.JLabel label)
  {
    label.setFont(new java.awt.Font("Arial", 1, 11));
    label.setForeground(new java.awt.Color(0, 91, 57));
    label.setBackground(java.awt.Color.black);
    label.setOpaque(false);
  }

  /**
   * Each field is a separate object taken from elfFieldPool during construction; transient keeps
   * it out of Java serialization of this controller.
   */
  private transient ElfField Fld_Model = this.elfFieldPool.getElfField();
  private transient ElfField Fld_Regime = this.elfFieldPool.getElfField();


  private transient ElfField Fld_RegYear = this.elfFieldPool.getElfField();
  private transient ElfField Fld_RegSer = this.elfFieldPool.getElfField();
  private transient ElfField Fld_RegNbr = this.elfFieldPool.getElfField();
  private transient ElfField Fld_RegDat = this.elfFieldPool.getElfField();

  private transient ElfField Fld_DecYea = this.elfFieldPool.getElfField();
  private transient ElfField Fld_DecRef = this.elfFieldPool.getElfField();
  private transient ElfField Fcx_DecCod = this.elfFieldPool.getElfField();
  private transient ElfField Fcx_DecNam = this.elfFieldPool.getElfField();


  private transient ElfField Fld_AssYea = this.elfFieldPool.getElfField();
  private transient ElfField Fld_AssSer = this.elfFieldPool.getElfField();
  private transient ElfField Fld_AssNbr = this.elfFieldPool.getElfField();
  private transient ElfField Fld_AssDat = this.elfFieldPool.getElfField();
  private transient ElfField Fld_PstNum = this.elfFieldPool.getElfField();

  private transient ElfField Fld_NbrItm = this.elfFieldPool.getElfField();
  
  /**
   * These fields come from getKTextField, while the header fields come from getElfField; both
   * kinds are stored as ElfField.
   */
  private transient ElfField fld_ItmNbr = this.elfFieldPool.getKTextField();
  private transient ElfField Fcx_OffCod = this.elfFieldPool.getElfField();
  private transient ElfField Fcx_OffNam = this.elfFieldPool.getElfField();


  /**
   * The container identifier comes from getElfField like the header fields, unlike the other
   * container fields below it.
   */
  private transient ElfField fld_CtnIdt = this.elfFieldPool.getElfField();//Container No.
  private transient ElfField fld_CtnTyp = this.elfFieldPool.getKTextField();//Container Type
  private transient ElfField fld_CtnEmpFull = this.elfFieldPool.getKTextField();//Container Full or Empty 
  private transient ElfField fld_CtnGrossWeightCtn = this.elfFieldPool.getKTextField();//Gross weight of container(kg)
  private transient ElfField fld_CtnGoods = this.elfFieldPool.getKTextField();//Goods contained in Container
  
  private transient ElfField fld_CtnPackTyp = this.elfFieldPool.getKTextField();//Packaging Type
  private transient ElfField fld_CtnNbrPack = this.elfFieldPool.getKTextField();//No. of Packages
  private transient ElfField fld_CtnGrossWeight = this.elfFieldPool.getKTextField();//Gross weight of Container(kg)
  

  /**
   * These container fields are bound in initFacets to elements under GDS, PCK and REM and to GRS.
   */
  private transient ElfField fld_GdsDsc = this.elfFieldPool.getKTextField();
  private transient ElfField fld_GdsGrs = this.elfFieldPool.getKTextField();
  private transient ElfField fld_PckCod = this.elfFieldPool.getKTextField();
  private transient ElfField fld_PckNam = this.elfFieldPool.getKTextField();
  private transient ElfField fld_PckNbr = this.elfFieldPool.getKTextField();
  private transient ElfField fld_RemPka = this.elfFieldPool.getKTextField();
  private transient ElfField fld_RemWga = this.elfFieldPool.getKTextField();

  JLabel jl;
}
