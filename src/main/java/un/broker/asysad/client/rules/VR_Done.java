/*
 * Copies the server's result into the asysad domain data set once a declaration operation has
 * finished, and then sets a localized payment or refund label. The kernel calls apply with an
 * OperationDoneEvent and the final operation's ID picks the branch: 275 sets only the declaration
 * number, while a fixed group of IDs copies identification, financial, global-tax and per-item tax
 * data. The two private clear helpers blank the destination rows before fresh rows are copied in,
 * so stale codes or amounts do not survive. computeTotalOfItemTaxes can instead rebuild the
 * assessment tax rows and their total from the item tax lines.
 */
package un.broker.asysad.client.rules;

import java.util.Date;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Operation;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;

import un.broker.asysad.DS_AstTax;
import un.broker.asysad.DS_Gtx;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.DS_Res_Itm;
import un.broker.asysad.DS_Tax;
import un.broker.asysad.D_asysad;

/**
 * RULE VR_Done
 * This rule treats operation result for the asysad domain
 */

public class VR_Done extends Rule {
  /**
   * Domain data set given at construction; every copy in apply writes into it.
   */
  D_asysad asysad;

  public VR_Done(D_asysad asysad) {
    this.asysad = asysad;
  }

  /**
   * The handler of an event.
   *
   * @param e a KernelEvent to manage
   */
  public void apply(KernelEvent e) {

    //si l'action est terminee
    OperationDoneEvent event = (OperationDoneEvent) e;
    // The cast assumes this rule only receives OperationDoneEvent; any other KernelEvent makes it
    // throw ClassCastException.
    Operation op = event.getFinalAction();

    // For ID 275 this block runs first and then the 275 else-if below also runs, so its
    // serial-based number replaces DECREF whenever both serial fields exist.
    if (op.getID() == 275) {
      DataSet set = event.getServerEvent().getDataSet();
      DataSet result = set.ds("RES");
      asysad.ds("DEC").ds("REF").de("NBR")
          .tryToSetContent(result.de("DECREF").getContent());
    }

    // These seven operation IDs all return the full assessment result under "RES", which the whole
    // block below reads.
    if (op.getID() == 276 || op.getID() == 273 ||
        op.getID() == 259 ||
        op.getID() == 280 ||
        op.getID() == 271 ||
        op.getID() == 278 ||
        op.getID() == 324
        ) {
      DataSet set = event.getServerEvent().getDataSet();
      DataSet result = set.ds("RES");

      //Copy the PST number when present
      if (result.de("PST_NUM") != null)
        asysad.ds("IDE").ds("PST").de("NBR")
            .tryToSetContent(result.de("PST_NUM").getContent());

      // Unlike PST_NUM, the PTY/COL, REG, AST and financial subsets are read without null checks,
      // so the result must contain them.
      asysad.ds("PTY").ds("COL").de("DSC")
          .tryToSetContent(result.ds("PTY").ds("COL").de("DSC").getContent());

      //copy attribute column notation
      asysad.ds("PTY").ds("COL").de("IND")
          .tryToSetContent(result.ds("PTY").ds("COL").de("IND").getContent());

      asysad.ds("IDE").ds("REG").de("SER")
          .tryToSetContent(result.ds("REG").de("SER").getContent());
      asysad.ds("IDE").ds("REG").de("NBR")
          .tryToSetContent(result.ds("REG").de("NBR").getContent());
      asysad.ds("IDE").ds("REG").de("DAT")
          .tryToSetContent(result.ds("REG").de("DAT").getContent());

      asysad.ds("IDE").ds("AST").de("SER")
          .tryToSetContent(result.ds("AST").de("SER").getContent());
      asysad.ds("IDE").ds("AST").de("NBR")
          .tryToSetContent(result.ds("AST").de("NBR").getContent());
      asysad.ds("IDE").ds("AST").de("DAT")
          .tryToSetContent(result.ds("AST").de("DAT").getContent());

      //Financials
      asysad.ds("AST").de("AYR")
          .tryToSetContent(result.ds("AST_AYR").de("AYR").getContent());
      asysad.ds("AST").de("RYR")
          .tryToSetContent(result.ds("AST_RYR").de("RYR").getContent());

      // Receipt data is optional in the result; when absent the current receipt fields are kept.
      if (result.ds("RCP") != null) {
        asysad.ds("IDE").ds("RCP").de("SER")
            .tryToSetContent(result.ds("RCP").de("SER").getContent());
        asysad.ds("IDE").ds("RCP").de("NBR")
            .tryToSetContent(result.ds("RCP").de("NBR").getContent());
        Date rcp_date = (Date) result.ds("RCP").de("DAT").getContent();
        asysad.ds("IDE").ds("RCP").de("DAT").tryToSetContent(rcp_date);
      }

      // A sibling "RES2" set is copied after "RES", so its receipt values win when both are
      // present.
      if (set.ds("RES2") != null) {
        asysad.ds("IDE").ds("RCP").de("SER")
            .tryToSetContent(set.ds("RES2").ds("RCP").de("SER").getContent());
        asysad.ds("IDE").ds("RCP").de("NBR")
            .tryToSetContent(set.ds("RES2").ds("RCP").de("NBR").getContent());
        Date rcp_date = (Date) set.ds("RES2").ds("RCP").de("DAT").
                         getContent();
        asysad.ds("IDE").ds("RCP").de("DAT").tryToSetContent(rcp_date);
      }

      // Declaration code, year and number come from the result's DEC subset and overwrite the
      // values set for op 275.
      asysad.ds("DEC").de("COD")
          .tryToSetContent(result.ds("DEC").de("COD").getContent());
      asysad.ds("DEC").ds("REF").de("YER")
          .tryToSetContent(result.ds("DEC").ds("REF").de("YER").getContent());
      asysad.ds("DEC").ds("REF").de("NBR")
          .tryToSetContent(result.ds("DEC").ds("REF").de("NBR").getContent());

      asysad.ds("FIN").ds("AMT").de("FEE")
          .tryToSetContent(result.ds("FIN").ds("AMT").de("FEE").getContent());
      asysad.ds("FIN").ds("AMT").de("DTY")
          .tryToSetContent(result.ds("FIN").ds("AMT").de("DTY").getContent());
      asysad.ds("FIN").ds("AMT").de("TBP")
          .tryToSetContent(result.ds("FIN").ds("AMT").de("TBP").getContent());
      asysad.ds("FIN").ds("GTY").de("AMT")
          .tryToSetContent(result.ds("GTY").de("AMT").getContent());
      asysad.ds("AST").de("TOT")
          .tryToSetContent(result.ds("AST_NTE").de("TOT").getContent());

      // Each level of the COL_INF path is checked, so a partial structure leaves PTY.OAS
      // unchanged; a present OAS with no content is written as "".
      if (set.ds("COL_INF") != null && set.ds("COL_INF").ds("PTY") != null &&
          set.ds("COL_INF").ds("PTY").ds("COL") != null &&
          set.ds("COL_INF").ds("PTY").ds("COL").de("OAS") != null)
        asysad.ds("PTY").de("OAS")
            .setString(set.ds("COL_INF").ds("PTY").ds("COL").de("OAS").
                       getString(""));

      KNumberedSubDataSet res_itx_sds = (KNumberedSubDataSet) result.ds("ITX");
      KNumberedSubDataSet itx_sds = (KNumberedSubDataSet) asysad.ds("AST").
          ds("ITX");
      // Every existing ITX row is blanked first, so rows beyond the result's count end up empty
      // instead of keeping old codes and amounts.
      for (int i = 1; i <= itx_sds.countDocuments(); i++) {
        DS_AstTax itx = (DS_AstTax) itx_sds.at(i);
        itx.de("COD").tryToSetContent(null);
        itx.de("AMT").tryToSetContent(null);
      }
      // Rows are matched by position: result row i fills local row i, e.g. two result rows fill
      // local rows 1 and 2 only.
      for (int i = 1; i <= res_itx_sds.countDocuments(); i++) {
        DS_AstTax res_itx = (DS_AstTax) res_itx_sds.at(i);
        DS_AstTax itx = (DS_AstTax) itx_sds.at(i);
        itx.de("COD").tryToSetContent(res_itx.de("COD").getContent());
        itx.de("AMT").tryToSetContent(res_itx.de("AMT").getContent());
      }

      //Copy global taxes (GLT)
      KNumberedSubDataSet res_gtx_sds = (KNumberedSubDataSet) result.ds("GLT");
      KNumberedSubDataSet gtx_sds = (KNumberedSubDataSet) asysad.ds("GTX").
          ds("GLT");
      // After clearing, DSC stays null because the copy loop below refills only COD, BSE, RAT,
      // AMT, MOP and TYP.
      clearGlobalTaxes(asysad);
      for (int i = 1; i <= res_gtx_sds.countDocuments(); i++) {
        DS_Gtx res_gtx = (DS_Gtx) res_gtx_sds.at(i);
        DS_Gtx gtx = (DS_Gtx) gtx_sds.at(i);
        gtx.de("COD").tryToSetContent(res_gtx.de("COD").getContent());
        gtx.de("BSE").tryToSetContent(res_gtx.de("BSE").getContent());
        gtx.de("RAT").tryToSetContent(res_gtx.de("RAT").getContent());
        gtx.de("AMT").tryToSetContent(res_gtx.de("AMT").getContent());
        gtx.de("MOP").tryToSetContent(res_gtx.de("MOP").getContent());
        gtx.de("TYP").tryToSetContent(res_gtx.de("TYP").getContent());
      }

      //Copy item taxes
      KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) asysad.ds("ITM");
      KNumberedSubDataSet res_itm_sds = (KNumberedSubDataSet) result.ds("ITM");
      // Only items present in the result are cleared and refilled; local items past the result's
      // count keep their tax data.
      for (int i = 1; i <= res_itm_sds.countDocuments(); i++) {
        DS_Itm itm = (DS_Itm) itm_sds.at(i);
        // Clearing before copying keeps the item's old lines from surviving when the result has
        // fewer tax lines than the item.
        clearItemTaxes(itm);
        DS_Res_Itm res_itm = (DS_Res_Itm) res_itm_sds.at(i);
        KNumberedSubDataSet res_tax_sds = (KNumberedSubDataSet) res_itm.ds(
            "TAX").ds("LIN");
        itm.ds("TAX").de("AMT").tryToSetContent(res_itm.ds("TAX").de("AMT").
            getContent());
        itm.ds("TAX").de("MOP").tryToSetContent(res_itm.ds("TAX").de("MOP").
            getContent());
        itm.ds("TAR").de("ATT").setString(res_itm.ds("TAR").de("ATT").
                                          getString(""));
        KNumberedSubDataSet tax_sds = (KNumberedSubDataSet) itm.ds("TAX").ds(
            "LIN");
        // Tax lines are copied by position, like the ITX and GLT rows above.
        for (int j = 1; j <= res_tax_sds.countDocuments(); j++) {
          DS_Tax res_tax = (DS_Tax) res_tax_sds.at(j);
          DS_Tax tax = (DS_Tax) tax_sds.at(j);
          tax.de("COD").tryToSetContent(res_tax.de("COD").getContent());
          tax.de("BSE").tryToSetContent(res_tax.de("BSE").getContent());
          tax.de("RAT").tryToSetContent(res_tax.de("RAT").getContent());
          tax.de("AMT").tryToSetContent(res_tax.de("AMT").getContent());
          tax.de("MOP").tryToSetContent(res_tax.de("MOP").getContent());
        }
      }
    }
    else if (op.getID() == 275) {
      //Build the declaration number from the registered serial character and number
      DataSet set = event.getServerEvent().getDataSet();
      // These fields are looked up by descriptive names on the event's top-level set, not inside
      // "RES".
      DataField serialNbrField = set.de("SAD result registered serial number");
      DataField serialCharField = set.de("SAD result registered serial character");
      // Both parts must exist; e.g. character "C" and number "1234" give "C1234".
      if (serialNbrField != null && serialCharField != null)
        asysad.ds("DEC").ds("REF").de("NBR")
            .tryToSetContent(serialCharField.getContentString() +
                             serialNbrField.getContentString());
    }

