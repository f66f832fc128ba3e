/*
 * Runs a server-side check of the declaration document that raised the event, then writes the
 * outcome back into that document. apply copies the "normal" and "keys" data sets, trims the
 * numbered sub-sets in the copy with tryToTrim, and sends both through the document's transaction
 * as one middle event. It then branches on the result's Err_flg. With "0" it copies the computed
 * amounts and the global, assessment and per-item tax tables into the form. With "1" it maps each
 * returned error row to a form field and reports it. With "2" it shows the server's message. All
 * state is local to one apply call, and every user-visible text passes through lng.
 */
package un.broker.asysad.client.rules;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.Transaction;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.ServerEvent;
import so.swing.KOptionPane;

import un.broker.asysad.DS_AstTax;
import un.broker.asysad.DS_Err;
import un.broker.asysad.DS_Gtx;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.DS_Res_Itm;
import un.broker.asysad.DS_Sup;
import un.broker.asysad.DS_Tax;
import un.broker.asysad.D_asysad;

/**
 * Rule whose apply entry point expects a KernelEvent whose source is a D_asysad document. The
 * class holds no fields, so each call works only on the document it is given and the server reply.
 */
public class R_RemoteCheck extends Rule {

   
    /**
     * Builds the request, runs it, and applies the reply. The declaration-type field IDE/TYP/SAD
     * must be non-empty or nothing is sent. Rows of the numbered sub-sets are addressed from 1
     * throughout.
     */
    public void apply(KernelEvent e) {

        D_asysad sad = null;
        // The event source is cast straight to D_asysad, so a rule wired to any other source type
        // fails here with a ClassCastException before anything is sent.
        sad = (D_asysad) e.getSource();
        // The trimming below works on a clone, so the document the user sees keeps its rows while
        // only the outgoing request is pruned.
        DataSet sadNormal = (DataSet) sad.ds("normal").clone();
        // Trimming happens before the copy is added to sadAll, so the server receives the pruned
        // numbered sub-sets.
        tryToTrim(sadNormal);
        
        // The "keys" set is cloned but not trimmed, so it goes to the server with all of its rows.
        DataSet sadKeys = (DataSet) sad.ds("keys").clone();
        
        // sadAll is a fresh container that holds the two clones side by side. It is the only
        // payload of the server event, so any data the server needs must live under "normal" or
        // "keys".
        DataSet sadAll = new DataSet();
        sadAll.addData(sadNormal);
        sadAll.addData(sadKeys);
        
        DS_Itm itm = null;
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)sad.ds("ITM");
        // Takes the first row of the ITM sub-set. The same variable is reused later to walk the
        // items when the result is copied back.
        itm = (DS_Itm) (Object) itm_sds.getDocument(1);
        
        DS_Sup sup = null;
        KNumberedSubDataSet sup_sds = (KNumberedSubDataSet)itm.ds("TAR").ds("SUP");
        // Reads the first SUP row under the first item's TAR set through the same one-based
        // getDocument call used for the item.
        sup = (DS_Sup) (Object) sup_sds.getDocument(1);
        
