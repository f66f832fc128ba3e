/*
 * Builds a SAD information page of fixed size: translated labels, a barcode and pooled ElfField
 * controls, each bound to an element of a D_asysad document. initVisualControls places every label
 * and control, initFacets binds each control to a key path in the document with a format spec, and
 * initRules disables every bound ElfField except the comments memo. Where the assessment reference
 * sits depends on the global property .AW.DecStd.PERefPrint: when it equals "Y", a slash label and
 * a post-entry number field are fitted in between assessment number and date. All visible text
 * goes through lng.
 */
package un.broker.asysad.client;

import java.awt.Color;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.swing.KBarCode;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

public class VP_AsnCom extends AWVisualTemplate {
  
  // Facets
  private transient ElfField Fcx_OffCod = elfFieldPool.getElfField();
  /**
   * Like Fcx_OffCod above, each field is taken from elfFieldPool; transient keeps all these
   * controls out of Java serialization.
   */
  private transient ElfField Fcx_OffNam = elfFieldPool.getElfField();
  /**
   * Unlike the other controls, the barcode is built directly, not taken from the pool, and is
   * public; setBarcodeProperties styles it and initFacets binds it to IDE BAR.
   */
  public transient KBarCode  Lbl_BarCode = new KBarCode();
  private transient ElfField Fld_Model = elfFieldPool.getElfField();
  private transient ElfField Fld_Regime = elfFieldPool.getElfField();
  private transient ElfField Fld_RegYear = elfFieldPool.getElfField();
  private transient ElfField Fld_RegSer = elfFieldPool.getElfField();
  private transient ElfField Fld_RegNbr = elfFieldPool.getElfField();
  private transient ElfField Fld_RegDat = elfFieldPool.getElfField();
  private transient ElfField Fld_DecYea = elfFieldPool.getElfField();
  private transient ElfField Fld_DecRef = elfFieldPool.getElfField();
  private transient ElfField Fcx_DecCod = elfFieldPool.getElfField();
  private transient ElfField Fcx_DecNam = elfFieldPool.getElfField();
  private transient ElfField Fld_AssYea = elfFieldPool.getElfField();
  private transient ElfField Fld_AssSer = elfFieldPool.getElfField();
  private transient ElfField Fld_AssNbr = elfFieldPool.getElfField();
  private transient ElfField Fld_AssDat = elfFieldPool.getElfField();
  private transient ElfField Fld_PstNum = elfFieldPool.getElfField();
  private transient ElfField Fld_NbrItm = elfFieldPool.getElfField();
  /**
   * The only ElfField that initRules leaves enabled; it is bound to GEN FRE.
   */
  private transient ElfField Ftx_Com    = elfFieldPool.getElfField();
  
  // Construction
  public VP_AsnCom() {
    // The width of 925 matches the title stripe that initVisualControls draws across the top.
    super("asybrk.SAD",925, 700);
    initVisualControlsI18n();
  }

  // Reinit the translated controls
  public void intermediateReinit() {
    initVisualControlsI18n();
  }
  
  /**
   * Styles whatever barcode it is given rather than Lbl_BarCode itself: a bar 1.1 cm high with 0.1
   * cm left and top margins, black on white, an empty title and a check character.
   */
  public void setBarcodeProperties(KBarCode x) {
    KBarCode code = Lbl_BarCode;
    x.setBarCodeType(13);
    x.setTitle("");
    x.setCheckCharacter(true);
    x.setCode128Set('C');
    x.setUPCESytem('1');
    x.setBarHeightCM(1.1);
    x.setLeftMarginCM(0.1);
    x.setTopMarginCM(0.1);
    x.setBarCodeForeground(Color.black);
    x.setBarCodeBackground(Color.white);
  }

