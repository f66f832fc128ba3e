/*
 * Builds a valuation-note page of the declaration form. Page 1 carries a general segment with
 * declaration-wide costs, currencies and totals, and every page then shows one block per item,
 * each bound to one item sub-document. The constructor or loadDesktop calls init, which sizes the
 * per-item widget arrays (one slot on a one-item page, otherwise DS_Itm.getNbrOfItemsInPage()
 * slots), fills them from elfFieldPool and calls initVisualControlsI18n. initVisualControls lays
 * the widgets out, initFacets binds them to data elements and initRules disables the read-only
 * ones. The subDocuments list, kept sorted by connectNewDocument and trimmed by
 * disconnectSubDocument, decides which item fills which block, and pageFocused copies the
 * declaration's delivery terms into those items.
 */
package un.broker.asysad.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.SubDocument;
import so.kernel.core.interfaces.DocumentInterface;
import so.kernel.core.persistence.DesktopInputStream;
import so.kernel.core.persistence.DesktopOutputStream;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.DS_Sup;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Page whose height and number of item blocks depend on isOneItemPage and pageNumber. The widget
 * fields are transient, so Java serialization skips them; loadDesktop restores the plain state and
 * calls init, which rebuilds the per-item arrays.
 */
public class VP_ValItm extends AWVisualTemplate {

   /**
    * Returns the translated text for a message key from the un.asybrk bundle. The page's label
    * texts and widget descriptions are passed through it, so changing a key here changes what the
    * user reads.
    */
   private static String lng(String property) {
      return IntlObj.createMessage("un.asybrk", property);
   }

   /**
    * class identification version for the desktop serialization
    */
   private static final long serialVersionUID = 1L;

   /**
    * General-segment widgets, one per data element of the VGS set, plus the declaration's delivery
    * terms. Each is taken from the pool when the page object is built. initFacetsG binds them only
    * when pageNumber is 1, and pageFocused disables them on one-item pages after the first.
    */
   private transient ElfField Fcx_Vgs_Wrk = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Inv_Amt_Fcx = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Efr_Amt_Fcx = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Ifr_Amt_Fcx = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Ins_Amt_Fcx = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Otc_Amt_Fcx = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Ded_Amt_Fcx = elfFieldPool.getElfField();
   private transient ElfField Fcx_Vgs_Inv_Cur_Cod = elfFieldPool.getElfField();
   private transient ElfField Fcx_Vgs_Efr_Cur_Cod = elfFieldPool.getElfField();
   private transient ElfField Fcx_Vgs_Ifr_Cur_Cod = elfFieldPool.getElfField();
   private transient ElfField Fcx_Vgs_Ins_Cur_Cod = elfFieldPool.getElfField();
   private transient ElfField Fcx_Vgs_Otc_Cur_Cod = elfFieldPool.getElfField();
   private transient ElfField Fcx_Vgs_Ded_Cur_Cod = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Inv_Cur_Rat = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Efr_Cur_Rat = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Ifr_Cur_Rat = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Ins_Cur_Rat = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Otc_Cur_Rat = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Ded_Cur_Rat = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Inv_Amt_Nmu = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Efr_Amt_Nmu = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Ifr_Amt_Nmu = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Ins_Amt_Nmu = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Otc_Amt_Nmu = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Ded_Amt_Nmu = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Cst = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Cif = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Wgt_Grs = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Tod_Cod = elfFieldPool.getElfField();
   private transient ElfField Fld_Vgs_Tod_Plc = elfFieldPool.getElfField();
   /**
    * Label for DCU of the general segment; it is disabled in both initFacetsG and pageFocused. The
    * item blocks each have their own copy in Fld_Nat_Cur_Cod.
    */
   private transient ElfField Fld_Nat_Cur_CodG = elfFieldPool.getElfField();
   /**
    * Per-item widget arrays. Slot i belongs to block i on the page, which initFacets binds to
    * subDocuments.get(i), except that slot 0 may be bound to the attached data set instead. init
    * sizes every array to the same length and initFields fills them.
    */
   private transient ElfField[] Fld_Vit_Itm_nbr;
   private transient ElfField[] Fld_Vit_Inv_Amt_Fcx;
   private transient ElfField[] Fcx_Vit_Inv_Cur_Cod;
   private transient ElfField[] Fld_Vit_Inv_Cur_Rat;
   private transient ElfField[] Fld_Vit_Inv_Amt_Nmu;
   private transient ElfField[] Fld_Vit_Efr_Amt_Fcx;
   private transient ElfField[] Fcx_Vit_Efr_Cur_Cod;
   private transient ElfField[] Fld_Vit_Efr_Cur_Rat;
   private transient ElfField[] Fld_Vit_Efr_Amt_Nmu;
   private transient ElfField[] Fld_Vit_Ifr_Amt_Fcx;
   private transient ElfField[] Fcx_Vit_Ifr_Cur_Cod;
   private transient ElfField[] Fld_Vit_Ifr_Cur_Rat;
   private transient ElfField[] Fld_Vit_Ifr_Amt_Nmu;
   private transient ElfField[] Fld_Vit_Ins_Amt_Fcx;
   private transient ElfField[] Fcx_Vit_Ins_Cur_Cod;
   private transient ElfField[] Fld_Vit_Ins_Cur_Rat;
   private transient ElfField[] Fld_Vit_Ins_Amt_Nmu;
   private transient ElfField[] Fld_Vit_Otc_Amt_Fcx;
   private transient ElfField[] Fcx_Vit_Otc_Cur_Cod;
   private transient ElfField[] Fld_Vit_Otc_Cur_Rat;
   private transient ElfField[] Fld_Vit_Otc_Amt_Nmu;
   private transient ElfField[] Fld_Vit_Ded_Amt_Fcx;
   private transient ElfField[] Fcx_Vit_Ded_Cur_Cod;
   private transient ElfField[] Fld_Vit_Ded_Cur_Rat;
   private transient ElfField[] Fld_Vit_Ded_Amt_Nmu;
   private transient ElfField[] Fld_Vit_Cst;
   private transient ElfField[] Fld_Vit_Tod_Cod;
   private transient ElfField[] Fld_Vit_Tod_Plc;
   private transient ElfField[] Fld_Vit_Cif;
   private transient ElfField[] Fld_Vit_Stv;
   private transient ElfField[] Fcx_Vit_Su1_Cod;
   private transient ElfField[] Fcx_Vit_Su1_Nam;
   private transient ElfField[] Fld_Vit_Su1_Qty;
   private transient ElfField[] Fcx_Vit_Su2_Cod;
   private transient ElfField[] Fcx_Vit_Su2_Nam;
   private transient ElfField[] Fld_Vit_Su2_Qty;
   private transient ElfField[] Fld_Vit_Mkt_Rat;
   private transient ElfField[] Fld_Vit_Mkt_Cur_Cod;
   private transient ElfField[] Fld_Vit_Mkt_Bas_Dsc;
   private transient ElfField[] Fld_Vit_Mkt_Bas_Amt;
   private transient ElfField[] Fld_Vit_Mkt_Amt_Nmu;
   private transient ElfField[] Fld_Srp_Vin;
   /**
    * Kept as real JLabel objects, not plain text labels, so that setVisibleBlackBook can hide each
    * label together with its Fld_Srp_Vin field.
    */
   private transient JLabel[] Lab_vin;
   private transient ElfField[] Fld_Nat_Cur_Cod;
   /**
    * values for the Vit_itm_nbr() fields
    */
   private String[] value;

   /**
    * True when the page shows a single item. It fixes every array length at 1, lowers the
    * constructor height for pages after the first, and switches pageFocused and
    * focusFirstComponent to their special case. saveDesktop writes it and loadDesktop reads it
    * back.
    */
   private boolean isOneItemPage = false;
   /**
    * One-based page index. Only page 1 holds the general segment, and on that page every item
    * block is pushed down by 525 pixels to make room for it.
    */
   private int pageNumber;
   /**
    * Item sub-documents connected to this page, re-sorted with itemComparator after every add.
    * initFacets and pageFocused read them by block index, and both cap the block count at the list
    * size. It is saved in and restored from the desktop stream.
    */
   private transient List<KNumberedSubDocument> subDocuments = null;

