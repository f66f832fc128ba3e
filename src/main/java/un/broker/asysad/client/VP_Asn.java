/*
 * Builds a read-only assessment notice page over a D_asysad document. initVisualControls places
 * labels and ElfField controls at fixed pixel positions, initFacets binds each control to a data
 * element of the document, and initRules disables them all. initVisualControls must run before
 * initFacets and initRules, because it calls initTaxArrays, which creates the five extra global
 * tax rows and the item tax rows those methods walk; until then globalTaxesAmt is null. Item tax
 * rows start at itemTaxesCount (14). reinitTaxArray either adds rows and enlarges the item tax
 * border and the page, or nulls the unused lines, and initTaxArray resets to 14 rows and rebuilds
 * the page.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.KNumberedSubDataSet;
import so.swing.KBarCode;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.DS_AstTax;
import un.broker.asysad.DS_Gtx;
import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * The page relies on the template's helpers (add, addFacet*, addTitledBorder, getTitledBorder) and
 * takes its controls from the inherited elfFieldPool.
 */
public class VP_Asn extends AWVisualTemplate
{

   /**
    * Looks up the translated text for str in the "un.asybrk" message bundle through IntlObj; every
    * label and control caption on the page goes through it.
    */
   private static String lng(String str)
   {
      return IntlObj.createMessage( "un.asybrk", str );
   }

   /**
    * Number of item tax rows currently built. initTaxArrays creates exactly this many,
    * reinitTaxArray raises it to the document's coded tax count, and initTaxArray puts it back to
    * 14.
    */
   private int itemTaxesCount = 14;
   /**
    * Titled border around the item tax zone. It is created on the first layout and kept, so later
    * layouts and reinitTaxArray can resize it instead of adding another.
    */
   private JPanel panItemTax = null;

   public int getItemTaxesCount()
   {
      return itemTaxesCount;
   }

   /**
    * Setting the count creates no rows by itself; it takes effect on the next initTaxArrays call
    * and is the first new row index for reinitTaxArray.
    */
   public void setItemTaxesCount(int itemTaxesCount)
   {
      this.itemTaxesCount = itemTaxesCount;
   }

   /**
    * Controls come from the inherited pool; Lbl_BarCode is the only one created directly and the
    * only public one.
    */
   private transient ElfField Lbl_Status = elfFieldPool.getElfField();
   public transient KBarCode Lbl_BarCode = new KBarCode();
   private transient ElfField Fcx_OffCod = elfFieldPool.getElfField();
   private transient ElfField Fcx_OffNam = elfFieldPool.getElfField();
   private transient ElfField Fld_Model = elfFieldPool.getElfField();
   private transient ElfField Fld_RegYear = elfFieldPool.getElfField();
   private transient ElfField Fld_RegSer = elfFieldPool.getElfField();
   private transient ElfField Fld_RegNbr = elfFieldPool.getElfField();
   private transient ElfField Fld_Regime = elfFieldPool.getElfField();
   private transient ElfField Fcx_DecCod = elfFieldPool.getElfField();
   private transient ElfField Fcx_DecNam = elfFieldPool.getElfField();
   private transient ElfField Fld_AccCod = elfFieldPool.getElfField();
   private transient ElfField Fld_ModPay = elfFieldPool.getElfField();
   private transient ElfField Fld_RegDat = elfFieldPool.getElfField();