  // Create visual Controls
  @Override
  public void initVisualControls() {

    // Always zero here and added to every x coordinate below, so changing it shifts the whole
    // layout sideways.
    Integer y = 0;
    int lblHeight = 20;
    int fldHeight = 20;

    // The title joins two separately translated parts with a dash.
    addTitleStripeAndFlag(0, 0, 925, 25, lng("SAD") + " - " + 
        lng("Information Page"));

    addTitledBorder(10, 45, 915, 285, "");

    add(20 + y, 60, 100, lblHeight, lng("Customs Office"));
    add(380 + y, 80, 171, lblHeight, lng("Identification of the declaration"));
    add(20 + y, 121, 41, lblHeight, lng("Model"));
    add(100 + y, 120, 160, lblHeight, lng("Customs reference"));
    add(20 + y, 180, 100, lblHeight, lng("Declarant"));
    add(380 + y, 120, 160, lblHeight, lng("Declarant reference"));
    
    // When the property is "Y", the assessment label moves 10 pixels left, from 560 to 550, to
    // make room for the post-entry number.
    if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
      add(550 + y, 120, 134, lblHeight, lng("Assessment reference"));
      // Sits on the field row (120 + 20 = 140), not the label row, in the gap between the
      // assessment number and the post-entry number.
      add(712 + y, 120 + fldHeight, 3,  fldHeight, "/");
      add(840 + y, 120, 80, lblHeight, lng("Nbr of Items"));
    } else {
      add(560 + y, 120, 134, lblHeight, lng("Assessment reference"));
      add(840 + y, 120, 80, lblHeight, lng("Nbr of Items"));
    }

    addTitledBorder(10, 360, 915, 500, lng("Comments"));

    // Fields
    
    add(20 + y, 80, 41, fldHeight, Fcx_OffCod, lng("Office Code"));
    add(70 + y, 80, 150, fldHeight, Fcx_OffNam, lng("Office Name"));

    // The 33-pixel-high barcode at y 46 ends at 79, just above the identification label at y 80.
    add(380 + y, 46, 430, 33, Lbl_BarCode, lng("Declaration identification, Barcode"));
    // Must run after add so that the barcode placed on the page is the one styled.
    setBarcodeProperties(Lbl_BarCode);

    add(20 + y, 140, 30, fldHeight, Fld_Model, lng("Model of Declaration"));
    add(60 + y, 140, 10,  fldHeight, Fld_Regime, lng("General Regime"));
    add(100 + y, 140, 30, fldHeight, Fld_RegYear, lng("Registration Year"));
    add(140 + y, 140, 15, fldHeight, Fld_RegSer, lng("Registration serial"));
    add(160 + y, 140, 100, fldHeight, Fld_RegNbr, lng("Registration number"));
    add(270 +  y, 140, 80,  fldHeight, Fld_RegDat, lng("Registration Date"));
    add(380 + y, 140, 30, fldHeight, Fld_DecYea, lng("Declarant reference Year"));
    add(420 + y, 140, 100, fldHeight, Fld_DecRef, lng("Declarant reference number"));
    add(20 + y, 200, 140, fldHeight, Fcx_DecCod, lng("Declarant Code"));
    // Four field heights (4 × 20 = 80 pixels) give the multi-line declarant name memo its room.
    add(20 + y, 240, 300, fldHeight * 4, Fcx_DecNam,  lng("Declarant Name"));