   /**
    * Created in init, so it stays null until init has run; connectNewDocument sorts with it.
    */
   private transient ItemComparator itemComparator = null;

   /**
    * Set in init from the global property .AW.DecStd.3ItemsPerPage, where "Y" in any letter case
    * means true. When it is set, initFacets binds block 0 to subDocuments.get(0) rather than to
    * the page's attached data set.
    */
   private boolean is3ItemsPage = false;

   /**
    * Passes only the size arguments 900 and 600 and does not call init. subDocuments and the item
    * arrays therefore stay null until loadDesktop restores the saved state and runs init.
    */
   public VP_ValItm() {
      super("asybrk.SAD", 900, 600);
   }

   public VP_ValItm(boolean oneItemPage, int pageNumber) {
      // The height argument is 550 for a one-item page after the first, which holds a single
      // 525-pixel item block and no general segment. Every other combination gets 1000. Examples:
      // oneItemPage true with pageNumber 3 gives 550; pageNumber 1 gives 1000.
      super("asybrk.SAD", 890, oneItemPage? ((pageNumber > 1)? 550 : 1000) : 1000);
      isOneItemPage = oneItemPage;
      this.pageNumber = pageNumber;
      // The list must exist before init and before any connectNewDocument call, because both read
      // or add to it.
      subDocuments = new ArrayList<KNumberedSubDocument>();
      init();
   }

   @Override
   public void connectNewDocument (DocumentInterface subDoc) {
	   // The cast requires each connected sub-document to be a KNumberedSubDocument; any other
	   // type throws ClassCastException before the superclass is told about it.
	   subDocuments.add((KNumberedSubDocument)subDoc);
	   // Sorting after each add means block i shows the i-th item in comparator order, whatever
	   // order the items were connected in.
	   Collections.sort(subDocuments, itemComparator);
	   super.connectNewDocument(subDoc);
   }

   @Override
   public void destroy () {
      super.destroy();
   }

   @Override
   synchronized public void disconnectSubDocument (DocumentInterface subDoc) {
	   super.disconnectSubDocument(subDoc);
	   // The superclass disconnect runs first. Removing one element leaves the rest in sorted
	   // order, so no re-sort is needed. remove matches by equals, and a document that is not in
	   // the list leaves the list unchanged.
	   subDocuments.remove(subDoc);
   }

   /**
    * initialize the facets engine for the general part
    */

   public void initFacetsG () {
      // Binds every general-segment widget to its data element. The only caller here is
      // initFacets, and it calls this on page 1 only.
      D_asysad sad = (D_asysad)getDocument();
      VD_asysad vd = (VD_asysad)getVisualDocument();
      DataSet vgs, inv, amt, cur, efr, ifr, ins,
      otc, ded, wgt, tod;

      // The language stored in the visual document takes priority, and the component's locale is
      // used when none is stored. sadUtil.getLngIndexes turns the language into the string i_,
      // which is appended to column names to pick the description column of each lookup table.
      String lng = vd.locale == null? this.getLocale().getLanguage() : vd.locale;
      Object[] position = sadUtil.getLngIndexes(sad, lng);
      ((Integer)position[0]).intValue();
      String i_ = (String)position[1];

      vgs = ds("VGS");
      addFacetLabel(Fld_Nat_Cur_CodG, vgs.de("DCU"));
      Fld_Nat_Cur_CodG.setEnabled(false);

      inv = vgs.ds("INV");
      amt = inv.ds("AMT");
      cur = inv.ds("CUR");
      // In this segment only the invoice row uses addFacetBigDecimal, for its FCX and NMU amounts;
      // the other cost rows bind the same elements with addFacetNumeric and the same format keys.
      addFacetBigDecimal(Fld_Vgs_Inv_Amt_Fcx, amt.de("FCX"), "OthCurVal");
      // Column spec for the currency lookup. The suffix selects one description column: for
      // example, i_ "2" gives "CUR_DSC2". Suffix "4" shows CUR_DSC and CUR_DSC2 side by side
      // instead, and suffix "5" adds CUR_DSC3 as a third column.
      String descrz1 = "CUR_COD [UN3] * 35; CUR_DSC"+i_+" [X35] 220";
      if ("4".equals(i_))
         descrz1 = "CUR_COD [UN3] * 35; CUR_DSC [X35] 220; CUR_DSC2 [X35] 220";
      if ("5".equals(i_))
         descrz1 = "CUR_COD [UN3] * 35; CUR_DSC [X35] 220; CUR_DSC2 [X35] 220; CUR_DSC3 [X35] 220";
      // All six currency-code fields of the segment use this same UN_CUR_TAB model (index 0) and
      // the same descrz1 spec.
      addFacetHistorize(Fcx_Vgs_Inv_Cur_Cod, cur.de("COD"), DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), descrz1);
      addFacetNumeric(Fld_Vgs_Inv_Cur_Rat, cur.de("RAT"), "RAT");
      addFacetBigDecimal(Fld_Vgs_Inv_Amt_Nmu, amt.de("NMU"), "NMU");