   private transient ElfField Fld_DecYea = elfFieldPool.getElfField();
   private transient ElfField Fld_DecRef = elfFieldPool.getElfField();
   private transient ElfField Fcx_CmpCod = elfFieldPool.getElfField();
   private transient ElfField Fcx_CmpNam = elfFieldPool.getElfField();
   private transient ElfField Fld_RcpNbr = elfFieldPool.getElfField();
   private transient ElfField Fld_RcpSer = elfFieldPool.getElfField();
   private transient ElfField Fld_GloTx1 = elfFieldPool.getElfField();
   private transient ElfField Fld_GloTx2 = elfFieldPool.getElfField();
   private transient ElfField Fld_GloDe1 = elfFieldPool.getElfField();
   private transient ElfField Fld_GloDe2 = elfFieldPool.getElfField();
   private transient ElfField Fld_GloTx3 = elfFieldPool.getElfField();
   private transient ElfField Fld_GloDe3 = elfFieldPool.getElfField();
   private transient ElfField Fld_ItnTot = elfFieldPool.getElfField();
   private transient ElfField Fld_AssYea = elfFieldPool.getElfField();
   private transient ElfField Fld_AssSer = elfFieldPool.getElfField();
   private transient ElfField Fld_AssNbr = elfFieldPool.getElfField();
   private transient ElfField Fld_AssDat = elfFieldPool.getElfField();
   private transient ElfField Fld_RcpDat = elfFieldPool.getElfField();
   private transient ElfField Fld_StaNbr = elfFieldPool.getElfField();
   private transient ElfField Fld_StaSer = elfFieldPool.getElfField();
   private transient ElfField Fld_GloAm1 = elfFieldPool.getElfField();
   private transient ElfField Fld_GloAm2 = elfFieldPool.getElfField();
   private transient ElfField Fld_GloAm3 = elfFieldPool.getElfField();
   private transient ElfField Fld_GloTot = elfFieldPool.getElfField();
   private transient ElfField Fld_TotGen = elfFieldPool.getElfField();
   private transient ElfField Fld_SitPay = elfFieldPool.getElfField();
   private transient ElfField Fld_SitAmt = elfFieldPool.getElfField();
   private transient ElfField Fld_NbrItm = elfFieldPool.getElfField();
   private transient ElfField Fld_StaDat = elfFieldPool.getElfField();
   private transient ElfField Fld_PstNum = elfFieldPool.getElfField();
   /**
    * These three arrays hold the global tax rows numbered 4 to 8, below the fixed rows
    * Fld_GloTx1..3. They stay null until initTaxArrays sizes them to five.
    */
   private transient ElfField[] globalTaxesCodes = null;
   private transient ElfField[] globalTaxesDesc = null;
   private transient ElfField[] globalTaxesAmt = null;
   /**
    * Parallel vectors of code, description and amount controls, one entry per item tax row, where
    * index i is bound to item tax line i + 1. initTaxArrays replaces these empty vectors.
    */
   private transient Vector<ElfField> itemTaxesCodes = new Vector<ElfField>();
   private transient Vector<ElfField> itemTaxesDesc = new Vector<ElfField>();
   private transient Vector<ElfField> itemTaxesAmt = new Vector<ElfField>();
   private transient JTable fddTable = null;
   private transient JScrollPane sp = null;

   public VP_Asn()
   {
      // The page name and the 925 x 790 size go to the template, and the i18n initialisation that
      // intermediateReinit repeats runs right after.
      super("asybrk.SAD", 925, 790);
      initVisualControlsI18n();
   }