    // Reads the same property again so the fields line up under the labels placed above.
    if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
      add(550 + y, 140, 30, fldHeight, Fld_AssYea, lng("Assessment Year"));
      add(590 + y, 140, 15, fldHeight, Fld_AssSer, lng("Assessment Serial"));
      add(610 + y, 140, 100, fldHeight, Fld_AssNbr, lng("Assessment Number"));
      add(717 + y, 140, 18,  fldHeight, Fld_PstNum, lng("Post-entry nb."));
      // Worked fit: the number spans 610 to 710, the slash sits at 712, the post-entry field spans
      // 717 to 735, and the date starts at 739.
      add(739 + y, 140, 80,  fldHeight, Fld_AssDat, lng("Assessment Date"));
    } else {
      add(560 + y, 140, 30,  fldHeight, Fld_AssYea, lng("Assessment Year"));
      add(600 + y, 140, 15,  fldHeight, Fld_AssSer, lng("Assessment Serial"));
      add(620 + y, 140, 100,  fldHeight, Fld_AssNbr, lng("Assessment Number"));
      add(730 + y, 140, 80,  fldHeight, Fld_AssDat, lng("Assessment Date"));
    }
    
    if ("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))) {
      add(840 + y, 140, 30, fldHeight, Fld_NbrItm, lng("Number of items"));
    } else {
      add(840 + y, 140, 30, fldHeight, Fld_NbrItm, lng("Number of items"));
    }
    // The comments memo starts at y 380, inside the Comments border that begins at 360.
    add(20 + y, 380, 880, 460, Ftx_Com, lng("Comments"));


  }
  
  
    /**
     * Implementation of the 'initFacets()' interface.
     */
    @Override
    public  void initFacets() {

        // Throws ClassCastException if the page is attached to a document of another type.
        D_asysad  Doc = (D_asysad) getDocument();
        VD_asysad Vis = (VD_asysad) getVisualDocument();

        addFacetText(Fcx_OffCod, Doc.ds("IDE").ds("CUO").de("COD"), "UN5");
        addFacetText(Fcx_OffNam, Doc.ds("IDE").ds("CUO").de("NAM"), "X35");
        addFacet(Lbl_BarCode, Doc.ds("IDE").de("BAR"));
        addFacetText(Fld_Model, Doc.ds("IDE").ds("TYP").de("SAD"), "UN3");
        addFacetText(Fld_Regime, Doc.ds("IDE").ds("TYP").de("PRC"), "N1");
        addFacetText(Fld_RegYear, Doc.ds("AST").de("RYR"), "N4");
        addFacetText(Fld_RegSer, Doc.ds("IDE").ds("REG").de("SER"), "U1");
        addFacetText(Fld_RegNbr, Doc.ds("IDE").ds("REG").de("NBR"), "N11");
        addFacetDate(Fld_RegDat, Doc.ds("IDE").ds("REG").de("DAT"), "Date");
        addFacetText(Fld_DecYea, Doc.ds("DEC").ds("REF").de("YER"), "N4");
        addFacetText(Fcx_DecCod, Doc.ds("DEC").de("COD"), "DecCod");
        
        addFacetText(Fld_AssYea, Doc.ds("AST").de("AYR"), "N4");
        addFacetText(Fld_AssSer, Doc.ds("IDE").ds("AST").de("SER"), "U1");
        // Bound whatever the property says, so the post-entry element stays linked even when its
        // field is not laid out.
        addFacetText(Fld_PstNum, Doc.ds("IDE").ds("PST").de("NBR"), "N2");
        addFacetText(Fld_AssNbr, Doc.ds("IDE").ds("AST").de("NBR"), "N11");
        addFacetDate(Fld_AssDat, Doc.ds("IDE").ds("AST").de("DAT"), "Date");
        // The declarant name uses a memo facet, not a text facet, matching the taller control it
        // fills.
        addFacetMemo(Fcx_DecNam, Doc.ds("DEC").de("NAM"), 
            "X110*3*35");
        addFacetText(Fld_DecRef, Doc.ds("DEC").ds("REF").de("NBR"), "UN11");
        addFacetText(Fld_NbrItm, Doc.ds("PTY").ds("NBR").de("ITM"), "N3");
        addFacetMemo(Ftx_Com,    Doc.ds("GEN").de("FRE"), "X3504*35*150");
        
    }
    
    @Override
    public void initRules() {
      // Disables all ElfFields except Ftx_Com; Lbl_BarCode is not touched here.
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
    
  /**
   * Looks up the key s in the un.asybrk message set through IntlObj, so labels and tooltips follow
   * the current language.
   */
  private static String lng(String s) {
    return IntlObj.createMessage("un.asybrk", s);
  }

} // VP_AsnCom