      // Each remaining block (EFR, IFR, INS, OTC, DED) repeats the INV pattern: AMT FCX, then CUR
      // COD, then CUR RAT, then AMT NMU. The amt and cur locals are reassigned for each block, so
      // each reassignment must come before that block's bindings.
      efr = vgs.ds("EFR");
      amt = efr.ds("AMT");
      cur = efr.ds("CUR");
      addFacetNumeric(Fld_Vgs_Efr_Amt_Fcx, amt.de("FCX"), "OthCurVal");
      addFacetHistorize(Fcx_Vgs_Efr_Cur_Cod, cur.de("COD"), DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), descrz1);
      addFacetNumeric(Fld_Vgs_Efr_Cur_Rat, cur.de("RAT"), "RAT");
      addFacetNumeric(Fld_Vgs_Efr_Amt_Nmu, amt.de("NMU"), "NMU");

      ifr = vgs.ds("IFR");
      amt = ifr.ds("AMT");
      cur = ifr.ds("CUR");
      addFacetNumeric(Fld_Vgs_Ifr_Amt_Fcx, amt.de("FCX"), "OthCurVal");
      addFacetHistorize(Fcx_Vgs_Ifr_Cur_Cod, cur.de("COD"), DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), descrz1);
      addFacetNumeric(Fld_Vgs_Ifr_Cur_Rat, cur.de("RAT"), "RAT");
      addFacetNumeric(Fld_Vgs_Ifr_Amt_Nmu, amt.de("NMU"), "NMU");

      ins = vgs.ds("INS");
      amt = ins.ds("AMT");
      cur = ins.ds("CUR");
      addFacetNumeric(Fld_Vgs_Ins_Amt_Fcx, amt.de("FCX"), "OthCurVal");
      addFacetHistorize(Fcx_Vgs_Ins_Cur_Cod, cur.de("COD"), DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), descrz1);
      addFacetNumeric(Fld_Vgs_Ins_Cur_Rat, cur.de("RAT"), "RAT");
      addFacetNumeric(Fld_Vgs_Ins_Amt_Nmu, amt.de("NMU"), "NMU");

      otc = vgs.ds("OTC");
      amt = otc.ds("AMT");
      cur = otc.ds("CUR");
      addFacetNumeric(Fld_Vgs_Otc_Amt_Fcx, amt.de("FCX"), "OthCurVal");
      addFacetHistorize(Fcx_Vgs_Otc_Cur_Cod, cur.de("COD"), DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), descrz1);
      addFacetNumeric(Fld_Vgs_Otc_Cur_Rat, cur.de("RAT"), "RAT");
      addFacetNumeric(Fld_Vgs_Otc_Amt_Nmu, amt.de("NMU"), "NMU");

      ded = vgs.ds("DED");
      amt = ded.ds("AMT");
      cur = ded.ds("CUR");
      addFacetNumeric(Fld_Vgs_Ded_Amt_Fcx, amt.de("FCX"), "OthCurVal");
      addFacetHistorize(Fcx_Vgs_Ded_Cur_Cod, cur.de("COD"), DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), descrz1);
      addFacetNumeric(Fld_Vgs_Ded_Cur_Rat, cur.de("RAT"), "RAT");
      addFacetNumeric(Fld_Vgs_Ded_Amt_Nmu, amt.de("NMU"), "NMU");

      wgt = vgs.ds("WGT");
      // Gross mass and the segment's CST total are bound with the WGT and NMU formats
      // respectively.
      addFacetNumeric(Fld_Vgs_Wgt_Grs, wgt.de("GRS"), "WGT");
      addFacetNumeric(Fld_Vgs_Cst, vgs.de("CST"), "NMU");

      // Delivery terms come from the declaration's TPT TOD set, not from VGS. The code field uses
      // the UN_TOD_TAB lookup with the column TOD_CODNAM plus the language suffix.
      tod = sad.ds("TPT").ds("TOD");
      addFacetHistorize(Fld_Vgs_Tod_Cod, tod.de("COD"), DHMMapManager.getModel(sad, "UN_TOD_TAB", 0), "TOD_CODNAM"+i_);
      addFacetText(Fld_Vgs_Tod_Plc, tod.de("PLC"), "X35");

      addFacetNumeric(Fld_Vgs_Cif, vgs.de("CIF"), "NMU");

      // The working-mode choices come from the document's vgs_wrk member.
      addFacetChoice(Fcx_Vgs_Wrk, vgs.de("WRK"), sad.vgs_wrk);
   }

    /**
    * initialize the facets engine for the first item (default item at the
    * loading of the desktop)
    */
   public void initFacets() {
      // The general segment is bound first and on page 1 only, which matches initVisualControls,
      // since that method lays the segment out only on page 1.
      if (pageNumber == 1)
         initFacetsG();

      D_asysad sad = (D_asysad)getDocument();
      VD_asysad vd = (VD_asysad)getVisualDocument();
      DataSet vit, inv, amt, cur, efr, ifr, ins,
               otc, ded, tod, mkt, bse, tar;

      // Same language resolution as in initFacetsG, repeated so that item blocks also follow
      // vd.locale when pages after the first have no general segment.
      String lng = vd.locale == null? this.getLocale().getLanguage() : vd.locale;
      Object[] position = sadUtil.getLngIndexes(sad, lng);
      ((Integer)position[0]).intValue();
      String i_ = (String)position[1];

      sad.ds("ITM");
      // The number of blocks bound is capped at the number of connected items. Example: with a
      // page size of 3 and 2 items, only blocks 0 and 1 get facets, and block 2's widgets stay
      // unbound.
      int nbrOfItemsInPage = isOneItemPage? 1 : DS_Itm.getNbrOfItemsInPage();

      if(nbrOfItemsInPage > subDocuments.size()){
    	  nbrOfItemsInPage = subDocuments.size();
      }

      for(int i=0; i < nbrOfItemsInPage; i++){
          DataSet itm1 = null;
          // Block 0 normally shows the data set attached to this page. With the 3-items-per-page
          // setting on, it takes the first sorted sub-document like the other blocks.
          if(i==0){
        	 if(is3ItemsPage)
        		 itm1 = subDocuments.get(i);
        	 else
        		 itm1 = this.getAttachedDataSet();
          }
          else
        	  itm1 = subDocuments.get(i);

         new Data();
         // The block's item-number field shows the item's RNK element; initRules makes it
         // read-only.
         addFacetNumeric(Fld_Vit_Itm_nbr[i],
               itm1.de("RNK"),"Itm_Nbr");

         vit = itm1.ds("VIT");
         // Each block shows the DCU of its own item's VIT set and keeps it disabled.
         addFacetLabel(Fld_Nat_Cur_Cod[i], vit.de("DCU"));
         Fld_Nat_Cur_Cod[i].setEnabled(false);

         inv = vit.ds("INV");
         amt = inv.ds("AMT");
         cur = inv.ds("CUR");
         addFacetNumeric(Fld_Vit_Inv_Amt_Fcx[i], amt.de("FCX"), "OthCurVal");
         // descrz1 is the currency spec, as in initFacetsG. descrz2 and descrz3 are
         // unit-of-measure specs that differ only in where "*" sits: on the code column for the
         // code widgets, and on the description column for the name widgets. Suffixes "4" and "5"
         // widen all three specs in the same way.
         String descrz1 = "CUR_COD [UN3] * 35; CUR_DSC"+i_+" [X35] 220";
         String descrz2 = "UOM_COD [UN3] * 35; UOM_DSC"+i_+" [X35] 200";
         String descrz3 = "UOM_COD [UN3] 35; UOM_DSC"+i_+" [X35] * 200";
         if ("4".equals(i_)) {
            descrz1 = "CUR_COD [UN3] * 35; CUR_DSC [X35] 220; CUR_DSC2 [X35] 220";
            descrz2 = "UOM_COD [UN3] * 35; UOM_DSC [X35] 200; UOM_DSC2 [X35] 200";
            descrz3 = "UOM_COD [UN3] 35; UOM_DSC [X35] * 200; UOM_DSC2 [X35] 200";
         }
         if ("5".equals(i_)) {
            descrz1 = "CUR_COD [UN3] * 35; CUR_DSC [X35] 220; CUR_DSC2 [X35] 220; CUR_DSC3 [X35] 220";
            descrz2 = "UOM_COD [UN3] * 35; UOM_DSC [X35] 200; UOM_DSC2 [X35] 200; UOM_DSC3 [X35] 200";
            descrz3 = "UOM_COD [UN3] 35; UOM_DSC [X35] * 200; UOM_DSC2 [X35] 200; UOM_DSC3 [X35] 200";
         }
         // Every item-level currency code uses the UN_CUR_TAB model at index 0 with descrz1, the
         // same as the general segment.
         addFacetHistorize(Fcx_Vit_Inv_Cur_Cod[i], cur.de("COD"), DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), descrz1);
         addFacetNumeric(Fld_Vit_Inv_Cur_Rat[i], cur.de("RAT"), "RAT");
         addFacetNumeric(Fld_Vit_Inv_Amt_Nmu[i], amt.de("NMU"), "NMU");

         efr = vit.ds("EFR");
         amt = efr.ds("AMT");
         cur = efr.ds("CUR");
         // Unlike the general segment's invoice row, every item amount, including the invoice
         // amounts, is bound with addFacetNumeric.
         addFacetNumeric(Fld_Vit_Efr_Amt_Fcx[i], amt.de("FCX"), "OthCurVal");
         addFacetHistorize(Fcx_Vit_Efr_Cur_Cod[i], cur.de("COD"), DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), descrz1);
         addFacetNumeric(Fld_Vit_Efr_Cur_Rat[i], cur.de("RAT"), "RAT");
         addFacetNumeric(Fld_Vit_Efr_Amt_Nmu[i], amt.de("NMU"), "NMU");

         ifr = vit.ds("IFR");
         amt = ifr.ds("AMT");
         cur = ifr.ds("CUR");
         addFacetNumeric(Fld_Vit_Ifr_Amt_Fcx[i], amt.de("FCX"), "OthCurVal");
         addFacetHistorize(Fcx_Vit_Ifr_Cur_Cod[i], cur.de("COD"), DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), descrz1);
         addFacetNumeric(Fld_Vit_Ifr_Cur_Rat[i], cur.de("RAT"), "RAT");
         addFacetNumeric(Fld_Vit_Ifr_Amt_Nmu[i], amt.de("NMU"), "NMU");

         ins = vit.ds("INS");
         amt = ins.ds("AMT");
         cur = ins.ds("CUR");
         addFacetNumeric(Fld_Vit_Ins_Amt_Fcx[i], amt.de("FCX"), "OthCurVal");
         addFacetHistorize(Fcx_Vit_Ins_Cur_Cod[i], cur.de("COD"), DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), descrz1);
         addFacetNumeric(Fld_Vit_Ins_Cur_Rat[i], cur.de("RAT"), "RAT");
         addFacetNumeric(Fld_Vit_Ins_Amt_Nmu[i], amt.de("NMU"), "NMU");

         otc = vit.ds("OTC");
         amt = otc.ds("AMT");
         cur = otc.ds("CUR");
         addFacetNumeric(Fld_Vit_Otc_Amt_Fcx[i], amt.de("FCX"), "OthCurVal");
         addFacetHistorize(Fcx_Vit_Otc_Cur_Cod[i], cur.de("COD"), DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), descrz1);
         addFacetNumeric(Fld_Vit_Otc_Cur_Rat[i], cur.de("RAT"), "RAT");
         addFacetNumeric(Fld_Vit_Otc_Amt_Nmu[i], amt.de("NMU"), "NMU");

         ded = vit.ds("DED");
         amt = ded.ds("AMT");
         cur = ded.ds("CUR");
         addFacetNumeric(Fld_Vit_Ded_Amt_Fcx[i], amt.de("FCX"), "OthCurVal");
         addFacetHistorize(Fcx_Vit_Ded_Cur_Cod[i], cur.de("COD"), DHMMapManager.getModel(sad, "UN_CUR_TAB", 0), descrz1);
         addFacetNumeric(Fld_Vit_Ded_Cur_Rat[i], cur.de("RAT"), "RAT");
         addFacetNumeric(Fld_Vit_Ded_Amt_Nmu[i], amt.de("NMU"), "NMU");
         // Cost total, CIF, statistical value and the BLK SRP retail price are all read from this
         // item's own sets.
         addFacetNumeric(Fld_Vit_Cst[i], vit.de("CST"), "NMU");
         addFacetNumeric(Fld_Srp_Vin[i], itm1.ds("BLK").de("SRP"), "NMU");

         // The item block's delivery terms are bound to the declaration's TPT TOD, not the item's.
         // They use plain text facets with no lookup, and initRules disables them. pageFocused
         // separately copies these values into each non-empty item's own TPT TOD.
         tod = sad.ds("TPT").ds("TOD");
         addFacetText(Fld_Vit_Tod_Cod[i], tod.de("COD"), "X3");
         addFacetText(Fld_Vit_Tod_Plc[i], tod.de("PLC"), "X35");
         addFacetNumeric(Fld_Vit_Cif[i], vit.de("CIF"), "NMU");
         addFacetNumeric(Fld_Vit_Stv[i], vit.de("STV"), "NMU");
         tar = itm1.ds("TAR");
         // The cast assumes the item's TAR SUP set is a KNumberedSubDataSet. The double cast
         // through Object below lets the element returned by at be cast to DS_Sup whatever type at
         // is declared to return.
         KNumberedSubDataSet sds_sup = (KNumberedSubDataSet)tar.ds("SUP");
         DS_Sup sup = null;

         // supplementary units are entries 2 and 3 of the SUP repeater
         sup = (DS_Sup)(Object)sds_sup.at(2);
         // For the unit lookup, the code widget uses model index 0 with descrz2, and the name
         // widget uses index 1 with descrz3.
         addFacetHistorize(Fcx_Vit_Su1_Cod[i], sup.de("COD"), DHMMapManager.getModel(sad, "UN_UOM_TAB", 0), descrz2);
         addFacetHistorize(Fcx_Vit_Su1_Nam[i], sup.de("NAM"), DHMMapManager.getModel(sad, "UN_UOM_TAB", 1), descrz3);
         addFacetNumeric(Fld_Vit_Su1_Qty[i], sup.de("QTY"), "SUP");

         sup = (DS_Sup)(Object)sds_sup.at(3);
         addFacetHistorize(Fcx_Vit_Su2_Cod[i], sup.de("COD"), DHMMapManager.getModel(sad, "UN_UOM_TAB", 0), descrz2);
         addFacetHistorize(Fcx_Vit_Su2_Nam[i], sup.de("NAM"), DHMMapManager.getModel(sad, "UN_UOM_TAB", 1), descrz3);
         addFacetNumeric(Fld_Vit_Su2_Qty[i], sup.de("QTY"), "SUP");


         // MKT gives the market rate, a free-text currency and the market amount; its BSE subset
         // gives the basis description and basis amount.
         mkt = vit.ds("MKT");
         addFacetNumeric(Fld_Vit_Mkt_Rat[i], mkt.de("RAT"), "OthCurVal");
         addFacetText(Fld_Vit_Mkt_Cur_Cod[i], mkt.de("CUR"), "X17");

         bse = mkt.ds("BSE");
         addFacetText(Fld_Vit_Mkt_Bas_Dsc[i], bse.de("DSC"), "X35");
         addFacetNumeric(Fld_Vit_Mkt_Bas_Amt[i], bse.de("AMT"), "NMU");
         addFacetNumeric(Fld_Vit_Mkt_Amt_Nmu[i], mkt.de("AMT"), "NMU");
      }
   }

    public void initRules() {
      // Disables the item number, delivery terms, supplementary unit codes and names, and the
      // retail-price field in every slot, then hides the retail-price label and field. Unlike
      // initFacets, the loop covers all slots, not only those with a connected item.
      int nbrOfItemsInPage = isOneItemPage? 1 : DS_Itm.getNbrOfItemsInPage();
      for(int i=0; i < nbrOfItemsInPage; i++){
         Fld_Vit_Itm_nbr[i].setEnabled(false);
         Fld_Vit_Tod_Cod[i].setEnabled(false);
         Fld_Vit_Tod_Plc[i].setEnabled(false);
         Fcx_Vit_Su1_Cod[i].setEnabled(false);
         Fcx_Vit_Su1_Nam[i].setEnabled(false);
         Fcx_Vit_Su2_Cod[i].setEnabled(false);
         Fcx_Vit_Su2_Nam[i].setEnabled(false);
         Fld_Srp_Vin[i].setEnabled(false);
        }
      setVisibleBlackBook(false);
   }

   /**
    * initialize the controls for the general part of the page
    */
   public void initVisualControlsG() {
      // gap stays 0 here, so each "+ gap" term adds nothing. The segment fills the top of page 1
      // down to y 480, and the item blocks start at 525.
      int gap = 0;
      // The segment title stripe sits at y 0; initVisualControls then places the item title stripe
      // at 525 on this page.
      addTitleStripeAndFlag(0, 0, 890, 25, lng("SAD")+" - "+lng("Valuation Note - General segment"));

      add(20 + gap,  50, 90, 18, lng("Working mode"));

      // One unnamed border, from y 80 to 480, frames the cost rows, totals and delivery terms of
      // the segment.
      addTitledBorder(10, 80, 880, 400, "");
      // Costs and currencies
      add(240 + gap, 90, 100, 24, lng("Amount"));
      add(432 + gap, 90, 60, 24, lng("FCX code"));
      add(530 + gap, 90, 100, 24, lng("Exchange rate"));
      add(700 + gap, 90, 141, 24, lng("Amount in"));
      add(20 + gap, 135, 210, 24, lng("Invoice value ...................................................."));
      add(20 + gap, 165, 210, 24, lng("External Freight ..........(import)..............."));
      add(20 + gap, 195, 210, 24, lng("Internal Freight ................................................."));
      add(20 + gap, 225, 210, 24, lng("Insurance ....................(import)..................."));
      add(20 + gap, 255, 210, 24, lng("Other costs .................(import).................."));
      add(20 + gap, 285, 210, 24, lng("Deductions ......................................................"));
      add(390 + gap, 135, 20, 24, lng("in"));
      add(390 + gap, 160, 20, 24, lng("in"));
      add(390 + gap, 185, 20, 24, lng("in"));
      add(390 + gap, 210, 20, 24, lng("in"));
      add(390 + gap, 235, 20, 24, lng("in"));
      add(390 + gap, 260, 20, 24, lng("in"));
      add(390 + gap, 285, 20, 24, lng("in"));
      add(20 + gap,  345, 220, 24, lng("Total gross mass"));
      add(20 + gap,  375, 140, 24, lng("Delivery terms"));
      add(540 + gap, 345, 100, 24, lng("Total Costs"));
      add(540 + gap, 375, 100, 24, lng("CIF value"));
      // The working-mode choice sits beside its label at y 50, above the framed area.
      add(115 + gap,  50, 230, 18, Fcx_Vgs_Wrk, lng("Calculation working mode"));
      add(240 + gap, 135, 135, 18, Fld_Vgs_Inv_Amt_Fcx, lng("Amount of the invoice in foreign currency"));
      add(240 + gap, 165, 135, 18, Fld_Vgs_Efr_Amt_Fcx, lng("Amount of the external freight in foreign currency"));
      add(240 + gap, 195, 135, 18, Fld_Vgs_Ifr_Amt_Fcx, lng("Amount of the internal freight in foreign currency"));
      add(240 + gap, 225, 135, 18, Fld_Vgs_Ins_Amt_Fcx, lng("Amount of the insurance in foreign currency"));
      add(240 + gap, 255, 135, 18, Fld_Vgs_Otc_Amt_Fcx, lng("Amount of the other costs in foreign currency"));
      add(240 + gap, 285, 135, 18, Fld_Vgs_Ded_Amt_Fcx, lng("Amount of the deductions in foreign currency"));
      add(432 + gap, 135, 45, 18, Fcx_Vgs_Inv_Cur_Cod, lng("Currency code for the invoice"));
      add(530 + gap, 135, 141, 18, Fld_Vgs_Inv_Cur_Rat, lng("Currency rate for the invoice"));
      add(432 + gap, 165, 45, 18, Fcx_Vgs_Efr_Cur_Cod, lng("Currency code for the external freight"));
      add(530 + gap, 165, 141, 18, Fld_Vgs_Efr_Cur_Rat, lng("Exchange rate for the external freight"));
      add(432 + gap, 195, 45, 18, Fcx_Vgs_Ifr_Cur_Cod, lng("Currency code for the internal freight"));
      add(530 + gap, 195, 141, 18, Fld_Vgs_Ifr_Cur_Rat, lng("Exchange rate for the internal freight"));
      add(432 + gap, 225, 45, 18, Fcx_Vgs_Ins_Cur_Cod, lng("Currency code for the insurance"));
      add(530 + gap, 225, 141, 18, Fld_Vgs_Ins_Cur_Rat, lng("Exchange rate for the insurance"));
      add(432 + gap, 255, 45, 18, Fcx_Vgs_Otc_Cur_Cod, lng("Currency code for the other costs"));
      add(530 + gap, 255, 141, 18, Fld_Vgs_Otc_Cur_Rat, lng("Exchange rate for the other costs"));
      add(432 + gap, 285, 45, 18, Fcx_Vgs_Ded_Cur_Cod, lng("Currency code for the deductions"));
      add(530 + gap, 285, 141, 18, Fld_Vgs_Ded_Cur_Rat, lng("Exchange rate for the deductions"));
      // The segment's national-currency label sits in the header row at y 90, to the right of the
      // "Amount in" heading.
      add(832 + gap, 90, 40, 24, Fld_Nat_Cur_CodG, lng("National currency"));
      add(700 + gap, 135, 177, 18, Fld_Vgs_Inv_Amt_Nmu, lng("Amount of the invoice in national monetary units"));
      add(700 + gap, 165, 177, 18, Fld_Vgs_Efr_Amt_Nmu, lng("Amount of the external freight in national monetary units"));
      add(700 + gap, 195, 177, 18, Fld_Vgs_Ifr_Amt_Nmu, lng("Amount of the internal freight in national monetary units"));
      add(700 + gap, 225, 177, 18, Fld_Vgs_Ins_Amt_Nmu, lng("Amount of the insurance in national monetary units"));
      add(700 + gap, 255, 177, 18, Fld_Vgs_Otc_Amt_Nmu, lng("Amount of the other costs in national monetary units"));
      add(700 + gap, 285, 177, 18, Fld_Vgs_Ded_Amt_Nmu, lng("Amount of the deductions in national monetary units"));
      add(160 + gap, 375, 45, 18, Fld_Vgs_Tod_Cod, lng("Incoterms, code"));
      add(220 + gap, 375, 252, 18, Fld_Vgs_Tod_Plc, lng("Incoterms, place"));
      add(160 + gap, 345,  174,  18, Fld_Vgs_Wgt_Grs, lng("Gross mass"));
      add(680 + gap, 345,  177,  18, Fld_Vgs_Cst, lng("Total amount of added costs in national monetary units"));
      add(680 + gap, 375,  177,  18, Fld_Vgs_Cif, lng("Total CIF amount in national monetary units"));
   }

   /**
    * initialize the controls for calc management
    */
   public void initVisualControls() {
      // On page 1 the general segment is laid out first, and the item title stripe moves down to y
      // 525; on other pages the stripe sits at 0.
      int gap = 0;
      if (pageNumber == 1) {
         initVisualControlsG();
         gap = 525;
      }
      addTitleStripeAndFlag(0, gap, 890, 25, lng("SAD")+" - "+lng("Valuation Note - Item"));

      int nbrOfItemsInPage = isOneItemPage? 1 : DS_Itm.getNbrOfItemsInPage();
      // The vertical offset of each block is computed in initVisualControls(int), from its index
      // and the page number.
      for(int i=0; i < nbrOfItemsInPage; i++)
         initVisualControls(i);
   }

   /**
    * performs the intermediate reinit
    */
   public void intermediateReinit() {
      // Refreshes only the translated texts and leaves the facets and layout as they are.
      initVisualControlsI18n();
   }

   /**
    * management of the change of language of the document
    * @param l new language of the document
    */
   @Override
   public void languageChanged (Locale l) {
      D_asysad doc = (D_asysad)getDocument();
      VD_asysad vd = (VD_asysad)getVisualDocument();
      // Returns without doing anything until both the document and the visual document are
      // attached.
      if (vd == null || doc == null) return;
      super.languageChanged(l);
      // Stores the new language in vd.locale so that later facet binding picks description columns
      // for it. Every facet is removed before reinit runs, so bindings made with the old language
      // suffix do not remain.
      vd.locale = l.getLanguage();
      removeAllFacets();
      reinit();
   }
    @Override
    public void loadDesktop(DesktopInputStream sis) throws IOException, ClassNotFoundException {
      // Reads in exactly the order saveDesktop writes: the one-item flag, the item list, then the
      // page number. init runs after these are restored, because the array sizes depend on
      // isOneItemPage, and before the superclass reads its own part of the stream.
      isOneItemPage = sis.readBoolean();
      subDocuments = (ArrayList<KNumberedSubDocument>)sis.readObject();
      pageNumber = sis.readInt();
      init();
      super.loadDesktop(sis);
    }
   /**
    * perform the standard <B>KView</B>s save method
    * @param sos - the <B>DesktopOutputStream</B> to store a file for the Desktop
    * @exception IOException if a write error occurs
    */
   @Override
   public void saveDesktop(DesktopOutputStream sos) throws IOException {
      // The write order must match the read order in loadDesktop, and this page's state goes
      // before the superclass state.
      sos.writeBoolean(isOneItemPage);
      sos.writeObject(subDocuments);
      sos.writeInt(pageNumber);
      super.saveDesktop(sos);
   }

   /**
    * sets the visibility of the BlackBookAmount label and the field
    * @param visible
    */
   public void setVisibleBlackBook(boolean visible){
      // Applies to every slot so that each label and its field change together; initRules calls it
      // with false.
      int nbrOfItemsInPage = isOneItemPage? 1 : DS_Itm.getNbrOfItemsInPage();
      for(int i=0; i < nbrOfItemsInPage; i++){
         Fld_Srp_Vin[i].setVisible(visible);
         Lab_vin[i].setVisible(visible);
      }
   }

	private void init() {
		// Read again on each init and never saved, so a desktop load uses the current global
		// setting rather than the one that was active when the page was saved.
		is3ItemsPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));

		// Same sizing rule as everywhere else: 1 on a one-item page, otherwise the configured page
		// size. Every loop over the arrays depends on this length.
		int nbrRef = isOneItemPage ? 1 : DS_Itm.getNbrOfItemsInPage();

		Fld_Vit_Itm_nbr = new ElfField[nbrRef];
		Fld_Vit_Inv_Amt_Fcx = new ElfField[nbrRef];
		Fcx_Vit_Inv_Cur_Cod = new ElfField[nbrRef];
		Fld_Vit_Inv_Cur_Rat = new ElfField[nbrRef];
		Fld_Vit_Inv_Amt_Nmu = new ElfField[nbrRef];
		Fld_Vit_Efr_Amt_Fcx = new ElfField[nbrRef];
		Fcx_Vit_Efr_Cur_Cod = new ElfField[nbrRef];
		Fld_Vit_Efr_Cur_Rat = new ElfField[nbrRef];
		Fld_Vit_Efr_Amt_Nmu = new ElfField[nbrRef];
		Fld_Vit_Ifr_Amt_Fcx = new ElfField[nbrRef];
		Fcx_Vit_Ifr_Cur_Cod = new ElfField[nbrRef];
		Fld_Vit_Ifr_Cur_Rat = new ElfField[nbrRef];
		Fld_Vit_Ifr_Amt_Nmu = new ElfField[nbrRef];
		Fld_Vit_Ins_Amt_Fcx = new ElfField[nbrRef];
		Fcx_Vit_Ins_Cur_Cod = new ElfField[nbrRef];
		Fld_Vit_Ins_Cur_Rat = new ElfField[nbrRef];
		Fld_Vit_Ins_Amt_Nmu = new ElfField[nbrRef];
		Fld_Vit_Otc_Amt_Fcx = new ElfField[nbrRef];
		Fcx_Vit_Otc_Cur_Cod = new ElfField[nbrRef];
		Fld_Vit_Otc_Cur_Rat = new ElfField[nbrRef];
		Fld_Vit_Otc_Amt_Nmu = new ElfField[nbrRef];
		Fld_Vit_Ded_Amt_Fcx = new ElfField[nbrRef];
		Fcx_Vit_Ded_Cur_Cod = new ElfField[nbrRef];
		Fld_Vit_Ded_Cur_Rat = new ElfField[nbrRef];
		Fld_Vit_Ded_Amt_Nmu = new ElfField[nbrRef];
		Fld_Vit_Cst = new ElfField[nbrRef];
		Fld_Vit_Tod_Cod = new ElfField[nbrRef];
		Fld_Vit_Tod_Plc = new ElfField[nbrRef];
		Fld_Vit_Cif = new ElfField[nbrRef];
		Fld_Vit_Stv = new ElfField[nbrRef];
		Fcx_Vit_Su1_Cod = new ElfField[nbrRef];
		Fcx_Vit_Su1_Nam = new ElfField[nbrRef];
		Fld_Vit_Su1_Qty = new ElfField[nbrRef];
		Fcx_Vit_Su2_Cod = new ElfField[nbrRef];
		Fcx_Vit_Su2_Nam = new ElfField[nbrRef];
		Fld_Vit_Su2_Qty = new ElfField[nbrRef];
		Fld_Vit_Mkt_Rat = new ElfField[nbrRef];
		Fld_Vit_Mkt_Cur_Cod = new ElfField[nbrRef];
		Fld_Vit_Mkt_Bas_Dsc = new ElfField[nbrRef];
		Fld_Vit_Mkt_Bas_Amt = new ElfField[nbrRef];
		Fld_Vit_Mkt_Amt_Nmu = new ElfField[nbrRef];
		Fld_Srp_Vin = new ElfField[nbrRef];
		Lab_vin = new JLabel[nbrRef];
		Fld_Nat_Cur_Cod = new ElfField[nbrRef];
		value = new String[3];

		// Must exist before the first connectNewDocument, which sorts with it.
		itemComparator = new ItemComparator();

		// Every array must exist before initFields fills it, and texts are translated last, once
		// the widgets are in place.
		initFields();
		initVisualControlsI18n();
	}

	private void initFields() {

		// The loop bound repeats the sizing rule from init, so it must stay equal to the array
		// lengths. Each slot gets a fresh field from the pool, and Lab_vin gets a new JLabel.
		int nbrRef = isOneItemPage ? 1 : DS_Itm.getNbrOfItemsInPage();
		for (int i = 0; i < nbrRef; i++) {
			Fld_Vit_Itm_nbr[i] = elfFieldPool.getElfField();
			Fld_Vit_Inv_Amt_Fcx[i] = elfFieldPool.getElfField();
			Fcx_Vit_Inv_Cur_Cod[i] = elfFieldPool.getElfField();
			Fld_Vit_Inv_Cur_Rat[i] = elfFieldPool.getElfField();
			Fld_Vit_Inv_Amt_Nmu[i] = elfFieldPool.getElfField();
			Fld_Vit_Efr_Amt_Fcx[i] = elfFieldPool.getElfField();
			Fcx_Vit_Efr_Cur_Cod[i] = elfFieldPool.getElfField();
			Fld_Vit_Efr_Cur_Rat[i] = elfFieldPool.getElfField();
			Fld_Vit_Efr_Amt_Nmu[i] = elfFieldPool.getElfField();
			Fld_Vit_Ifr_Amt_Fcx[i] = elfFieldPool.getElfField();
			Fcx_Vit_Ifr_Cur_Cod[i] = elfFieldPool.getElfField();
			Fld_Vit_Ifr_Cur_Rat[i] = elfFieldPool.getElfField();
			Fld_Vit_Ifr_Amt_Nmu[i] = elfFieldPool.getElfField();
			Fld_Vit_Ins_Amt_Fcx[i] = elfFieldPool.getElfField();
			Fcx_Vit_Ins_Cur_Cod[i] = elfFieldPool.getElfField();
			Fld_Vit_Ins_Cur_Rat[i] = elfFieldPool.getElfField();
			Fld_Vit_Ins_Amt_Nmu[i] = elfFieldPool.getElfField();
			Fld_Vit_Otc_Amt_Fcx[i] = elfFieldPool.getElfField();
			Fcx_Vit_Otc_Cur_Cod[i] = elfFieldPool.getElfField();
			Fld_Vit_Otc_Cur_Rat[i] = elfFieldPool.getElfField();
			Fld_Vit_Otc_Amt_Nmu[i] = elfFieldPool.getElfField();
			Fld_Vit_Ded_Amt_Fcx[i] = elfFieldPool.getElfField();
			Fcx_Vit_Ded_Cur_Cod[i] = elfFieldPool.getElfField();
			Fld_Vit_Ded_Cur_Rat[i] = elfFieldPool.getElfField();
			Fld_Vit_Ded_Amt_Nmu[i] = elfFieldPool.getElfField();
			Fld_Vit_Cst[i] = elfFieldPool.getElfField();
			Fld_Vit_Tod_Cod[i] = elfFieldPool.getElfField();
			Fld_Vit_Tod_Plc[i] = elfFieldPool.getElfField();
			Fld_Vit_Cif[i] = elfFieldPool.getElfField();
			Fld_Vit_Stv[i] = elfFieldPool.getElfField();
			Fcx_Vit_Su1_Cod[i] = elfFieldPool.getElfField();
			Fcx_Vit_Su1_Nam[i] = elfFieldPool.getElfField();
			Fld_Vit_Su1_Qty[i] = elfFieldPool.getElfField();
			Fcx_Vit_Su2_Cod[i] = elfFieldPool.getElfField();
			Fcx_Vit_Su2_Nam[i] = elfFieldPool.getElfField();
			Fld_Vit_Su2_Qty[i] = elfFieldPool.getElfField();
			Fld_Vit_Mkt_Rat[i] = elfFieldPool.getElfField();
			Fld_Vit_Mkt_Cur_Cod[i] = elfFieldPool.getElfField();
			Fld_Vit_Mkt_Bas_Dsc[i] = elfFieldPool.getElfField();
			Fld_Vit_Mkt_Bas_Amt[i] = elfFieldPool.getElfField();
			Fld_Vit_Mkt_Amt_Nmu[i] = elfFieldPool.getElfField();
			Fld_Srp_Vin[i] = elfFieldPool.getElfField();
			Lab_vin[i] = new JLabel();
			Fld_Nat_Cur_Cod[i] = elfFieldPool.getElfField();
			value[i] = "".intern();
		}
	}

    private void initVisualControls (int itmIndex) {
      // Each item block is 525 pixels tall, and page 1 adds another 525 for the general segment.
      // Example: block 1 on page 1 gets gap 1050, so its border starts at y 1080; block 1 on page
      // 2 gets gap 525.
      int gap = itmIndex * 525;
      if (pageNumber == 1)
         gap += 525;

      // The cost area border runs from 30 to 345 inside the block; the additional-information
      // border starts right where it ends.
      addTitledBorder(10, 30 + gap, 880, 315, "");

      // Costs/currencies
      add(20,   40 + gap, 100, 18, lng("Item number"));
      add(240,  40 + gap, 100, 24, lng("Amount"));
      add(432,  40 + gap,  60, 24, lng("FCX code"));
      add(530,  40 + gap, 100, 24, lng("Exchange rate"));
      add(700,  40 + gap, 141, 24, lng("Amount in"));
      add(20,   60 + gap, 210, 24, lng("Invoice value ...................................................."));
      add(20,   90 + gap, 210, 24, lng("External Freight ..........(import)..............."));
      add(20,  120 + gap, 210, 24, lng("Internal Freight ................................................."));
      add(20,  150 + gap, 210, 24, lng("Insurance ....................(import)..................."));
      add(20,  180 + gap, 210, 24, lng("Other costs .................(import).................."));
      add(20,  210 + gap, 210, 24, lng("Deductions ......................................................"));
      add(20,  280 + gap, 140, 24, lng("Delivery terms"));
      add(390,  60 + gap,  20, 24, lng("in"));
      add(390,  90 + gap,  20, 24, lng("in"));
      add(390, 120 + gap,  20, 24, lng("in"));
      add(390, 150 + gap,  20, 24, lng("in"));
      add(390, 180 + gap,  20, 24, lng("in"));
      add(390, 210 + gap,  20, 24, lng("in"));
      // The text is set on the stored label itself, so that setVisibleBlackBook can later hide the
      // same label object.
      Lab_vin[itmIndex].setText(lng("VIN amount"));
      add(200, 240 + gap, 100, 24, Lab_vin[itmIndex], lng("VIN amount"));
      add(560,  250 + gap, 100, 24, lng("Total Costs"));
      add(560,  280 + gap, 100, 24, lng("CIF value"));
      add(560,  310 + gap, 100, 24, lng("Statistical value"));

      // Additional information
      addTitledBorder(8, 345 + gap, 884, 180, lng("Additional information"));
      // The two supplementary-value rows sit 30 pixels apart, and the market-value rows sit below
      // them at 455 and 485.
      add(20, 385 + gap, 160, 24, lng("Supplementary value 1"));
      add(20, 415 + gap, 160, 24, lng("Supplementary value 2"));
      add(20, 465 + gap, 160, 24, lng("Market value"));
      add(200, 385 + gap,  35, 24, lng("Code"));
      add(200, 415 + gap,  35, 24, lng("Code"));
      add(200, 455 + gap,  50, 24, lng("Rate"));
      add(200, 485 + gap,  50, 24, lng("Basis"));
      add(320, 385 + gap,  56, 24, lng("Name"));
      add(320, 415 + gap,  56, 24, lng("Name"));
      add(460, 455 + gap,  70, 24, lng("Per"));
      add(460, 485 + gap,  50, 24, lng("Amount"));
      add(670, 385 + gap,  55, 24, lng("Quantity"));
      add(670, 415 + gap,  55, 24, lng("Quantity"));



      // Widgets sit on the same rows as their labels. Item widget x positions do not use gap, so
      // only the vertical position changes from one block to the next.
      add(120,   40 + gap,  45, 18, Fld_Vit_Itm_nbr[itmIndex], lng("Item number"));
      add(240,   60 + gap, 135, 18, Fld_Vit_Inv_Amt_Fcx[itmIndex], lng("Amount of the invoice in foreign currency"));
      add(240,   90 + gap, 135, 18, Fld_Vit_Efr_Amt_Fcx[itmIndex], lng("Amount of the external freight in foreign currency"));
      add(240,  120 + gap, 135, 18, Fld_Vit_Ifr_Amt_Fcx[itmIndex], lng("Amount of the internal freight in foreign currency"));
      add(240,  150 + gap, 135, 18, Fld_Vit_Ins_Amt_Fcx[itmIndex], lng("Amount of the insurance in foreign currency"));
      add(240,  180 + gap, 135, 18, Fld_Vit_Otc_Amt_Fcx[itmIndex], lng("Amount of the other costs in foreign currency"));
      add(240,  210 + gap, 135, 18, Fld_Vit_Ded_Amt_Fcx[itmIndex], lng("Amount of the deductions in foreign currency"));
      add(432,   60 + gap,  45, 18, Fcx_Vit_Inv_Cur_Cod[itmIndex], lng("Currency code for the invoice"));
      add(530,   60 + gap, 141, 18, Fld_Vit_Inv_Cur_Rat[itmIndex], lng("Currency rate for the invoice"));
      add(432,   90 + gap,  45, 18, Fcx_Vit_Efr_Cur_Cod[itmIndex], lng("Currency code for the external freight"));
      add(530,   90 + gap, 141, 18, Fld_Vit_Efr_Cur_Rat[itmIndex], lng("Exchange rate for the external freight"));
      add(432,  120 + gap,  45, 18, Fcx_Vit_Ifr_Cur_Cod[itmIndex], lng("Currency code for the internal freight"));
      add(530,  120 + gap, 141, 18, Fld_Vit_Ifr_Cur_Rat[itmIndex], lng("Exchange rate for the internal freight"));
      add(432,  150 + gap,  45, 18, Fcx_Vit_Ins_Cur_Cod[itmIndex], lng("Currency code for the insurance"));
      add(530,  150 + gap, 141, 18, Fld_Vit_Ins_Cur_Rat[itmIndex], lng("Exchange rate for the insurance"));
      add(432,  180 + gap,  45, 18, Fcx_Vit_Otc_Cur_Cod[itmIndex], lng("Currency code for the other costs"));
      add(530,  180 + gap, 141, 18, Fld_Vit_Otc_Cur_Rat[itmIndex], lng("Exchange rate for the other costs"));
      add(432,  210 + gap,  45, 18, Fcx_Vit_Ded_Cur_Cod[itmIndex], lng("Currency code for the deductions"));
      add(530,  210 + gap, 141, 18, Fld_Vit_Ded_Cur_Rat[itmIndex], lng("Exchange rate for the deductions"));
      add(832,   40 + gap, 141, 24, Fld_Nat_Cur_Cod[itmIndex], lng("Default national currency code"));
      add(700,   60 + gap, 177, 18, Fld_Vit_Inv_Amt_Nmu[itmIndex], lng("Amount of the invoice in national monetary units"));
      add(700,   90 + gap, 177, 18, Fld_Vit_Efr_Amt_Nmu[itmIndex], lng("Amount of the external freight in national monetary units"));
      add(700,  120 + gap, 177, 18, Fld_Vit_Ifr_Amt_Nmu[itmIndex], lng("Amount of the internal freight in national monetary units"));
      add(700,  150 + gap, 177, 18, Fld_Vit_Ins_Amt_Nmu[itmIndex], lng("Amount of the insurance in national monetary units"));
      add(700,  180 + gap, 177, 18, Fld_Vit_Otc_Amt_Nmu[itmIndex], lng("Amount of the other costs in national monetary units"));
      add(700,  210 + gap, 177, 18, Fld_Vit_Ded_Amt_Nmu[itmIndex], lng("Amount of the deductions in national monetary units"));
      add(350,  240 + gap, 177, 18, Fld_Srp_Vin[itmIndex], lng("Suggested retail price"));
      add(160,  280 + gap,  45, 18, Fld_Vit_Tod_Cod[itmIndex], lng("Incoterms, code"));
      add(220,  280 + gap, 252, 18, Fld_Vit_Tod_Plc[itmIndex], lng("Incoterms, place"));
      add(700,  250 + gap, 177, 18, Fld_Vit_Cst[itmIndex], lng("Amount of added costs in national monetary units"));
      add(700,  280 + gap, 177, 18, Fld_Vit_Cif[itmIndex], lng("CIF amount in national monetary units"));
      add(700,  310 + gap, 177, 18, Fld_Vit_Stv[itmIndex], lng("Statistical value"));
      // Code, name and quantity of each supplementary unit share a row; the code and name widgets
      // are disabled in initRules.
      add(250, 385 + gap,  45, 18, Fcx_Vit_Su1_Cod[itmIndex], lng("Supplementary unit (#1)"));
      add(250, 415 + gap,  45, 18, Fcx_Vit_Su2_Cod[itmIndex], lng("Supplementary unit (#2)"));
      add(380, 385 + gap, 270, 18, Fcx_Vit_Su1_Nam[itmIndex], lng("Supplementary value 1 description"));
      add(380, 415 + gap, 270, 18, Fcx_Vit_Su2_Nam[itmIndex], lng("Supplementary value 2 description"));
      add(740, 385 + gap, 137, 18, Fld_Vit_Su1_Qty[itmIndex], lng("Supplementary value 1 amount"));
      add(740, 415 + gap, 137, 18, Fld_Vit_Su2_Qty[itmIndex], lng("Supplementary value 2 amount"));
      add(250, 455 + gap, 126, 18, Fld_Vit_Mkt_Rat[itmIndex], lng("Market value rate"));
      add(390, 455 + gap,  45, 18, Fld_Vit_Mkt_Cur_Cod[itmIndex], lng("National currency code"));
      add(540, 455 + gap, 261, 18, Fld_Vit_Mkt_Bas_Dsc[itmIndex], lng("Market value basis description"));
      add(250, 485 + gap, 126, 18, Fld_Vit_Mkt_Bas_Amt[itmIndex], lng("Market value basis amount"));
      add(540, 485 + gap, 153, 18, Fld_Vit_Mkt_Amt_Nmu[itmIndex], lng("Market value amount"));
    }

   @Override
   protected void pageFocused () {
      // On one-item pages after the first, every general-segment widget is disabled. This test
      // uses getVisiblePageNumber, not pageNumber. Then, when an operation other than "View" has
      // been started, focus goes to the block's invoice amount.
      if (isOneItemPage && getVisiblePageNumber() > 1) {
         Fcx_Vgs_Wrk.setEnabled(false);
         Fld_Vgs_Inv_Amt_Fcx.setEnabled(false);
         Fld_Vgs_Efr_Amt_Fcx.setEnabled(false);
         Fld_Vgs_Ifr_Amt_Fcx.setEnabled(false);
         Fld_Vgs_Ins_Amt_Fcx.setEnabled(false);
         Fld_Vgs_Otc_Amt_Fcx.setEnabled(false);
         Fld_Vgs_Ded_Amt_Fcx.setEnabled(false);
         Fcx_Vgs_Inv_Cur_Cod.setEnabled(false);
         Fcx_Vgs_Efr_Cur_Cod.setEnabled(false);
         Fcx_Vgs_Ifr_Cur_Cod.setEnabled(false);
         Fcx_Vgs_Ins_Cur_Cod.setEnabled(false);
         Fcx_Vgs_Otc_Cur_Cod.setEnabled(false);
         Fcx_Vgs_Ded_Cur_Cod.setEnabled(false);
         Fld_Vgs_Inv_Cur_Rat.setEnabled(false);
         Fld_Vgs_Efr_Cur_Rat.setEnabled(false);
         Fld_Vgs_Ifr_Cur_Rat.setEnabled(false);
         Fld_Vgs_Ins_Cur_Rat.setEnabled(false);
         Fld_Vgs_Otc_Cur_Rat.setEnabled(false);
         Fld_Vgs_Ded_Cur_Rat.setEnabled(false);
         Fld_Vgs_Inv_Amt_Nmu.setEnabled(false);
         Fld_Vgs_Efr_Amt_Nmu.setEnabled(false);
         Fld_Vgs_Ifr_Amt_Nmu.setEnabled(false);
         Fld_Vgs_Ins_Amt_Nmu.setEnabled(false);
         Fld_Vgs_Otc_Amt_Nmu.setEnabled(false);
         Fld_Vgs_Ded_Amt_Nmu.setEnabled(false);
         Fld_Vgs_Cst.setEnabled(false);
         Fld_Vgs_Cif.setEnabled(false);
         Fld_Vgs_Wgt_Grs.setEnabled(false);
         Fld_Vgs_Tod_Cod.setEnabled(false);
         Fld_Vgs_Tod_Plc.setEnabled(false);
         Fld_Nat_Cur_CodG.setEnabled(false);
         if (getDocument().getStartedOperation() != null && !(getDocument().getStartedOperation().equals("View")))
            elfFocusRequest(Fld_Vit_Inv_Amt_Fcx[0]);
      }
      // The superclass handling runs after the disabling and before the delivery terms are copied.
      super.pageFocused();

      DataSet tod=null;
      SubDocument item=null;

      int nbrOfItemsInPage = isOneItemPage? 1 : DS_Itm.getNbrOfItemsInPage();

      // Capped at the number of connected items, as in initFacets, so subDocuments.get never reads
      // past the end of the list.
      if(nbrOfItemsInPage > subDocuments.size()){
    	  nbrOfItemsInPage = subDocuments.size();
      }

      // copy the delivery terms of the declaration into each non-empty item
      for(int i=0; i < nbrOfItemsInPage; i++){
    	  // Always reads subDocuments.get(i), even for block 0, unlike initFacets, which may bind
    	  // block 0 to the attached data set.
    	  item = subDocuments.get(i);
          tod = item.ds("TPT").ds("TOD");
    	  // The cast requires each item to be a DS_Itm. Items reporting isEmpty keep their own COD
    	  // and PLC untouched.
    	  if(!((DS_Itm)item).isEmpty()){
    		  tod.de("COD").tryToSetContent(getDocument().ds("TPT").ds("TOD").de("COD").getContent());
    		  tod.de("PLC").tryToSetContent(getDocument().ds("TPT").ds("TOD").de("PLC").getContent());
    	  }
      }
   }

   @Override
   public void focusFirstComponent() {
      // Matches pageFocused: on one-item pages after the first, focus goes to the invoice amount
      // only while an operation other than "View" has been started. In View, or when no operation
      // has been started, no focus request is made. Every other page uses the default.
      if (isOneItemPage && getVisiblePageNumber() > 1) {
         if (getDocument().getStartedOperation() != null && !(getDocument().getStartedOperation().equals("View")))
            elfFocusRequest(Fld_Vit_Inv_Amt_Fcx[0]);
      } else {
         super.focusFirstComponent();
      }
   }
}