   public void initFacets()
   {
      // Every facet below pairs a control with a data element reached by path, for example
      // IDE/CUO/COD for the office code, plus a format name. The cast assumes the page's document
      // is a D_asysad.
      D_asysad sad = (D_asysad) getDocument();
      VD_asysad vd = (VD_asysad) getVisualDocument();
      // Status and barcode
      addFacetLabel(Lbl_Status, sad.ds("LBL").de("AST"));
      // The barcode is a KBarCode rather than an ElfField, so it goes through the generic
      // addFacet.
      addFacet(Lbl_BarCode, sad.ds("IDE").de("BAR"));

      // Customs office and declaration identification
      addFacetText(Fcx_OffCod, sad.ds("IDE").ds("CUO").de("COD"), "UN5");
      addFacetText(Fcx_OffNam, sad.ds("IDE").ds("CUO").de("NAM"), "X35");
      addFacetText(Fld_Model, sad.ds("IDE").ds("TYP").de("SAD"), "UN3");
      addFacetText(Fld_Regime, sad.ds("IDE").ds("TYP").de("PRC"), "N1");
      addFacetText(Fld_RegYear, sad.ds("AST").de("RYR"), "N4");
      addFacetText(Fld_RegSer, sad.ds("IDE").ds("REG").de("SER"), "U1");
      addFacetText(Fld_RegNbr, sad.ds("IDE").ds("REG").de("NBR"), "N11");
      addFacetText(Fld_DecYea, sad.ds("DEC").ds("REF").de("YER"), "N4");

      addFacetText(Fcx_DecCod, sad.ds("DEC").de("COD"), "DecCod");
      addFacetMemo(Fcx_DecNam, sad.ds("DEC").de("NAM"), "X110*3*35");
      addFacetText(Fld_AccCod, sad.ds("FIN").de("ACC"), "AccHolCod");
      addFacetText(Fld_ModPay, sad.ds("FIN").de("MPN"), "X35");

      addFacetDate(Fld_RegDat, sad.ds("IDE").ds("REG").de("DAT"), "Date");
      addFacetText(Fld_DecRef, sad.ds("DEC").ds("REF").de("NBR"), "UN11");
      addFacetText(Fld_AssYea, sad.ds("AST").de("AYR"), "N4");

      addFacetText(Fld_AssSer, sad.ds("IDE").ds("AST").de("SER"), "U1");
      addFacetText(Fld_AssNbr, sad.ds("IDE").ds("AST").de("NBR"), "N11");
      addFacetText(Fld_PstNum, sad.ds("IDE").ds("PST").de("NBR"), "N2");

      addFacetDate(Fld_AssDat, sad.ds("IDE").ds("AST").de("DAT"), "Date");

      addFacetText(Fld_NbrItm, sad.ds("PTY").ds("NBR").de("ITM"), "N3");
      addFacetText(Fcx_CmpCod, sad.ds("AST").de("CMP"), "CmpCod");
      addFacetMemo(Fcx_CmpNam, sad.ds("AST").de("NAM"), "X110*3*35");
      addFacetText(Fld_RcpSer, sad.ds("IDE").ds("RCP").de("SER"), "UN1");
      addFacetText(Fld_RcpNbr, sad.ds("IDE").ds("RCP").de("NBR"), "N11");

      addFacetDate(Fld_RcpDat, sad.ds("IDE").ds("RCP").de("DAT"), "Date");
      addFacetText(Fld_StaNbr, sad.ds("AST").de("STN"), "UN11");
      addFacetDate(Fld_StaDat, sad.ds("AST").de("STD"), "Date");
      addFacetText(Fld_StaSer, sad.ds("AST").de("STS"), "UN1");

      // add global taxes 
      KNumberedSubDataSet gtx_tax = (KNumberedSubDataSet) sad.ds("GTX").ds("GLT");
      DS_Gtx lin = null;

      lin = (DS_Gtx) gtx_tax.at(1);
      addFacetText(Fld_GloTx1, lin.de("COD"), "UN3");
      addFacetText(Fld_GloDe1, lin.de("DSC"), "X35");
      addFacetNumeric(Fld_GloAm1, lin.de("AMT"), "NMU");

      lin = (DS_Gtx) gtx_tax.at(2);
      addFacetText(Fld_GloTx2, lin.de("COD"), "UN3");
      addFacetText(Fld_GloDe2, lin.de("DSC"), "X35");
      addFacetNumeric(Fld_GloAm2, lin.de("AMT"), "NMU");

      lin = (DS_Gtx) gtx_tax.at(3);
      addFacetText(Fld_GloTx3, lin.de("COD"), "UN3");
      addFacetText(Fld_GloDe3, lin.de("DSC"), "X35");
      addFacetNumeric(Fld_GloAm3, lin.de("AMT"), "NMU");

      for (int i = 0; i < globalTaxesAmt.length; i++)
      {
         // Uses the line already in the set when there is one, and otherwise falls back to at()
         // for the same number.
         if (gtx_tax.getDocument(3 + i + 1) == null)
            lin = (DS_Gtx) gtx_tax.at(3 + i + 1);
         else
            lin = (DS_Gtx) gtx_tax.getDocument(3 + i + 1);
         addFacetNumericPositive(globalTaxesAmt[i], lin.de("AMT"), "NMU");
         addFacetText(globalTaxesCodes[i], lin.de("COD"), "UN3");
         addFacetText(globalTaxesDesc[i], lin.de("DSC"), "X35");
      }

      //add item tax code to facets
      KNumberedSubDataSet sds_tax = (KNumberedSubDataSet) sad.ds("AST").ds("ITX");
      DS_AstTax lin2 = null;

      // Binds one row per built item tax control, row i to line i + 1. Rows appended later by
      // reinitTaxArray are bound there, not here.
      for (int i = 0; i < itemTaxesCodes.size(); i++)
      {
         lin2 = (DS_AstTax) sds_tax.at(i + 1);
         addFacetNumericPositive(itemTaxesAmt.get(i), lin2.de("AMT"), "NMU");
         addFacetText(itemTaxesCodes.get(i), lin2.de("COD"), "UN3");
         addFacetText(itemTaxesDesc.get(i), lin2.de("DSC"), "X35");
      }

      // The totals use the positive numeric facet, like the extra tax rows. The item total comes
      // from AST, while the FEE, DTY and TBP amounts come from FIN/AMT.
      addFacetNumericPositive(Fld_ItnTot, sad.ds("AST").de("TOT"), "NMU");
      addFacetNumericPositive(Fld_GloTot, sad.ds("FIN").ds("AMT").de("FEE"), "NMU");
      addFacetNumericPositive(Fld_TotGen, sad.ds("FIN").ds("AMT").de("DTY"), "NMU");
      addFacetText(Fld_SitPay, sad.ds("AST").de("SIT"), "X25");
      addFacetNumericPositive(Fld_SitAmt, sad.ds("FIN").ds("AMT").de("TBP"), "NMU");
   }