        // Only a document with a non-empty IDE/TYP/SAD value is sent. An empty value skips the
        // whole check and falls to the final dialog that asks for a declaration type.
        if (!("".equals(sad.ds("IDE").ds("TYP").de("SAD").getString(""))) && !("".equals(sad.ds("IDE").ds("TYP").de("SAD").getString("")))) {
           
            // Event code sent to the server when IDE/AST/SER is empty.
            int event_chk = 1041;
            
        	// A non-empty IDE/AST/SER value switches the request to event code 6042 instead of
        	// 1041. For example, a document with a value in that field sends 6042, and one without
        	// it sends 1041.
        	if (!("".equals(sad.ds("IDE").ds("AST").de("SER").getString("")))
        	&&  !(""      .equals(sad.ds("IDE").ds("AST").de("SER").getString("")))) {
        	    event_chk = 6042;
        	}
            
            TransactionEvent te = null;
            
            // The document's own transaction carries the call, so the server event runs in the
            // same transaction context as the document.
            Transaction tr = sad.getTransaction();
            ServerEvent se = new ServerEvent(sadAll, event_chk);
            // runMiddleEvent returns a TransactionEvent that carries either an exception or a
            // result data set. Both are checked before use.
            te = tr.runMiddleEvent(sad, se);
            // The reply is used only when the call raised no exception and produced a result. Any
            // other outcome goes to the "Server exception error" branch, which reports against
            // DEC/REF/NBR.
            if (te.getException() == null && te.getResult() != null) {
                // Every flag, amount, table and error list is read from the RES subset of the
                // result.
                DataSet result = te.getResult().ds("RES");
                // Err_flg "0" means the check passed and the computed values are copied back. Only
                // "0", "1" and "2" are handled, and any other value leaves the document untouched
                // with no message.
                if ("0".equals(result.de("Err_flg").getString())) {
                    // Fill the key field
                    sad.ds("FIN").ds("AMT").de("FEE").tryToSetContent(result.ds("FIN").ds("AMT").de("FEE").getContent());
                    // Each header amount is copied as raw content from the matching path in the
                    // result, so the form keeps the server's value type and not a formatted
                    // string.
                    sad.ds("FIN").ds("AMT").de("DTY").tryToSetContent(result.ds("FIN").ds("AMT").de("DTY").getContent());
                    // The guarantee amount lives under FIN/GTY in the form but under GTY directly
                    // in the result, so the two paths differ on purpose.
                    sad.ds("FIN").ds("GTY").de("AMT").tryToSetContent(result.ds("GTY").de("AMT").getContent());
                    sad.ds("AST").de("TOT").tryToSetContent(result.ds("AST").de("TOT").getContent());

                    // 1 Fill the table of the global tax
                    KNumberedSubDataSet glo_sds = (KNumberedSubDataSet) sad.ds("GTX").ds("GLT");
                    // clean up the horizontal excessic rows
                    for (int k = 1; k <= glo_sds.countDocuments(); k++) {
                        // Every existing row is visited, not just as many as the result has, so
                        // rows beyond the returned count end up empty. For example, with five form
                        // rows and two returned, rows 3 to 5 stay blank after the fill.
                        DS_Gtx tax1 = (DS_Gtx) (Object) glo_sds.getDocument(k);
                            tax1.de("COD").tryToSetContent(null);
                            // DSC is cleared here but not written in the fill loop below, so after
                            // a check every description cell of GLT is left empty.
                            tax1.de("DSC").tryToSetContent(null);
                            tax1.de("BSE").tryToSetContent(null);
                            tax1.de("RAT").tryToSetContent(null);
                            tax1.de("AMT").tryToSetContent(null);
                            tax1.de("MOP").tryToSetContent(null);
                    }
                    // Returned global tax rows. Their count drives the fill loop, and row m of the
                    // result goes into row m of the form.
                    KNumberedSubDataSet res_glo_sds = (KNumberedSubDataSet) (Object) result.ds("GLT");
                    //Fill the return datas
                    for (int m = 1; m <= res_glo_sds.countDocuments(); m++) {
                        DS_Gtx resgloTax = (DS_Gtx) (Object) res_glo_sds.at(m);
                        DS_Gtx gloTax = (DS_Gtx) (Object) glo_sds.at(m);

                        // COD and MOP are written as strings with "" as the fallback, while BSE,
                        // RAT and AMT keep the raw content, so a missing code becomes an empty
                        // string and not null.
                        gloTax.de("COD").setString(resgloTax.de("COD").getString(""));
                        gloTax.de("BSE").tryToSetContent(resgloTax.de("BSE").getContent());
                        gloTax.de("RAT").tryToSetContent(resgloTax.de("RAT").getContent());
                        gloTax.de("AMT").tryToSetContent(resgloTax.de("AMT").getContent());
                        gloTax.de("MOP").setString(resgloTax.de("MOP").getString(""));

                    }
             


                    // 1 Fill return the Table of Item tax
                    KNumberedSubDataSet res_itx_sds = (KNumberedSubDataSet) (Object) result.ds("ITX");
                    // AST/ITX in the form is the assessment tax table. It follows the same
                    // clear-then-fill-by-position scheme as GLT, with only COD and AMT.
                    KNumberedSubDataSet itx_sds = (KNumberedSubDataSet)sad.ds("AST").ds("ITX");
                    //Fill the return data
                    for (int m = 1; m <= itx_sds.countDocuments(); m++) {
                        // All existing ITX rows lose COD and AMT first, so rows past the returned
                        // count stay blank after the fill.
                        DS_AstTax astTax = (DS_AstTax) (Object) itx_sds.at(m);
                        astTax.de("COD").tryToSetContent(null);
                        astTax.de("AMT").tryToSetContent(null);
                    }

                    for (int m = 1; m <= res_itx_sds.countDocuments(); m++) {
                        DS_AstTax resAstTax = (DS_AstTax) (Object) res_itx_sds.at(m);
                        // Form row m receives result row m. The code is trimmed before storage, so
                        // padded codes from the server are stored without surrounding spaces.
                        DS_AstTax astTax = (DS_AstTax) (Object) itx_sds.at(m);

                        astTax.de("COD").setString(resAstTax.de("COD").getString("").trim());
                        // Each copied code and amount is also printed to standard output for
                        // tracing. The form content is not affected.
                        System.out.println("Tax cod "+resAstTax.de("COD").getString("").trim());
                        astTax.de("AMT").tryToSetContent(resAstTax.de("AMT").getContent());  
                            System.out.println("Tax amt "+resAstTax.de("AMT").getString("").trim());

                    }
                    
                    
                    // 2. Fill return the Table of Item
                    itm_sds = (KNumberedSubDataSet) sad.ds("ITM");
                    // Result items are paired with form items by position. The loop bound is the
                    // result's count, so form items beyond it keep their old tax lines.
                    KNumberedSubDataSet res_itm_sds = (KNumberedSubDataSet) (Object) result.ds("ITM");
                    for (int i = 1; i <= res_itm_sds.countDocuments(); i++) { 
                        // itm now points at form item i and no longer at the first item read at
                        // the start of apply.
                        itm = (DS_Itm) (Object) itm_sds.at(i);
                        DS_Res_Itm res_itm = (DS_Res_Itm) (Object) res_itm_sds.at(i);
                        
                            // 2.1 Fill return the Table of Item tax
                        KNumberedSubDataSet res_tax_sds = (KNumberedSubDataSet) (Object) res_itm.ds("TAX").ds("LIN");

                        // The item's tax total and MOP come from the result item's TAX set as raw
                        // content.
                        itm.ds("TAX").de("AMT").tryToSetContent(res_itm.ds("TAX").de("AMT").getContent());
                        itm.ds("TAX").de("MOP").tryToSetContent(res_itm.ds("TAX").de("MOP").getContent());  
                        
                        // TAR/ATT is written as a string with "" as the fallback, so a missing
                        // value clears the field and does not leave the old text.
                        itm.ds("TAR").de("ATT").setString(res_itm.ds("TAR").de("ATT").getString(""));
                    
                        
                        // clean up the horizontal excessic rows
                        KNumberedSubDataSet tax_sds = (KNumberedSubDataSet) itm.ds("TAX").ds("LIN");
                        for (int k = 1; k <= tax_sds.countDocuments(); k++) {
                            DS_Tax tax1 = (DS_Tax) (Object) tax_sds.getDocument(k);
                                tax1.de("COD").tryToSetContent(null);
                                tax1.de("BSE").tryToSetContent(null);
                                tax1.de("RAT").tryToSetContent(null);
                                tax1.de("AMT").tryToSetContent(null);
                                tax1.de("MOP").tryToSetContent(null);
                        }

                        // Fill the return data
                        for (int j = 1; j <= res_tax_sds.countDocuments(); j++) {
                            DS_Tax res_tax = (DS_Tax) (Object) res_tax_sds.at(j);
                            // Line j of the item's form table takes line j of the result. The form
                            // table must hold at least as many lines as the server sends for this
                            // item.
                            DS_Tax tax = (DS_Tax) (Object) tax_sds.at(j);

                            tax.de("COD").tryToSetContent(res_tax.de("COD").getContent());
                            tax.de("BSE").tryToSetContent(res_tax.de("BSE").getContent());
                            tax.de("RAT").tryToSetContent(res_tax.de("RAT").getContent());
                            tax.de("AMT").tryToSetContent(res_tax.de("AMT").getContent());
                            tax.de("MOP").tryToSetContent(res_tax.de("MOP").getContent());

                        }

                    }
                    
                    // Shown only after every table has been filled, so the dialog confirms that
                    // the whole copy-back has finished.
                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Check is done"));
                } else if ("1".equals(result.de("Err_flg").getString())) {

                    // Err_flg "1" carries a list of error rows under LIN. Each row gives a table
                    // number TAB, a field number FLD, an occurrence OCC, a control code CTL, a
                    // label LBL and, for some rows, an IND value.
                    KNumberedSubDataSet err_lst = (KNumberedSubDataSet) result.ds("LIN");
                    for (int i = 1; i <= err_lst.countDocuments(); i++) {
                        // Each error is handled in two steps. The first turns TAB, FLD and OCC
                        // into a form field, errField. The second checks CTL and the other values
                        // to choose how to report it.
                        DS_Err err = (DS_Err) (Object) err_lst.at(i);

                        // Find the Data field where the error was detected.
                        int itemNo = 0;
                        // fieldNber starts as the raw FLD value. The header table adjusts it, and
                        // the reporting chain below compares against the adjusted value.
                        int fieldNber = err.de("FLD").getInt();

                        DataField errField = null;
                        // The mapping is chosen by TAB. Tables with no case here, such as 7 or 9,
                        // leave errField null and itemNo at 0.
                        switch (err.de("TAB").getInt()) {
                            case 0: // 0-Header
                                itemNo = 1;
                                // Header field numbers above 3 are shifted by one
                                if (err.de("FLD").getInt() > 3) {
                                    // The shift makes FLD 3 and 4 both land on 3 and moves every
                                    // higher number down one. For example, FLD 5 becomes 4 and
                                    // selects IDE/TYP/SAD, and FLD 47 becomes 46 and selects
                                    // FIN/ACC.
                                    fieldNber = err.de("FLD").getInt() - 1;
                                }
                                // Maps the adjusted header number 0 to 64 to a header field.
                                // Number 54 and number 55 both select IDE/RCP/DAT.
                                switch (fieldNber) {
                                    case 0:
                                        errField = sad.ds("DEC").ds("REF").de("YER");
                                        break;
                                    case 1:
                                        errField = sad.ds("IDE").ds("CUO").de("COD");
                                        break;
                                    case 2:
                                        errField = sad.ds("DEC").de("COD");
                                        break;
                                    case 3:
                                        errField = sad.ds("DEC").ds("REF").de("NBR");
                                        break;
                                    case 4:
                                        errField = sad.ds("IDE").ds("TYP").de("SAD");
                                        break;
                                    case 5:
                                        errField = sad.ds("IDE").ds("TYP").de("PRC");
                                        break;
                                    case 6:
                                        errField = sad.ds("IDE").ds("TYP").de("TRS");
                                        break;
                                    case 7:
                                        errField = sad.ds("CMP").ds("EXP").de("COD");
                                        break;
                                    case 8:
                                        errField = sad.ds("IDE").de("MAN");
                                        break;
                                    case 9:
                                        errField = sad.ds("PTY").ds("NBR").de("LDL");
                                        break;
                                    case 10:
                                        errField = sad.ds("IDE").ds("REG").de("SER");
                                        break;
                                    case 11:
                                        errField = sad.ds("IDE").ds("REG").de("NBR");
                                        break;
                                    case 12:
                                        errField = sad.ds("IDE").ds("REG").de("DAT");
                                        break;
                                    case 13:
                                        errField = sad.ds("PTY").ds("NBR").de("ITM");
                                        break;
                                    case 14:
                                        errField = sad.ds("PTY").ds("NBR").de("PCK");
                                        break;
                                    case 15:
                                        errField = sad.ds("CMP").ds("CON").de("COD");
                                        break;
                                    case 16:
                                        errField = sad.ds("CMP").ds("FIS").de("COD");
                                        break;
                                    case 17:
                                        errField = sad.ds("GEN").ds("CTY").de("FLT");
                                        break;
                                    case 18:
                                        errField = sad.ds("GEN").ds("CTY").de("TRD");
                                        break;
                                    case 19:
                                        errField = sad.ds("GEN").de("VDT");
                                        break;
                                    case 20:
                                        errField = sad.ds("GEN").de("CAP");
                                        break;
                                    case 21:
                                        errField = sad.ds("GEN").ds("CTY").ds("EPT").de("COD");
                                        break;
                                    case 22:
                                        errField = sad.ds("GEN").ds("CTY").ds("EPT").de("CRG");
                                        break;
                                    case 23:
                                        errField = sad.ds("GEN").ds("CTY").ds("DES").de("COD");
                                        break;
                                    case 24:
                                        errField = sad.ds("GEN").ds("CTY").ds("DES").de("CRG");
                                        break;
                                    case 25:
                                        errField = sad.ds("TPT").ds("MOT").ds("DPA").de("NAM");
                                        break;
                                    case 26:
                                        errField = sad.ds("TPT").ds("MOT").ds("DPA").de("CTY");
                                        break;
                                    case 27:
                                        errField = sad.ds("TPT").de("CTF");
                                        break;
                                    case 28:
                                        errField = sad.ds("TPT").ds("TOD").de("COD");
                                        break;
                                    case 29:
                                        errField = sad.ds("TPT").ds("TOD").de("PLC");
                                        break;
                                    case 30:
                                        errField = sad.ds("TPT").ds("TOD").de("SIT");
                                        break;
                                    case 31:
                                        errField = sad.ds("TPT").ds("MOT").ds("BRD").de("NAM");
                                        break;
                                    case 32:
                                        errField = sad.ds("TPT").ds("MOT").ds("BRD").de("CTY");
                                        break;
                                    case 33:
                                        errField = sad.ds("VGS").ds("INV").ds("CUR").de("COD");
                                        break;
                                    case 34:
                                        errField = sad.ds("VGS").ds("INV").ds("AMT").de("FCX");
                                        break;
                                    case 35:
                                        errField = sad.ds("FIN").ds("TRA").de("NA1");
                                        break;
                                    case 36:
                                        errField = sad.ds("FIN").ds("TRA").de("NA2");
                                        break;
                                    case 37:
                                        errField = sad.ds("TPT").ds("MOT").ds("BRD").de("COD");
                                        break;
                                    case 38:
                                        errField = sad.ds("TPT").ds("MOT").de("INL");
                                        break;
                                    case 39:
                                        errField = sad.ds("TPT").ds("LOP").de("COD");
                                        break;
                                    case 40:
                                        errField = sad.ds("FIN").ds("TOP").de("COD");
                                        break;
                                    case 41:
                                        errField = sad.ds("TPT").ds("CUO").de("COD");
                                        break;
                                    case 42:
                                        errField = sad.ds("TPT").de("LOC");
                                        break;
                                    case 43:
                                        errField = sad.ds("FIN").ds("BNK").de("COD");
                                        break;
                                    case 44:
                                        errField = sad.ds("FIN").ds("BNK").de("BRA");
                                        break;
                                    case 45:
                                        errField = sad.ds("FIN").ds("BNK").de("FRE");
                                        break;
                                    case 46:
                                        errField = sad.ds("FIN").de("ACC");
                                        break;
                                    case 47:
                                        errField = sad.ds("WHS").de("COD");
                                        break;
                                    case 48:
                                        errField = sad.ds("WHS").de("TIM");
                                        break;
                                    case 49:
                                        errField = sad.ds("FIN").ds("AMT").de("MNL");
                                        break;
                                    case 50:
                                        errField = sad.ds("IDE").ds("AST").de("SER");
                                        break;
                                    case 51:
                                        errField = sad.ds("IDE").ds("AST").de("NBR");
                                        break;
                                    case 52:
                                        errField = sad.ds("IDE").ds("AST").de("DAT");
                                        break;
                                    case 53:
                                        errField = sad.ds("IDE").ds("RCP").de("SER");
                                        break;
                                    case 54:
                                        errField = sad.ds("IDE").ds("RCP").de("DAT");
                                        break;
                                    case 55:
                                        errField = sad.ds("IDE").ds("RCP").de("DAT");
                                        break;
                                    case 56:
                                        errField = sad.ds("FIN").ds("GTY").de("AMT");
                                        break;
                                    case 57:
                                        errField = sad.ds("FIN").ds("GTY").de("DAT");
                                        break;
                                        
                                    case 58:
                                        errField = sad.ds("FIN").ds("AMT").de("FEE");
                                        break;
                                    case 59:
                                        errField = sad.ds("FIN").ds("AMT").de("DTY");
                                        break;
                                    case 60:
                                        errField = sad.ds("TRS").de("CTL");
                                        break;
                                    case 61:
                                        errField = sad.ds("TRS").ds("SGT").de("PLC");
                                        break;
                                    case 62:
                                        errField = sad.ds("TRS").ds("SGT").de("DAT");
                                        break;
                                    case 63:
                                        errField = sad.ds("TRS").ds("RSP").de("REP");
                                        break;
                                    case 64:
                                        errField = sad.ds("TRS").de("COF");
                                        break;
                                // This default belongs to the inner switch, so any adjusted header
                                // number outside 0 to 64 is reported on IDE/CUO/COD.
                                default:
                                    errField = sad.ds("IDE").ds("CUO").de("COD");
                            }
                            // Leaves the TAB switch after the header mapping. Without it, control
                            // would fall into the invoice case and overwrite errField.
                            break;

                            case 1: // 1-Invoice
                                // The occurence Nb have always been 1
                                itemNo = 1;

                                // Only field numbers 1, 6, 11, 16, 21, 26 and 32 are mapped for
                                // this table. Any other number leaves errField null because this
                                // switch has no default.
                                switch (fieldNber) {
                                    case 1:
                                        errField = sad.ds("VGS").ds("INV").ds("CUR").de("COD");
                                        break;
                                    case 6:
                                        errField = sad.ds("VGS").ds("EFR").ds("CUR").de("COD");
                                        break;
                                    case 11:
                                        errField = sad.ds("VGS").ds("INS").ds("CUR").de("COD");
                                        break;
                                    case 16:
                                        errField = sad.ds("VGS").ds("OTC").ds("CUR").de("COD");
                                        break;
                                    case 21:
                                        errField = sad.ds("VGS").ds("IFR").ds("CUR").de("COD");
                                        break;
                                    case 26:
                                        errField = sad.ds("VGS").ds("DED").ds("CUR").de("COD");
                                        break;
                                    case 32:
                                        errField = sad.ds("VGS").ds("WGT").de("GRS");
                                        break;
                                }

                                break;

                            case 2:
                                // The occurence Nb have always been 1
                                itemNo = 1;

                                // TAB 2 maps only numbers 1, 6 and 11, to the INV, IFR and DED
                                // currency codes. Other numbers leave errField null.
                                switch (fieldNber) {
                                    case 1:
                                        errField = sad.ds("VGS").ds("INV").ds("CUR").de("COD");
                                        break;
                                    case 6:
                                        errField = sad.ds("VGS").ds("IFR").ds("CUR").de("COD");
                                        break;
                                    case 11:
                                        errField = sad.ds("VGS").ds("DED").ds("CUR").de("COD");
                                        break;
                                }

                                break;

                            case 3: // 3-Consignor
                                // The pointed segment address is always 1
                                itemNo = 1;

                                // Every error in this table is reported on CMP/EXP/NAM, whatever
                                // its field number.
                                errField = sad.ds("CMP").ds("EXP").de("NAM");

                                break;

                            case 4: // 4-Consignee
                                // The pointed segment address is always 1
                                itemNo = 1;

                                // Every error in this table is reported on CMP/CON/NAM, whatever
                                // its field number.
                                errField = sad.ds("CMP").ds("CON").de("NAM");

                                break;

                            case 5: // 5-Financial
                                // The pointed segment address is always 1
                                itemNo = 1;

                                // Every error in this table is reported on CMP/FIS/NAM, whatever
                                // its field number.
                                errField = sad.ds("CMP").ds("FIS").de("NAM");

                                break;

                            case 6: // 6-Declarant
                                // The pointed segment address is always 1
                                itemNo = 1;

                                // Every error in this table is reported on DEC/NAM, whatever its
                                // field number.
                                errField = sad.ds("DEC").de("NAM");

                                break;

                            case 8: // 8-Item
                                // For item errors OCC selects the item row, one-based like the
                                // rest of ITM. The same itemNo is reused by the reporting branches
                                // below to reach that item's other fields.
                                itemNo = err.de("OCC").getInt();
                                switch (fieldNber) {
                                    case 0:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).de("NBR");
                                        break;
                                    case 1:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("PCK").ds("MRK").de("MK1");
                                        break;
                                    case 2:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("PCK").ds("MRK").de("MK2");
                                        break;
                                    case 3:
                                        // Field 3 depends on CTL. Codes 124 or 125 select SUP row
                                        // 2, 126 or 127 select row 3, and 56 or 57 select row 1.
                                        // Any other code points at TAR/HSC/NB1. For example, CTL
                                        // 126 on item 2 marks QTY of the third SUP row of item 2.
                                        if (err.de("CTL").getInt() == 124 || err.de("CTL").getInt() == 125) {
                                            KNumberedSubDataSet tmpSup = null;
                                            tmpSup = (KNumberedSubDataSet) ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("SUP");
                                            errField = tmpSup.at(2).de("QTY");
                                        } else if (err.de("CTL").getInt() == 126 || err.de("CTL").getInt() == 127) {
                                            KNumberedSubDataSet tmpSup = null;
                                            tmpSup = (KNumberedSubDataSet) ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("SUP");
                                            errField = tmpSup.at(3).de("QTY");
                                        } else if (err.de("CTL").getInt() == 56 || err.de("CTL").getInt() == 57) {
                                            KNumberedSubDataSet tmpSup = null;
                                            tmpSup = (KNumberedSubDataSet) ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("SUP");
                                            errField = tmpSup.at(1).de("QTY");
                                        } else {
                                            errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("HSC").de("NB1");
                                        }
                                        break;
                                    case 4:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("HSC").de("NB2");
                                        break;
                                    case 5:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("HSC").de("NB3");
                                        break;
                                    case 6:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("HSC").de("NB4");
                                        break;
                                    case 7:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("HSC").de("NB5");
                                        break;
                                    case 8:
                                        // Field numbers 8, 9 and 10 all resolve to GDS/DSC of the
                                        // same item.
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("GDS").de("DSC");
                                        break;
                                    case 9:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("GDS").de("DSC");
                                        break;
                                    case 10:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("GDS").de("DSC");
                                        break;
                                    case 11:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("PCK").de("NBR");
                                        break;
                                    case 12:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("PCK").ds("TYP").de("COD");
                                        break;
                                    case 13:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("GDS").ds("ORG").de("CTY");
                                        break;
                                    case 14:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("GDS").ds("ORG").de("CRG");
                                        break;
                                    case 15:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("VIT").ds("WGT").de("GRS");
                                        break;
                                    case 16:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").de("PRF");
                                        break;
                                    case 17:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("GDS").ds("CTN").de("CT1");
                                        break;
                                    case 18:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("GDS").ds("CTN").de("CT2");
                                        break;
                                    case 19:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("GDS").ds("CTN").de("CT3");
                                        break;
                                    case 20:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("GDS").ds("CTN").de("CT4");
                                        break;
                                    case 21:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("PRC").de("EXT");
                                        break;
                                    case 22:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("PRC").de("NAT");
                                        break;
                                    case 23:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("VIT").ds("WGT").de("NET");
                                        break;
                                    case 24:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").de("QUO");
                                        break;
                                    case 25:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("LNK").de("TPT");
                                        break;
                                    case 26:
                                        KNumberedSubDataSet tmpSup = null;
                                        tmpSup = (KNumberedSubDataSet) ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("SUP");
                                        // Field 26 always points at QTY of the first SUP row,
                                        // without the CTL check used for field 3.
                                        errField = tmpSup.at(1).de("QTY");
                                        break;
                                    case 27:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").de("PRI");
                                        break;
                                    case 28:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").de("VTM");
                                        break;
                                    case 29:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("LIC").de("COD");
                                        break;
                                    case 30:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("LIC").ds("AMT").de("VAL");
                                        break;
                                    case 31:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("LIC").ds("AMT").de("QTY");
                                        break;
                                    case 32:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").de("VDT");
                                        break;
                                    case 33:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").de("AIC");
                                        break;
                                    case 34:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("VIT").de("ADJ");
                                        break;
                                    case 35:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("LNK").ds("PRV").de("DOC");
                                        break;
                                    case 36:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("LNK").ds("PRV").de("WHS");
                                        break;
                                    case 37:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TXT").de("FRE");
                                        break;
                                    case 38:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TXT").de("RSV");
                                        break;
                                    case 39:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("VIT").ds("INV").ds("AMT").de("FCX");
                                        break;
                                    case 40:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAX").de("AMT");
                                        break;
                                    case 41:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAX").de("MOP");
                                        break;
                                    case 42:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").de("ATT");
                                        break;
                                    default:
                                        // Item field numbers outside 0 to 42 are reported on
                                        // IDE/CUO/COD of the header and not on the item.
                                        errField = sad.ds("IDE").ds("CUO").de("COD");
                                        break;
                                }
                                break;
                                
                                
                            case 10:
                                // TAB 10 is also per item through OCC and maps only the VIT
                                // currency codes at numbers 2, 7, 12, 17, 22 and 27. Other numbers
                                // leave errField null.
                                itemNo = err.de("OCC").getInt();
                                switch (fieldNber) {
                                    case 2:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("VIT").ds("INV").ds("CUR").de("COD");
                                        break;
                                     
                                    case 7:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("VIT").ds("EFR").ds("CUR").de("COD");
                                        break;
                                     
                                    case 12:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("VIT").ds("INS").ds("CUR").de("COD");
                                        break;
                                     
                                    case 17:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("VIT").ds("OTC").ds("CUR").de("COD");
                                        break;
                                     
                                    case 22:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("VIT").ds("IFR").ds("CUR").de("COD");
                                        break;
                                     
                                    case 27:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("VIT").ds("DED").ds("CUR").de("COD");
                                        break;
                                }

                                break;
                                
                                
                            case 11:
                                // TAB 11 is per item like TAB 10 but maps only numbers 2, 7 and
                                // 12, to the INV, IFR and DED currency codes under VIT.
                                itemNo = err.de("OCC").getInt();
                                switch (fieldNber) {
                                    case 2:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("VIT").ds("INV").ds("CUR").de("COD");
                                        break;
                                     
                                    case 7:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("VIT").ds("IFR").ds("CUR").de("COD");
                                        break;
                                     
                                    case 12:
                                        errField = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("VIT").ds("DED").ds("CUR").de("COD");
                                        break;
                                }

                                break;
                        }

                        // Specific errs
                        if (err.de("TAB").getInt() == 8 && fieldNber == 22 && err.de("CTL").getInt() == 115) {
                            // CTL 115 on item field 22 lists errField with CON/COD and the item's
                            // HSC/NB1 in both the marked list and the linked list, so all three
                            // fields show the error.
                            setError(getList(new MessageDestination[]{errField, sad.ds("CMP").ds("CON").de("COD"), ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("HSC").de("NB1")}), lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("CMP").ds("CON").de("COD"), ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("HSC").de("NB1")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("TAB").getInt() == 8 && fieldNber == 22 && err.de("CTL").getInt() == 1148) {
                            // CTL 1148 on item field 22 is like the 115 case but without the
                            // consignee code.
                            setError(getList(new MessageDestination[]{errField, ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("HSC").de("NB1")}), lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("HSC").de("NB1")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("TAB").getInt() == 0 && fieldNber == 34 && (err.de("CTL").getInt() == 1342 || err.de("CTL").getInt() == 1341)) {
                            //Please verify the document
                            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Please do a document verify"), lng("Warning"), JOptionPane.WARNING_MESSAGE);
                        } else if (err.de("TAB").getInt() == 0 && fieldNber == 39) {
                            // Adjusted header field 39 (raw FLD 40) is always reported on both
                            // TPT/LOP/COD and TPT/LOP/CTY, whatever the CTL.
                            setError(getList(new MessageDestination[]{sad.ds("TPT").ds("LOP").de("COD"), sad.ds("TPT").ds("LOP").de("CTY")}), lng(err.de("LBL").getString()), getList(new MessageDestination[]{sad.ds("TPT").ds("LOP").de("COD"), sad.ds("TPT").ds("LOP").de("CTY")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("TAB").getInt() == 0 && fieldNber == 46 && err.de("CTL").getInt() == 1107 && ("".equals(sad.ds("DEC").ds("REF").de("NBR").getString("").trim()))) {
                            setError(errField, lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("DEC").ds("REF").de("NBR")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 63 || err.de("CTL").getInt() == 64) {
                            // CTL 63 and 64 link the error to a set of fields chosen by PTY/FLW.
                            // "I" brings in CMP/CON/COD, and any other value brings in
                            // CMP/EXP/NAM. The item's procedure, origin and tariff fields are
                            // added in both cases.
                            if ("I".equals((sad.ds("PTY").de("FLW")).getString("").trim())) {
                                setError(errField, lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("CMP").ds("CON").de("COD"), ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("PRC").de("EXT"), sad.ds("PTY").de("FLW"), sad.ds("IDE").ds("TYP").de("PRC"), sad.ds("WHS").de("COD"), ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("GDS").ds("ORG").de("CTY"), ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("HSC").de("NB1")}), KernelEventConstants.DATA_VERIFY);
                            } else {
                                setError(errField, lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("CMP").ds("EXP").de("NAM"), ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("PRC").de("EXT"), sad.ds("PTY").de("FLW"), sad.ds("IDE").ds("TYP").de("PRC"), sad.ds("WHS").de("COD"), ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("GDS").ds("ORG").de("CTY"), ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("HSC").de("NB1")}), KernelEventConstants.DATA_VERIFY);
                            }
                        } else if (err.de("CTL").getInt() == 53 && fieldNber == 21 && err.de("TAB").getInt() == 8) {
                            // For item field 21 with CTL 53, the error is attached to the exporter
                            // code and not to errField. errField is still listed with the flow and
                            // procedure fields.
                            setError(sad.ds("CMP").ds("EXP").de("COD"), lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("PTY").de("FLW"), sad.ds("IDE").ds("TYP").de("PRC"), sad.ds("CMP").ds("EXP").de("COD")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 55 && fieldNber == 21 && err.de("TAB").getInt() == 8) {
                            // Same pattern as CTL 53 but attached to the consignee code for CTL
                            // 55.
                            setError(sad.ds("CMP").ds("CON").de("COD"), lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("PTY").de("FLW"), sad.ds("IDE").ds("TYP").de("PRC"), sad.ds("CMP").ds("CON").de("COD")}), KernelEventConstants.DATA_VERIFY);

                        } else if (err.de("CTL").getInt() == 50 && fieldNber == 21 && err.de("TAB").getInt() == 8) {
                            // Same pattern with CTL 50, attached to WHS/COD.
                            setError(sad.ds("WHS").de("COD"), lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("PTY").de("FLW"), sad.ds("IDE").ds("TYP").de("PRC"), sad.ds("WHS").de("COD")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 37 && fieldNber == 29 && err.de("TAB").getInt() == 0) {
                            setError(errField, lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("TPT").ds("TOD").de("COD"), sad.ds("PTY").de("FLW")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 47 && fieldNber == 23 && err.de("TAB").getInt() == 8) {
                            setError(errField, lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("VIT").ds("WGT").de("GRS")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 39 && fieldNber == 44 && err.de("TAB").getInt() == 0) {
                            setError(errField, lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("FIN").ds("BNK").de("COD")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 117 || err.de("CTL").getInt() == 119) {
                            // CTL 117 and 119 are shown as a plain dialog with the localized label
                            // and do not mark any field.
                            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng(err.de("LBL").getString("")));
                        } else if (err.de("CTL").getInt() == 23 && fieldNber == 37 && err.de("TAB").getInt() == 0) {
                            // CTL 23 on adjusted header field 37 also links GEN/CTY/FLD and
                            // PTY/FLW.
                            setError(errField, lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("GEN").ds("CTY").de("FLD"), sad.ds("PTY").de("FLW")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 24 && fieldNber == 38 && err.de("TAB").getInt() == 0) {
                            setError(errField, lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField,  sad.ds("IDE").ds("CUO").de("COD"), sad.ds("PTY").de("FLW")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 25 && fieldNber == 41 && err.de("TAB").getInt() == 0) {
                            setError(errField, lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField,  sad.ds("TPT").ds("MOT").ds("BRD").de("COD"), sad.ds("PTY").de("FLW")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 1107 && fieldNber == 46 && err.de("TAB").getInt() == 0) {
                            // nothing to report when the reference number is filled in
                        } else if (err.de("CTL").getInt() == 26 && fieldNber == 42 && err.de("TAB").getInt() == 0) {
                            setError(errField, lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("DEC").de("COD"), sad.ds("PTY").de("FLW")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 27 && fieldNber == 47 && err.de("TAB").getInt() == 0) {
                            // CTL 27 and 28 on adjusted header field 47 differ only in the company
                            // code they link: exporter for 27, consignee for 28.
                            setError(errField, lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("CMP").ds("EXP").de("COD"), sad.ds("PTY").de("FLW"), sad.ds("IDE").ds("TYP").de("PRC"), ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("PRC").de("EXT")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 28 && fieldNber == 47 && err.de("TAB").getInt() == 0) {
                            setError(errField, lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("CMP").ds("CON").de("COD"), sad.ds("PTY").de("FLW"), sad.ds("IDE").ds("TYP").de("PRC"), ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("PRC").de("EXT")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 29 && fieldNber == 16 && err.de("TAB").getInt() == 8) {
                            setError(errField, lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("GDS").ds("ORG").de("CTY"), sad.ds("PTY").de("FLW")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 1160 && fieldNber == 3 && (err.de("TAB").getInt() == 8 || err.de("TAB").getInt() == 11)) {
                            // CTL 1160 on field 3 of TAB 8 or 11 is shown as a dialog and not as a
                            // field error.
                            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng(err.de("LBL").getString("")));
                        } else if (err.de("CTL").getInt() == 162 && fieldNber == 22) {
                            setError(getList(new MessageDestination[]{errField, sad.ds("GEN").ds("CTY").ds("EPT").de("COD")}), lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("GEN").ds("CTY").ds("EPT").de("COD")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 161 && fieldNber == 24) {
                            setError(getList(new MessageDestination[]{errField, sad.ds("GEN").ds("CTY").ds("DES").de("COD")}), lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("GEN").ds("CTY").ds("DES").de("COD")}), KernelEventConstants.DATA_VERIFY);

                        } else if ((err.de("CTL").getInt() >= 3 && err.de("CTL").getInt() <= 6) || err.de("CTL").getInt() == 9999 || err.de("CTL").getInt() == 10 || err.de("CTL").getInt() == 179) {
                            setError(errField, (errField != null ? errField.getHumanName() + " " : "") + lng((String) err.de("LBL").getString("")), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 45 && err.de("TAB").getInt() == 8 && fieldNber == 39) {
                            // With CTL 45 on item field 39, the message is prefixed with the human
                            // name of the item's VIT/STV field, while the error itself stays on
                            // errField.
                            DataField cdf = ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("VIT").de("STV");
                            setError(errField, cdf.getHumanName() + " - " + lng((String) err.de("LBL").getString("")), errField, KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 45 && err.de("TAB").getInt() == 8) {
                            setError(errField, errField.getHumanName() + " - " + lng((String) err.de("LBL").getString("")), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 52) {
                            // CTL 52 is always attached to WHS/TIM, whatever field the server
                            // pointed at. errField is linked alongside it.
                            setError(sad.ds("WHS").de("TIM"), lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("WHS").de("TIM")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt(0) == 41 || err.de("CTL").getInt(0) == 42) {
                            setError(getList(new MessageDestination[]{errField, sad.ds("FIN").de("ACC")}), lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("FIN").de("ACC")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt(0) == 46 && fieldNber == 21) {
                            setError(getList(new MessageDestination[]{errField, sad.ds("IDE").ds("TYP").de("PRC")}), lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("IDE").ds("TYP").de("PRC")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt(0) == 68 || err.de("CTL").getInt(0) == 65) {
                            // For CTL 65 and 68 the company field linked is the consignee code
                            // when PTY/FLW is "I" and the exporter code otherwise.
                            DataField cdf = null;
                            if ("I".equals((sad.ds("PTY").de("FLW")).getString("").trim())) {
                                cdf = sad.ds("CMP").ds("CON").de("COD");
                            } else {
                                cdf = sad.ds("CMP").ds("EXP").de("COD");
                            }

                            setError(errField, lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("PRC").de("EXT"), ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("HSC").de("NB1"), sad.ds("WHS").de("COD"), cdf}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt(0) == 1245 && fieldNber == 38) {
                            DataField cdf = null;
                            if ("I".equals((sad.ds("PTY").de("FLW")).getString("").trim())) {
                                cdf = sad.ds("CMP").ds("CON").de("COD");
                            } else {
                                cdf = sad.ds("CMP").ds("EXP").de("COD");
                            }
                            // CTL 1245 on item field 38 adds a fixed hint to the label and links
                            // the office code, the chosen company code, the item's procedure
                            // extension and errField.
                            setError(getList(new MessageDestination[]{((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("PRC").de("EXT"), errField}), lng(err.de("LBL").getString("")) + " - " + lng("Please modify Processing Program code, Office code, Company code or Procedure code"), getList(new MessageDestination[]{sad.ds("IDE").ds("CUO").de("COD"), cdf, ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("PRC").de("EXT"), errField}), KernelEventConstants.DATA_VERIFY);

                        } else if (err.de("CTL").getInt() == 31 && fieldNber == 2) {
                            // CTL 31 behaves differently by field number: 2 links the declarant
                            // name, 15 the consignee name and 7 the exporter name. Only 2 and 15
                            // add the field's human name before the label.
                            setError(getList(new MessageDestination[]{errField, sad.ds("DEC").de("NAM")}), errField.getHumanName() + " - " + lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("DEC").de("NAM")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 71 && fieldNber == 3 && err.de("TAB").getInt() == 8) {
                            setError(getList(new MessageDestination[]{errField, ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("HSC").de("NB2")}), errField.getHumanName() + " - " + lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("TAR").ds("HSC").de("NB2")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 163 && fieldNber == 2) {
                            setError(getList(new MessageDestination[]{errField, sad.ds("CMP").ds("EXP").de("COD")}), lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("CMP").ds("EXP").de("COD")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 164 && fieldNber == 2) {
                            setError(getList(new MessageDestination[]{errField, sad.ds("CMP").ds("CON").de("COD")}), lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("CMP").ds("CON").de("COD")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 31 && fieldNber == 15) {
                            setError(getList(new MessageDestination[]{errField, sad.ds("CMP").ds("CON").de("NAM")}), errField.getHumanName() + " - " + lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("CMP").ds("CON").de("NAM")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt() == 31 && fieldNber == 7) {
                            setError(getList(new MessageDestination[]{errField, sad.ds("CMP").ds("EXP").de("NAM")}), lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("CMP").ds("EXP").de("NAM")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt(0) == 29 && fieldNber == 16) {
                            setError(getList(new MessageDestination[]{errField, ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("GDS").ds("ORG").de("CTY")}), lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("GDS").ds("ORG").de("CTY")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt(0) == 66 && fieldNber == 23) {
                            // CTL 66 fills the first "%s" in the label with the localized word for
                            // quantity on field 23 or supplementary units on field 26 before
                            // localizing the whole text.
                            setError(errField, lng(err.de("LBL").getString("").replaceFirst("%s", lng("quantity"))), errField, KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt(0) == 66 && fieldNber == 26) {
                            setError(errField, lng(err.de("LBL").getString("").replaceFirst("%s", lng("supp. units"))), errField, KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt(0) == 43 && (fieldNber >= 17 && fieldNber <= 20)) {
                            // CTL 43 on field numbers 17 to 20 links TPT/CTF, so the error shows
                            // both on errField and on that transport field.
                            setError(getList(new MessageDestination[]{errField, sad.ds("TPT").de("CTF")}), lng(err.de("LBL").getString("")), getList(new MessageDestination[]{errField, sad.ds("TPT").de("CTF")}), KernelEventConstants.DATA_VERIFY);
                        } else if (err.de("CTL").getInt(0) == 48 && err.de("TAB").getInt() == 8) {
                            // CTL 48 on an item error ignores errField and marks the item's
                            // licence value, quantity and code together.
                            setError(getList(new MessageDestination[]{((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("LIC").ds("AMT").de("VAL"), ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("LIC").ds("AMT").de("QTY"), ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("LIC").de("COD")}), lng(err.de("LBL").getString("")), getList(new MessageDestination[]{((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("LIC").ds("AMT").de("VAL"), ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("LIC").ds("AMT").de("QTY"), ((DS_Itm) (Object) ((KNumberedSubDataSet) sad.ds("ITM")).at(itemNo)).ds("LIC").de("COD")}), KernelEventConstants.DATA_VERIFY);
                        }else if (err.de("CTL").getInt() == 1160 && fieldNber == 0 && err.de("TAB").getInt() == 10) {
                            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng(err.de("LBL").getString("")));
                        }else if (err.de("CTL").getInt() == 122 && fieldNber == 32 && err.de("TAB").getInt() == 1) {
                            
                            // CTL 122 on invoice field 32 is shown as a dialog with a fixed prefix
                            // and the localized label, and no field is marked.
                            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("VALUATION NOTE - General segment") +" : "+lng(err.de("LBL").getString("")));
                        } else if ((err.de("LBL").getString("")).indexOf("%s") > 0) {
                            if (err.de("CTL").getInt(0) == 175) {
                                // CTL 175 shows the filled-in message as a dialog, and every other
                                // placeholder label becomes a field error on errField.
                                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng((err.de("LBL").getString("").replaceFirst("%s", lng(err.de("IND").getString("")))) ));
                            }else{
                                setError(errField, lng((err.de("LBL").getString("").replaceFirst("%s", lng(err.de("IND").getString("")))) ), errField, KernelEventConstants.DATA_VERIFY);
                            }

                        } else {
                            // Any error not matched above is reported on errField with its
                            // localized label.
                            setError(errField, lng(err.de("LBL").getString("")), errField, KernelEventConstants.DATA_VERIFY);

                        }

                    }

                    // The error window is opened once after all rows are processed. This happens
                    // even when the list is empty, whenever Err_flg is "1".
                    sad.setErrorWindowVisible(true);

                } else if ("2".equals(result.de("Err_flg").getString())) {
                    // Err_flg "2" carries one server message in Err_msg. It is localized and shown
                    // as a dialog, and the form is not changed.
                    String errTxt = result.de("Err_msg").getString();
                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng(errTxt));

                    return;
                }
            } else {
                // Reached when the call raised an exception or returned no result. The error is
                // attached to DEC/REF/NBR and the triggering event is passed along with it.
                setError(sad.ds("DEC").ds("REF").de("NBR"), lng("Server exception error"), e);
            }

        } else {


            // Reached when IDE/TYP/SAD is empty. No request is sent and the user is asked to pick
            // a declaration type first.
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Please choose a declaration type"));
        }


    }

    /**
     * Walks the whole tree under set and calls trim on every numbered sub-data-set it finds. apply
     * uses it only on the cloned "normal" set.
     */
    private void tryToTrim(DataSet set) {
        set.doDownwards(new DataSet.RunnableOnData() {

            // Selects the nodes to act on. Only KNumberedSubDataSet instances pass, so plain data
            // sets and fields are visited but left untouched.
            public boolean check(Data data) {

                return data instanceof KNumberedSubDataSet;
            }

            // Runs on a selected node before its children are visited, so the sub-set is trimmed
            // before the walk goes into its rows.
            public void applyBeforeTree(Data data) {

                ((KNumberedSubDataSet) data).trim();

            }

            // No post-order work is needed, so this hook is left empty.
            public void applyAfterTree(Data data) { 

                //nothing by default
            }
        });
    }

    /**
     * Looks up property in the un.asybrk message bundle through IntlObj. Every dialog text and
     * error label in apply, including server-supplied labels, passes through here.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }

}
