/*
 * Builds a display-only Swing page for one item of an exit note. initVisualPage sets the
 * background and the default fonts, colours and borders, and initVisualControls places captions
 * and fourteen pooled fields. initFacets binds each field to a data element reached from
 * getAttachedDataSet(), so a data set with the SAD, MAN and BOL paths must be attached before it
 * runs. initRules then disables every field.
 */
package un.broker.exitnote.client;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.client.elf.ElfVisualPage;
import so.kernel.core.DataSet;
import so.swing.IconResourcer;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.exitnote.C_ExitNote;
import un.broker.exitnote.D_ExitNote;

public class VP_Itm
  extends ElfVisualPage
  implements C_ExitNote
{
  /**
   * Each field comes from the inherited elfFieldPool and is transient, so Java serialization of
   * the page skips it. All fourteen are laid out in initVisualControls, bound in initFacets and
   * disabled in initRules, so a new field needs an entry in all three.
   */
  private transient ElfField Fld_ItmNbr = elfFieldPool.getElfField();
  private transient ElfField Fld_AssRefYea = elfFieldPool.getElfField();
  private transient ElfField Fld_AssRefSer = elfFieldPool.getElfField();
  private transient ElfField Fld_AssRefNbr = elfFieldPool.getElfField();
  private transient ElfField Fld_DecRefYea = elfFieldPool.getElfField();
  private transient ElfField Fld_DecRefNbr = elfFieldPool.getElfField();
  private transient ElfField Fld_PckMrk1 = elfFieldPool.getElfField();
  private transient ElfField Fld_PckMrk2 = elfFieldPool.getElfField();
  private transient ElfField Fld_PckNbr = elfFieldPool.getElfField();
  private transient ElfField Fld_PckTypCod = elfFieldPool.getElfField();
  private transient ElfField Fld_PckTypNam = elfFieldPool.getElfField();
  private transient ElfField Fld_GrsWgt = elfFieldPool.getElfField();
  private transient ElfField Fld_ManRef = elfFieldPool.getElfField();
  private transient ElfField Fld_BolRef = elfFieldPool.getElfField();
  
  public VP_Itm()
  {
    initVisualPage();
    initVisualControlsI18n();
  }
  
  /**
   * Only styling is set here, no controls. Colours are RGBA with alpha from 0 to 255, so
   * Color(153, 153, 153, 82) is about 32% opaque, and Font style 1 is Font.BOLD. Borders are
   * picked by index from AWVisualTemplate.borders: 0 for labels, 7 for the title stripe and 6 for
   * every text-field state.
   */
  public void initVisualPage()
  {
    setBackgroundImage(IconResourcer.getLngIcon(lng("img/backgrounds/VP_Exitnote_Itm.gif")), false);
    addImage(10, 2, IconResourcer.getIcon("img/UN_flag.gif"));
    
    setBackgroundFilter(new Color(204, 204, 204, 255), false);
    // The gradient blends two translucent colours, with alpha 82 and 166, over the opaque grey
    // filter set on the previous line.
    setBackgroundGradientFilter(0, 0, new Color(153, 153, 153, 82), 0, 60, new Color(204, 204, 255, 166), 1);
    
    setDefaultJLabelFont(new Font("Arial", 1, 12));
    setDefaultJLabelColor(new Color(0, 0, 51, 255), new Color(255, 153, 0, 44), false);
    setDefaultJLabelBorder((Border)AWVisualTemplate.borders.get(0));
    
    setDefaultKTitleStripeFont(new Font("Arial", 1, 15));
    setDefaultKTitleStripeColor(new Color(204, 204, 204, 255), new Color(0, 0, 51, 255), true);
    setDefaultKTitleStripeBorder((Border)AWVisualTemplate.borders.get(7));
    
    setDefaultJTextFieldFont(new Font("Arial", 1, 12));
    setDefaultJTextFieldColor(new Color(0, 0, 51, 255), new Color(235, 233, 237, 255), true);
    setDefaultJTextFieldBorder((Border)AWVisualTemplate.borders.get(6));
    setDefaultErrorJTextFieldColor(new Color(0, 0, 51, 255), new Color(255, 102, 102, 255), true);
    setDefaultErrorJTextFieldBorder((Border)AWVisualTemplate.borders.get(6));
    setDefaultWarningJTextFieldColor(new Color(0, 0, 51, 255), new Color(255, 255, 153, 255), true);
    setDefaultWarningJTextFieldBorder((Border)AWVisualTemplate.borders.get(6));
    
    setDefaultFocusedJTextFieldColor(new Color(0, 0, 51, 255), new Color(153, 153, 255, 255), true);
    setDefaultFocusedJTextFieldBorder((Border)AWVisualTemplate.borders.get(6));
    // Focused error and warning fields keep the same red and yellow backgrounds as their unfocused
    // forms; only the plain focused state changes, to a light blue background.
    setDefaultFocusedErrorJTextFieldColor(new Color(0, 0, 51, 255), new Color(255, 102, 102, 255), true);
    setDefaultFocusedErrorJTextFieldBorder((Border)AWVisualTemplate.borders.get(6));
    setDefaultFocusedWarningJTextFieldColor(new Color(0, 0, 51, 255), new Color(255, 255, 153, 255), true);
    setDefaultFocusedWarningJTextFieldBorder((Border)AWVisualTemplate.borders.get(6));
  }
  
  /**
   * The numbers follow a fixed grid. Caption rows sit 44 apart (y 60, 104, 148 and so on), and
   * each field's y is 24 more than its caption's, so the Item number caption is at y 60 and its
   * field at y 84.
   */
  public void initVisualControls()
  {
    addTitleStripe(72, 9, 400, 24, lng("SAD item"));
    add(30, 60, 236, 24, lng("Item number"));
    add(30, 104, 120, 24, lng("Ass. reference"));
    add(30, 148, 236, 24, lng("Marks of packages 1"));
    add(30, 192, 156, 24, lng("Marks of packages 2"));
    add(30, 236, 200, 24, lng("Number and type of packages"));
    add(30, 280, 120, 24, lng("Gross mass (kgs)"));
    add(30, 324, 220, 24, lng("Manifest and waybill reference"));
    add(360, 104, 120, 24, lng("Dec. reference"));
    
    add(70, 84, 40, 20, this.Fld_ItmNbr, lng("Item number"));
    // On a shared row, each next x equals the previous x plus its third argument plus 14: 70 + 60
    // + 14 = 144, then 144 + 30 + 14 = 188, and likewise 400 + 60 + 14 = 474 for the Dec.
    // reference pair.
    add(70, 128, 60, 20, this.Fld_AssRefYea, lng("Ass. year"));
    add(144, 128, 30, 20, this.Fld_AssRefSer, lng("Ass. serial"));
    add(188, 128, 100, 20, this.Fld_AssRefNbr, lng("Ass. number"));
    add(70, 172, 300, 20, this.Fld_PckMrk1, lng("Marks of packages 1"));
    add(70, 216, 300, 20, this.Fld_PckMrk2, lng("Marks of packages 2"));
    add(70, 260, 80, 20, this.Fld_PckNbr, lng("Number of packages"));
    add(164, 260, 100, 20, this.Fld_PckTypCod, lng("Type of packages code"));
    add(70, 304, 100, 20, this.Fld_GrsWgt, lng("Gross mass"));
    add(70, 348, 200, 20, this.Fld_ManRef, lng("Manifest reference"));
    add(400, 128, 60, 20, this.Fld_DecRefYea, lng("Dec. year"));
    add(474, 128, 100, 20, this.Fld_DecRefNbr, lng("Dec. number"));
    add(280, 260, 200, 20, this.Fld_PckTypNam, lng("Type of packages description"));
    add(280, 348, 200, 20, this.Fld_BolRef, lng("B/L reference"));
  }
  
  /**
   * Numeric facets serve item number, package count and gross mass; the rest are text facets. The
   * last argument is a format name passed through as given. Package, assessment and declaration
   * values sit under SAD, while the manifest and bill references are read from MAN and BOL
   * directly under the item set.
   */
  public void initFacets()
  {
    D_ExitNote cmp = (D_ExitNote)getDocument();
    VD_ExitNote vd = (VD_ExitNote)getVisualDocument();
    
    DataSet itm = getAttachedDataSet();
    
    addFacetNumeric(this.Fld_ItmNbr, itm.ds("SAD").de("ITM"), "Nbr_of_Items");
    addFacetText(this.Fld_AssRefYea, itm.ds("SAD").ds("ASS").de("YEA"), "N4");
    addFacetText(this.Fld_AssRefSer, itm.ds("SAD").ds("ASS").de("SER"), "UN1");
    addFacetText(this.Fld_AssRefNbr, itm.ds("SAD").ds("ASS").de("NBR"), "UN11");
    addFacetText(this.Fld_DecRefYea, itm.ds("SAD").ds("DEC").de("YEA"), "N4");
    addFacetText(this.Fld_DecRefNbr, itm.ds("SAD").ds("DEC").de("NBR"), "UN11");
    addFacetNumeric(this.Fld_PckNbr, itm.ds("SAD").ds("PCK").de("NBR"), "Pack_Nbr");
    addFacetNumeric(this.Fld_GrsWgt, itm.ds("SAD").ds("WGT").de("GRS"), "WGT");
    addFacetText(this.Fld_PckMrk1, itm.ds("SAD").ds("PCK").de("MK1"), "X35");
    addFacetText(this.Fld_PckMrk2, itm.ds("SAD").ds("PCK").de("MK2"), "X35");
    addFacetText(this.Fld_PckTypCod, itm.ds("SAD").ds("PCK").ds("TYP").de("COD"), "UN17");
    addFacetText(this.Fld_PckTypNam, itm.ds("SAD").ds("PCK").ds("TYP").de("NAM"), "X35");
    addFacetText(this.Fld_ManRef, itm.ds("MAN").de("REF"), "UX28");
    addFacetText(this.Fld_BolRef, itm.ds("BOL").de("REF"), "UX25");
  }
  
  /**
   * Every bound field is disabled, so the page only shows item values and the user cannot edit
   * them here.
   */
  public void initRules()
  {
    this.Fld_ItmNbr.setEnabled(false);
    this.Fld_AssRefYea.setEnabled(false);
    this.Fld_AssRefSer.setEnabled(false);
    this.Fld_AssRefNbr.setEnabled(false);
    this.Fld_DecRefYea.setEnabled(false);
    this.Fld_DecRefNbr.setEnabled(false);
    this.Fld_PckNbr.setEnabled(false);
    this.Fld_GrsWgt.setEnabled(false);
    this.Fld_PckMrk1.setEnabled(false);
    this.Fld_PckMrk2.setEnabled(false);
    this.Fld_PckTypCod.setEnabled(false);
    this.Fld_PckTypNam.setEnabled(false);
    this.Fld_ManRef.setEnabled(false);
    this.Fld_BolRef.setEnabled(false);
  }
  
  /**
   * Uses the English text itself as a key into the un.asybrk message set through
   * IntlObj.createMessage; most classes here repeat this helper.
   */
  private static String lng(String property)
  {
    return IntlObj.createMessage("un.asybrk", property);
  }
}