   public void initRules()
   {
      // all fields of the assessment notice are read-only
      Fcx_OffCod.setEnabled(false);
      Fcx_OffNam.setEnabled(false);
      Fld_Model.setEnabled(false);
      Fld_Regime.setEnabled(false);
      Fld_RegYear.setEnabled(false);
      Fld_RegSer.setEnabled(false);
      Fld_RegNbr.setEnabled(false);
      Fcx_DecCod.setEnabled(false);
      Fcx_DecNam.setEnabled(false);
      Fld_AccCod.setEnabled(false);
      Fld_ModPay.setEnabled(false);
      Fld_RegDat.setEnabled(false);
      Fld_DecYea.setEnabled(false);
      Fld_DecRef.setEnabled(false);
      Fld_AssYea.setEnabled(false);
      Fld_AssSer.setEnabled(false);
      Fld_AssNbr.setEnabled(false);
      Fld_AssDat.setEnabled(false);
      Fld_NbrItm.setEnabled(false);
      Fcx_CmpCod.setEnabled(false);
      Fcx_CmpNam.setEnabled(false);
      Fld_RcpSer.setEnabled(false);
      Fld_RcpNbr.setEnabled(false);
      Fld_RcpDat.setEnabled(false);
      Fld_StaNbr.setEnabled(false);
      Fld_StaDat.setEnabled(false);
      Fld_StaSer.setEnabled(false);
      Fld_ItnTot.setEnabled(false);
      Fld_GloTx1.setEnabled(false);
      Fld_GloTx2.setEnabled(false);
      Fld_GloTx3.setEnabled(false);
      Fld_GloDe1.setEnabled(false);
      Fld_GloDe2.setEnabled(false);
      Fld_GloDe3.setEnabled(false);
      Fld_GloAm1.setEnabled(false);
      Fld_GloAm2.setEnabled(false);
      Fld_GloAm3.setEnabled(false);
      Fld_GloTot.setEnabled(false);
      Fld_TotGen.setEnabled(false);
      Fld_SitPay.setEnabled(false);
      Fld_SitAmt.setEnabled(false);
      // Covers the item tax rows built so far; rows that reinitTaxArray appends later disable
      // themselves as they are created.
      for (int i = 0; i < itemTaxesCodes.size(); i++)
      {
         itemTaxesCodes.get(i).setEnabled(false);
         itemTaxesDesc.get(i).setEnabled(false);
         itemTaxesAmt.get(i).setEnabled(false);
      }
      // These are the extra global rows, which require initTaxArrays to have run because the
      // arrays start out null.
      for (int i = 0; i < globalTaxesCodes.length; i++)
      {
         globalTaxesCodes[i].setEnabled(false);
         globalTaxesDesc[i].setEnabled(false);
         globalTaxesAmt[i].setEnabled(false);
      }
      // Disabled even when the PERefPrint layout leaves this field off the page.
      Fld_PstNum.setEnabled(false);
   }