    // The label depends on the amount to be paid (TBP): blank TBP gives an empty label, a leading
    // "-" gives a refund label, and anything else gives a payment label.
    if ("".equals(asysad.ds("FIN").ds("AMT").de("TBP").getString("").trim())) {
      asysad.ds("AST").de("SIT").setString("");
      asysad.ds("AST").de("SIT").changeOriginalContent();
    }
    else if (asysad.ds("FIN").ds("AMT").de("TBP").getString("").trim().length() >= 1 &&
             "-".equals(asysad.ds("FIN").ds("AMT").de("TBP").getString("").
                        substring(0, 1))) {
      // An empty receipt number means settlement has not happened yet; e.g. TBP "-150.00" with no
      // receipt gives "to be refunded: ".
      if ("".equals(asysad.ds("IDE").ds("RCP").de("NBR").getString("")) ) {
        asysad.ds("AST").de("SIT").setString(lng("to be refunded:") + " ");
        asysad.ds("AST").de("SIT").changeOriginalContent();
      }
      else {
        asysad.ds("AST").de("SIT").setString(lng("refunded:") + " ");
        asysad.ds("AST").de("SIT").changeOriginalContent();
      }
    }
    else {
      // A positive amount yields "to be paid: " until a receipt number exists, then "paid: ".
      if ("".equals(asysad.ds("IDE").ds("RCP").de("NBR").getString("")) )
        asysad.ds("AST").de("SIT").setString(lng("to be paid:") + " ");
      else
        asysad.ds("AST").de("SIT").setString(lng("paid:") + " ");
      asysad.ds("AST").de("SIT").changeOriginalContent();
    }
  }

  /**
   * Compute tax from all item by taxes code
   * @param root Root data set
   */
  private void computeTotalOfItemTaxes(DataSet root){
    // Builds AST.ITX as one row per tax code summed over all item tax lines, then sets AST.TOT to
    // the sum of the coded rows.
    KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)
                              root.ds("ITM");
    KNumberedSubDataSet ast_itx =
        (KNumberedSubDataSet) root.ds("AST").
        ds("ITX");

    for(int i = 1; i<=itm_sds.countDocuments(); i++){
      DS_Itm itm = (DS_Itm) itm_sds.getDocument(i);
      KNumberedSubDataSet tax_sds =  (KNumberedSubDataSet) itm.ds("TAX").ds("LIN");
      // Lines with an empty COD are skipped below, so they add nothing to any row.
      tax_sds.trim();
      for(int j=1;j<=tax_sds.countDocuments();j++){
        DS_Tax tax = (DS_Tax) tax_sds.getDocument(j);
        if(!"".equals(tax.de("COD").getString(""))){
          // When ITX already has rows, a code is added to every row with the same trimmed code, or
          // else placed in the first row whose code is empty.
          if(ast_itx.countDocuments()>0){
            boolean found = false;
            for(int k=1;k<=ast_itx.countDocuments();k++){
              DS_AstTax tax2 = (DS_AstTax) ast_itx.at(k);
              if(tax2.de("COD").getString("").trim().equals(
                  tax.de("COD").getString("").trim()) ){
                // Amounts are parsed from their strings, so an empty or non-numeric AMT makes the
                // Double constructor throw NumberFormatException.
                Double yy = new Double(tax.de("AMT").getString(""));
                Double zz = new Double(tax2.de("AMT").getString(""));
                // E.g. an item line VAT 10 added to an existing VAT row holding 5 leaves that row
                // at 15.
                double val = yy.doubleValue()+zz.doubleValue();
                tax2.de("AMT").tryToSetContent(val);
                tax2.de("AMT").changeOriginalContent();
                found = true;
              }
            }
            // If no row has this code and no row has an empty code, the line's amount is not
            // recorded anywhere.
            if(!found){
              for(int l=1;l<=ast_itx.countDocuments();l++){
                DS_AstTax tax3 = (DS_AstTax) ast_itx.at(l);
                if("".equals(tax3.de("COD").getString(""))) {
                  tax3.de("COD").setString(tax.de("COD").getString(""));
                  tax3.de("COD").changeOriginalContent();
                  Double yy = new Double(tax.de("AMT").getString(""));
                  tax3.de("AMT").tryToSetContent(yy.doubleValue());
                  tax3.de("AMT").changeOriginalContent();
                  break;
                }
              }
            }
          }else{
            // With no ITX rows counted, each coded line is written into position 1, replacing the
            // previous line's code and amount.
            DS_AstTax tax2 = (DS_AstTax) ast_itx.at(1);
            tax2.de("COD").setString(tax.de("COD").getString(""));
            tax2.de("COD").changeOriginalContent();
            Double yy = new Double(tax.de("AMT").getString(""));
            tax2.de("AMT").tryToSetContent(yy.doubleValue());
            tax2.de("AMT").changeOriginalContent();
          }
        }
      }
    }

    // Rows with an empty code are left out; e.g. VAT 15 and DUT 7.5 give a total of 22.5.
    double itmTot = 0.0;
    //Calculate total taxes
    if (ast_itx.countDocuments() > 0) {
      for (int i = 1; i <= ast_itx.countDocuments(); i++) {
        DS_AstTax tax3 = (DS_AstTax) ast_itx.at(i);
        if (!"".equals(tax3.de("COD").getString(""))) {
          double aa = tax3.de("AMT").getDouble(0.0);
          itmTot += aa;
        }
      }
      // AST.TOT is only written when ITX has rows, so with none the previous total is kept.
      root.ds("AST").de("TOT").tryToSetContent(itmTot);
      root.ds("AST").de("TOT").changeOriginalContent();
    }
  }

  /**
   * Erase all taxes at item (tax amount and taxes)
   * @param itm Item dataset
   */
  private void clearItemTaxes(DS_Itm itm) {
    // Nulls all six fields of every tax line of one item, and then the item's tax total.
    KNumberedSubDataSet itm_tax_sds = (KNumberedSubDataSet)itm.ds("TAX").ds("LIN");
    for (int j = 1; j <= itm_tax_sds.countDocuments(); j++) {
      DS_Tax tax = (DS_Tax) itm_tax_sds.at(j);
      tax.de("COD").tryToSetContent(null);
      tax.de("BSE").tryToSetContent(null);
      tax.de("RAT").tryToSetContent(null);
      tax.de("AMT").tryToSetContent(null);
      tax.de("MOP").tryToSetContent(null);
      tax.de("TYP").tryToSetContent(null);
    }
    itm.ds("TAX").de("AMT").tryToSetContent(null);
  }

  private void clearGlobalTaxes(DataSet sad) {
    // Nulls every field of every global tax row, including DSC, which apply does not copy back.
    KNumberedSubDataSet glo_tax_sds = (KNumberedSubDataSet)sad.ds("GTX").ds("GLT");
    for(int i=1;i<=glo_tax_sds.countDocuments();i++){
      DS_Gtx tax = (DS_Gtx) glo_tax_sds.at(i);
      tax.de("COD").tryToSetContent(null);
      tax.de("DSC").tryToSetContent(null);
      tax.de("BSE").tryToSetContent(null);
      tax.de("RAT").tryToSetContent(null);
      tax.de("AMT").tryToSetContent(null);
      tax.de("MOP").tryToSetContent(null);
      tax.de("TYP").tryToSetContent(null);
    }
  }

  /**
   * Looks up a label by key in the "un.asybrk" message set, so the situation text follows the
   * client's language.
   */
  private static String lng(String property) {
    return IntlObj.createMessage("un.asybrk", property);
  }
}