   public void initVisualControls()
   {
      // y is a horizontal offset added to every x coordinate below; it is 0 here, so changing it
      // shifts the whole layout.
      Integer y = 0;
      // Fresh tax row controls must exist before the loops below place them, and initFacets and
      // initRules depend on this call too.
      initTaxArrays();

      // Caption
      addTitleStripeAndFlag(0, 0, 925, 25, lng("SAD") + " - " + lng("Assessment Notice"));
      // Box around controls block 1
      addTitledBorder(10, 45, 915, 285, "");
      // Labels for controls of block 1
      add(20 + y, 60, 100, 20, lng("Customs Office"));
      add(380 + y, 80, 171, 20, lng("Identification of the declaration"));
      add(20 + y, 121, 41, 20, lng("Model"));
      add(100 + y, 120, 160, 20, lng("Customs reference"));
      add(20 + y, 180, 100, 20, lng("Declarant"));
      add(380 + y, 120, 160, 20, lng("Declarant reference"));

      // When the property is "Y", the assessment reference starts 10 px further left and a slash
      // at x 712 separates the number from the post-entry number field; otherwise Fld_PstNum is
      // never placed.
      if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint")))
      {
         add(550 + y, 120, 134, 20, lng("Assessment reference"));
         add(712 + y, 140, 3, 20, "/");
         add(840 + y, 120, 80, 20, lng("Nbr of Items"));
      }
      else
      {
         add(560 + y, 120, 134, 20, lng("Assessment reference"));
         add(840 + y, 120, 80, 20, lng("Nbr of Items"));

      }

      // item tax zone
      if (panItemTax == null)
         panItemTax = getTitledBorder(10, 360, 915, 410, "");
      else
      {
         Rectangle rec = panItemTax.getBounds();
         rec.setSize(rec.width, 420);
         panItemTax.setBounds(rec);
         panItemTax.repaint();
      }

      // Box around totals block
      addTitledBorder(480, 630, 422, 120, "");

      // z shifts the lower block down by 35 px, so rows given at 420 sit at y 455.
      Integer z = 35;
      add(20 + y, 340 + z, 130, 20, lng("Mode of payment"));
      add(210 + y, 340 + z, 130, 20, lng("Account number"));
      add(20 + y, 400 + z, 96, 20, lng("Items taxes"));
      add(460 + y, 179, 100, 20, lng("Company"));

      add(400 + y, 340 + z, 168, 20, lng("Receipt number and date"));
      add(460 + y, 400 + z, 96, 20, lng("Global taxes"));
      add(500 + y, 600 + z + 60, 240, 20, lng("Total assessed amount for the declaration"));
      add(500 + y, 600 + z + 80, 130, 20, lng("Amount currently"));
      add(670 + y, 340 + z, 190, 20, lng("Statement number and date"));
      add(600 + y, 600 + z, 160, 20, lng("Total Global Taxes"));
      add(600 + y, 600 + z + 20, 135, 20, lng("Total Items Taxes"));

      // Controls for block 1
      add(360 + y, 25, 300, 24, Lbl_Status);
      // The barcode is configured right after it is placed.
      add(380 + y, 46, 430, 33, Lbl_BarCode, lng("Declaration identification, Barcode"));
      setBarcodeProperties(Lbl_BarCode);
      // Customs Office
      add(20 + y, 80, 41, 20, Fcx_OffCod, lng("Office Code"));
      add(70 + y, 80, 150, 20, Fcx_OffNam, lng("Office Name"));

      // Declaration identification
      add(20 + y, 140, 30, 20, Fld_Model, lng("Model of Declaration"));
      add(60 + y, 140, 10, 20, Fld_Regime, lng("General Regime"));
      add(100 + y, 140, 30, 20, Fld_RegYear, lng("Registration Year"));
      add(140 + y, 140, 15, 20, Fld_RegSer, lng("Registration serial"));
      add(160 + y, 140, 100, 20, Fld_RegNbr, lng("Registration number"));
      add(270 + y, 140, 80, 20, Fld_RegDat, lng("Registration Date"));
      add(380 + y, 140, 30, 20, Fld_DecYea, lng("Declarant reference Year"));
      add(420 + y, 140, 100, 20, Fld_DecRef, lng("Declarant reference number"));

      // Declarant
      add(20 + y, 200, 140, 20, Fcx_DecCod, lng("Declarant Code"));
      add(20 + y, 240, 300, 80, Fcx_DecNam, lng("Declarant Name"));

      // Assessment reference
      if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint")))
      {
         add(550 + y, 140, 30, 20, Fld_AssYea, lng("Assessment Year"));
         add(590 + y, 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
         add(610 + y, 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
         add(717 + y, 140, 18, 20, Fld_PstNum, lng("Post-entry nb."));
         add(739 + y, 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
      }
      else
      {
         add(560 + y, 140, 30, 20, Fld_AssYea, lng("Assessment Year"));
         add(600 + y, 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
         add(620 + y, 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
         add(730 + y, 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
      }
      if ("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint")))
         add(840 + y, 140, 30, 20, Fld_NbrItm, lng("Number of items"));
      else
         add(840 + y, 140, 30, 20, Fld_NbrItm, lng("Number of items"));

      // Payment and company
      add(210 + y, 360 + z, 140, 20, Fld_AccCod, lng("Accounting Code"));
      add(20 + y, 360 + z, 140, 20, Fld_ModPay, lng("Mode of Payment"));
      add(460 + y, 200, 140, 20, Fcx_CmpCod, lng("Company Code"));
      add(460 + y, 240, 300, 80, Fcx_CmpNam, lng("Company Name"));

      // Receipt and first global taxes
      add(420 + y, 360 + z, 100, 20, Fld_RcpNbr, lng("Receipt Number"));
      add(400 + y, 360 + z, 15, 20, Fld_RcpSer, lng("Receipt Serial"));
      add(460 + y, 420 + z, 25, 20, Fld_GloTx1, lng("Global Tax Code 1"));
      add(460 + y, 440 + z, 25, 20, Fld_GloTx2, lng("Global Tax Code 2"));
      add(500 + y, 420 + z, 240, 20, Fld_GloDe1, lng("Global Tax Description 1"));
      add(500 + y, 440 + z, 240, 20, Fld_GloDe2, lng("Global Tax Description 2"));
      add(460 + y, 460 + z, 25, 20, Fld_GloTx3, lng("Global Tax Code 3"));
      add(500 + y, 460 + z, 240, 20, Fld_GloDe3, lng("Global Tax Description 3"));

      // Item tax rows stack 20 px apart from y 455. With 14 rows the last one starts at 715 and
      // ends at 735, inside the border that runs from 360 to 770.
      int zExtra = 0;

      //item taxes
      for (int i = 0; i < itemTaxesCodes.size(); i++)
      {
         // Captions number rows from 1, matching the item tax line each row is bound to.
         add(20 + y, 420 + z + zExtra, 25, 20, itemTaxesCodes.get(i), lng("Items Tax") + " " + (i + 1));
         add(60 + y, 420 + z + zExtra, 240, 20, itemTaxesDesc.get(i), lng("Items Tax Description") + " " + (i + 1));
         add(320 + y, 420 + z + zExtra, 120, 20, itemTaxesAmt.get(i), lng("Items Tax Amount") + " " + (i + 1));
         zExtra += 20;
      }

      add(760 + y, 600 + z + 20, 120, 20, Fld_ItnTot, lng("Total Items Taxes"));

      // Receipt date and statement
      add(530 + y, 360 + z, 80, 20, Fld_RcpDat, lng("Receipt Date"));
      add(690 + y, 360 + z, 100, 20, Fld_StaNbr, lng("Statement Number"));
      add(670 + y, 360 + z, 15, 20, Fld_StaSer, lng("Statement Serial"));

      add(760 + y, 420 + z, 120, 20, Fld_GloAm1, lng("Global Tax Amount 1"));
      add(760 + y, 440 + z, 120, 20, Fld_GloAm2, lng("Global Tax Amount 2"));
      add(760 + y, 460 + z, 120, 20, Fld_GloAm3, lng("Global Tax Amount 3"));

      // Extra global rows start one row below the third fixed row: the first sits at 460 + 35 + 20
      // = 515 and the fifth at 595.
      zExtra = 20;
      //global taxes

      for (int i = 0; i < globalTaxesCodes.length; i++)
      {
         add(460 + y, 460 + z + zExtra, 25, 20, globalTaxesCodes[i], lng("Global Tax Code") + " " + (3 + i + 1));
         add(500 + y, 460 + z + zExtra, 240, 20, globalTaxesDesc[i], lng("Global Tax Description") + " " + (3 + i + 1));
         add(760 + y, 460 + z + zExtra, 120, 20, globalTaxesAmt[i], lng("Global Tax Amount") + " " + (3 + i + 1));
         zExtra += 20;
      }

      // After the loop zExtra is 20 + 5 * 20 = 120, so the total lands at 460 + 35 + 120 + 20 =
      // 635, the same y as its label at 600 + z.
      add(760 + y, 460 + z + zExtra + 20, 120, 20, Fld_GloTot, lng("Total Global Taxes"));
      add(760 + y, 600 + z + 60, 120, 20, Fld_TotGen, lng("Total General"));
      add(600 + y, 600 + z + 80, 140, 20, Fld_SitPay, lng("Situation of Payment"));
      add(760 + y, 600 + z + 80, 120, 20, Fld_SitAmt, lng("Amount for the Situation of payment"));

      add(800 + y, 360 + z, 80, 20, Fld_StaDat, lng("Statement Date"));
   }

   public void intermediateReinit()
   {
      // Repeats the i18n initialisation that the constructor runs.
      initVisualControlsI18n();
   }

   @Override
   public void removeAllFacets()
   {
      // Only delegates to the template; initTaxArray calls it before reinit().
      super.removeAllFacets();
   }

   public void setBarcodeProperties(KBarCode barCode)
   {
      KBarCode code = Lbl_BarCode;

      // The settings are applied to the barCode argument, not to the Lbl_BarCode field. They turn
      // the check character on, select Code 128 set C, set 1.1 cm bars with 0.1 cm left and top
      // margins, draw black on white and clear the title.
      barCode.setBarCodeType(13);
      barCode.setTitle("");
      barCode.setCheckCharacter(true);
      barCode.setCode128Set('C');
      barCode.setUPCESytem('1');
      barCode.setBarHeightCM(1.1);
      barCode.setLeftMarginCM(.1);
      barCode.setTopMarginCM(.1);
      barCode.setBarCodeForeground(Color.black);
      barCode.setBarCodeBackground(Color.white);
   }

   private void initTaxArrays()
   {
      // The arrays are allocated once and reused, but every call fills them with new pool fields,
      // so controls from an earlier layout are no longer referenced here.
      if (globalTaxesCodes == null)
         globalTaxesCodes = new ElfField[5];
      if (globalTaxesDesc == null)
         globalTaxesDesc = new ElfField[5];
      if (globalTaxesAmt == null)
         globalTaxesAmt = new ElfField[5];

      // The vectors are always replaced and refilled to itemTaxesCount entries, so a rebuild keeps
      // as many rows as the current count, which initTaxArray first resets to 14.
      itemTaxesCodes = new Vector<ElfField>();
      itemTaxesAmt = new Vector<ElfField>();
      itemTaxesDesc = new Vector<ElfField>();

      for (int i = 0; i < 5; i++)
      {
         globalTaxesCodes[i] = elfFieldPool.getElfField();
         globalTaxesDesc[i] = elfFieldPool.getElfField();
         globalTaxesAmt[i] = elfFieldPool.getElfField();
      }

      for (int i = 0; i < itemTaxesCount; i++)
      {
         itemTaxesCodes.add(i, elfFieldPool.getElfField());
         itemTaxesDesc.add(i, elfFieldPool.getElfField());
         itemTaxesAmt.add(i, elfFieldPool.getElfField());
      }
   }

   /**
    * Resets the item tax lines to the default count and rebuilds the page.
    */
   public void initTaxArray()
   {
      // refresh internal count
      setItemTaxesCount(14);
      // re-init tax arrays and rewrite fields on the pane from scratch
      removeAllFacets();
      // The space index is rebuilt both before and after reinit(), so it matches the page once the
      // facets are removed and again once reinit() has run.
      getSpaceIndex().rebuilt(this);
      reinit();
      getSpaceIndex().rebuilt(this);
      repaint();
   }

   public void reinitTaxArray()
   {
      // Uses the same offsets as initVisualControls, so appended rows line up with the existing
      // ones.
      Integer y = 0;
      Integer z = 35;

      D_asysad sad = (D_asysad) getDocument();
      KNumberedSubDataSet sds_tax = (KNumberedSubDataSet) sad.ds("AST").ds("ITX");
      DS_AstTax lin2 = null;
      // count is the number of item tax lines whose code is not empty, wherever they sit in the
      // set.
      int count = countTax(sds_tax);

      Rectangle rec = panItemTax.getBounds();

      // The row set only grows. Rows are added when the document has more coded taxes than rows
      // exist, and no control is ever removed.
      if (count > itemTaxesCount)
      {
         // The border is laid out for 14 rows, so it gains 20 px per row beyond 14, added to its
         // current height; for example, 17 taxes add 60 px.
         if (count > 14)
         {
            rec.setSize(rec.width, rec.height + (count - 14) * 20);
            panItemTax.setBounds(rec);
            panItemTax.repaint();
         }

         // New rows continue the 20 px stack, so row i starts at 455 + 20 * i; row index 14, the
         // fifteenth row, sits at 735.
         int zExtra = 20 * itemTaxesCount;
         for (int i = itemTaxesCount; i < count; i++)
         {
            itemTaxesCodes.add(i, elfFieldPool.getElfField());
            itemTaxesDesc.add(i, elfFieldPool.getElfField());
            itemTaxesAmt.add(i, elfFieldPool.getElfField());
            add(20 + y, 420 + z + zExtra, 25, 20, itemTaxesCodes.get(i), lng("Items Tax") + " " + (i + 1));
            add(60 + y, 420 + z + zExtra, 240, 20, itemTaxesDesc.get(i), lng("Items Tax Description") + " " + (i + 1));
            add(320 + y, 420 + z + zExtra, 120, 20, itemTaxesAmt.get(i), lng("Items Tax Amount") + " " + (i + 1));
            zExtra += 20;

            // Each new row is bound to line i + 1 and disabled at once, doing here what initFacets
            // and initRules do for the first rows.
            lin2 = (DS_AstTax) sds_tax.at(i + 1);
            addFacetNumericPositive(itemTaxesAmt.get(i), lin2.de("AMT"), "NMU");
            addFacetText(itemTaxesCodes.get(i), lin2.de("COD"), "UN3");
            addFacetText(itemTaxesDesc.get(i), lin2.de("DSC"), "X35");

            itemTaxesCodes.get(i).setEnabled(false);
            itemTaxesDesc.get(i).setEnabled(false);
            itemTaxesAmt.get(i).setEnabled(false);
         }

         // Recording the new count makes a later call start after these rows and makes a later
         // initTaxArrays rebuild the same number.
         setItemTaxesCount(count);
         getSpaceIndex().rebuilt(this);
         Dimension pageDim = getSize();
         // The page height grows by the same (count - 14) * 20 as the border, added to its current
         // size.
         pageDim.setSize(pageDim.width, pageDim.height + (count - 14) * 20);
         // grow the page so the enclosing scroll pane follows
         setSize(pageDim);
         setPreferredSize(pageDim);
         repaint();
      }
      else
      {
         // clear the item tax lines beyond the used ones
         for (int i = count + 1; i <= itemTaxesCount; i++)
         {
            lin2 = (DS_AstTax) sds_tax.at(i);
            lin2.de("AMT").tryToSetContentNull();
            lin2.de("COD").tryToSetContentNull();
            lin2.de("DSC").tryToSetContentNull();
         }
      }
   }

   private int countTax(KNumberedSubDataSet res_tax_sds)
   {
      int count = 0;
      DS_AstTax res_tax = null;
      // Walks every line from 1 to countDocuments() and counts those whose code, read with an
      // empty default, is not empty. Gaps are not detected, so the result is a count, not the last
      // used line number.
      for (int j = 1; j <= res_tax_sds.countDocuments(); j++)
      {
         res_tax = (DS_AstTax) res_tax_sds.getDocument(j);
         if (!"".equals(res_tax.de("COD").getString("")))
            count++;
      }
      return count;
   }

}
