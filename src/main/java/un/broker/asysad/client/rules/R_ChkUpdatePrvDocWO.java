/*
 * Checks a retrieved declaration whose items use procedures configured as needing a previous
 * document: each such item must have a write-off row, and the referenced previous documents must
 * match on warehouse and have enough weight and supplementary quantity left. apply sorts the items
 * against four comma-separated configuration lists, checks the INT write-off rows, and fetches
 * each referenced previous document through the document's middle event. It compares the current
 * rows with those in TEM.TEM, so only the net change is checked against what remains. It then
 * prorates each previous item's tax lines by the share written off, totals them per code in the
 * shared taxes map and writes them to ATX. Any failed check shows a dialog and consumes the event.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_ChkUpdatePrvDocWO extends Rule {

    /**
     * The declaration being checked; every lookup, middle event and tax write goes through it.
     */
    private D_asysad doc;
    /**
     * Set when any item's procedure suffix matches the ATT list. While true, items without a
     * write-off row are not reported and checkItemsAndPrvDocs is skipped, but the warehouse,
     * remaining-quantity and tax steps still run.
     */
    private boolean procATT = false;
    /**
     * Running tax total per code, filled by getItemTaxes and written to ATX by saveAllTaxes. apply
     * replaces it with an empty map on each qualifying Retrieve, so totals from an earlier run are
     * not added in again.
     */
    HashMap taxes = new HashMap();

    /**
     * Keeps the document; nothing is read from it until apply runs.
     */
    public R_ChkUpdatePrvDocWO(D_asysad doc) {
        this.doc = doc;
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure by showing a dialog and
     * consuming the event. Later phases rely on earlier ones having passed; for example, previous
     * documents are only fetched once every listed item has a write-off row. Nothing happens
     * unless the started operation is Retrieve and IDE.AST.NBR has content.
     */
    @Override
    protected void apply(KernelEvent e) {
        // Cleared before the operation test, so any call that skips the checks also leaves procATT
        // false.
        procATT = false;
        if ("Retrieve".equals(doc.getStartedOperation().getName())
                && doc.ds("IDE").ds("AST").de("NBR").getContent() != null) {
             // A new map on each qualifying run keeps totals from an earlier Retrieve out of ATX.
             taxes = new HashMap();
            KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
            KNumberedSubDocument itm = null;
            boolean sir = false;
            boolean procOut = false;
            boolean whsTransfert = false;
            KNumberedSubDataSet sds_itm = (KNumberedSubDataSet) doc.ds("ITM");
            // Counts only non-empty item documents; the loop below then visits positions 1 to
            // itmCount.
            int itmCount = 0;
            for (int j = 1; j <= sds_itm.countDocuments(); j++) {
                if (!sds_itm.getDocument(j).isEmpty()) {
                    itmCount++;
                }
            }
            for (int i = 0; i < itmCount; i++) {
                KNumberedSubDocument itm_ = (KNumberedSubDocument) sds_itm.at(i + 1);
                String extPrc = itm_.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");
                // isWhsActCodeServer returns an array whose first two entries are Booleans. If
                // both are true for any visited item, the declaration is handled as a warehouse
                // transfer, which selects the stricter warehouse checks further down.
                Object[] bool = sadUtil.isWhsActCodeServer(extPrc, doc);
                if (((Boolean) bool[0]) && ((Boolean) bool[1])) {
                    whsTransfert = true;
                }
            }
            // Each property is a comma-separated list. Procedure lists are matched on characters 2
            // and 3 of each entry, and declarant lists on the whole code.
            String procPrvDocOut_ = GlobalConfigUtilities.getProperty(".asysad.ListPrvDocOut");
            String procATTOut_ = GlobalConfigUtilities.getProperty(".asysad.ListATTOut");
            String exclDeclarants_ = GlobalConfigUtilities.getProperty(".asysad.ListDeclarantNoPrvDoc");
            String declarantsUsedSTP_ = GlobalConfigUtilities.getProperty(".asysad.ListDeclarantUsedSTP");
            String[] procPrvDocOut = null;
            String[] procATTOut = null;
            String[] exclDeclarants = null;
            String[] declarantsUsedSTP = null;
            // A missing, empty or shorter-than-four-character value becomes the single entry
            // "xxxx". It has four characters, so substring(2, 4) below does not throw. Each entry
            // of a configured procedure list also needs at least four characters, otherwise
            // substring(2, 4) throws StringIndexOutOfBoundsException.
            if (procPrvDocOut_ == null || "".equals(procPrvDocOut_) || procPrvDocOut_.length() < 4){
                procPrvDocOut = new String[]{"xxxx"};
            } else {
                procPrvDocOut = procPrvDocOut_.split(",");
            }
            if (procATTOut_ == null || "".equals(procATTOut_) || procATTOut_.length() < 4){
                procATTOut = new String[]{"xxxx"};
            } else {
                procATTOut = procATTOut_.split(",");
            }
            // The declarant lists use the same fallback, but their entries are compared whole, so
            // "xxxx" matches only a declarant coded exactly that way.
            if (exclDeclarants_ == null || "".equals(exclDeclarants_) || exclDeclarants_.length() < 4){
                exclDeclarants = new String[]{"xxxx"};
            } else {
                exclDeclarants = exclDeclarants_.split(",");
            }
              if (declarantsUsedSTP_ == null || "".equals(declarantsUsedSTP_) || declarantsUsedSTP_.length() < 4){
                declarantsUsedSTP = new String[]{"xxxx"};
            } else {
                declarantsUsedSTP = declarantsUsedSTP_.split(",");
            }
            boolean stp = false;
            // Holds 1-based declaration item numbers that need a write-off row. An item matching
            // two list entries with the same suffix is added twice.
            ArrayList itemsToBeChecked = new ArrayList();

            // Unlike the counting loop above, this one visits every item position, empty ones
            // included.
            for (int i = 0; i < itm_sds.countDocuments(); i++) {
                itm = (KNumberedSubDocument) itm_sds.at(i + 1);
                String proc = itm.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");
                // A four-character procedure keeps only its last two characters, e.g. "4071"
                // becomes "71". A value of any other length is compared as it is, so only a
                // two-character value can match.
                if (proc.length() == 4) {
                    proc = proc.substring(2, 4);
                }
                // A match means the declaration needs previous-document checks, and this item
                // needs its own write-off row.
                for (int p = 0; p < procPrvDocOut.length; p++) {
                    if (proc.equals(procPrvDocOut[p].substring(2, 4))) {
                        procOut = true;
                        itemsToBeChecked.add(i + 1);
                    }
                }
                // An ATT match also turns on the previous-document checks, but it does not add the
                // item to itemsToBeChecked; it sets procATT instead.
                for (int p = 0; p < procATTOut.length; p++) {
                    if (proc.equals(procATTOut[p].substring(2, 4))) {
                        procOut = true;
                        procATT = true;
                    }
                }

                // The declarant code does not depend on the item, so sir comes out the same on
                // every pass. When set, it exempts the whole declaration.
                for (int p = 0; p < exclDeclarants.length; p++) {
                    if (doc.ds("DEC").de("COD").getString("").equals(exclDeclarants[p])) {
                        sir = true;
                    }
                }
                String tpt = itm.ds("normal").ds("LNK").de("TPT").getString("");
                // stp needs both the declarant in the STP list and this item's LNK.TPT equal to
                // "STP". A single such item exempts the whole declaration.
                for (int p = 0; p < declarantsUsedSTP.length; p++) {
                    if (doc.ds("DEC").de("COD").getString("").equals(declarantsUsedSTP[p]) && "STP".equals(tpt)) {
                        stp = true;
                    }
                }
            }
            // Go on only when some item needs a previous document and the declarant is not
            // excluded.
            if (procOut && !sir) {
                if (procOut && sir) {
                    return;
                }
                // Also require that no item was exempted through the STP list.
                if (procOut && !stp) {
                    if (procOut && stp) {
                        return;
                    }
                    char e_aigu = Character.toChars(233)[0];
                    // INT holds the write-off rows; each row's ARC is compared with declaration
                    // item numbers below.
                    KNumberedSubDataSet prvDocWO_sds = (KNumberedSubDataSet) doc.ds("INT");
                    // With no write-off rows at all, the check fails before any item is examined.
                    if (prvDocWO_sds.countDocuments() == 0) {
                        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No previous document specified"));
                        e.consume();
                        return;
                    } else {
						//PROVIDE AN ERROR IF ANY ITEMS DO NOT HAVE A PRV DOC
                        // SEARCH IN PRV DOC FOR ITEM
                        ArrayList missingItems = new ArrayList();
                        // For each listed item, looks for an INT row whose ARC equals its number;
                        // items with no such row are collected. A number listed twice is collected
                        // twice.
                        for (int i = 0; i < itemsToBeChecked.size(); i++) {
                            boolean found = false;
                            for (int j = 0; j < prvDocWO_sds.countDocuments(); j++) {
                                KNumberedSubDocument prvDocWO = (KNumberedSubDocument) prvDocWO_sds.at(j + 1);
                                if (prvDocWO.ds("normal").de("ARC").getInt(0) == (Integer) itemsToBeChecked.get(i)) {
                                    found = true;
                                }
                            }
                            if (!found) {
                                missingItems.add((Integer) itemsToBeChecked.get(i));
                            }
                        }

                        // Missing rows block only when no item is ATT. Each number in the message
                        // is preceded by a comma, e.g. items 2 and 5 give ",2,5".
                        if (missingItems.size() > 0 && !procATT) {
                            String err = "";
                            for (int i = 0; i < missingItems.size(); i++) {
                                err += "," + missingItems.get(i);
                            }
                            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Following items must write-off previous documents") + ": \n" + err);
                            e.consume();
                            return;
                        } else {

                            // A further item-to-row consistency check delegated to R_ChkPrvDocWO.
                            // A false result consumes the event here.
                            if (!procATT) {
                                if (!R_ChkPrvDocWO.checkItemsAndPrvDocs(((KNumberedSubDataSet) doc.ds("INT")), ((KNumberedSubDataSet) doc.ds("ITM")), doc)) {
                                    e.consume();
                                    return;
                                }
                            }

                            // Both maps are keyed by a comma-joined reference; the parts are used
                            // below as registration number, series, year and office code. Each
                            // value is a list of Object[] entries: index 0 is the previous item
                            // number, 1 the net weight, 2 the package count, 3 the supplementary
                            // quantity and 14 the declaration item number. The second map is built
                            // from the rows in TEM.TEM, which the current rows are compared
                            // against.
                            HashMap prvDocs = R_ChkPrvDocWO.getPrvDocWOHash(prvDocWO_sds);
                            HashMap prvDocsBeforePE = R_ChkPrvDocWO.getPrvDocWOHash((KNumberedSubDataSet) doc.ds("TEM").ds("TEM"));
                            // First pass: fetches each referenced previous document and checks
                            // only warehouse agreement for its entries.
                            Iterator i = prvDocs.entrySet().iterator();
                            while (i.hasNext()) {
                                Map.Entry me = (Map.Entry) i.next();
                                Object ref = me.getKey();
                                ArrayList items = (ArrayList) me.getValue();
                                Object[] refSplit = ((String) ref).split(",");
                                // Builds criteria from the key, so "a,b,c,d" sets NBR=a, SER=b,
                                // YER=c and office COD=d. A key with fewer than four parts throws
                                // ArrayIndexOutOfBoundsException.
                                DataSet criteria = new DataSet();
                                DataSet ide = criteria.seg("IDE");
                                DataSet reg = ide.seg("REG");
                                DataSet cuo = ide.seg("CUO");
                                reg.add("NBR");
                                reg.add("SER");
                                cuo.add("COD");
                                criteria.ds("IDE").ds("REG").de("NBR").tryToSetContent(refSplit[0]);
                                criteria.ds("IDE").ds("REG").de("SER").tryToSetContent(refSplit[1]);
                                criteria.ds("IDE").ds("CUO").de("COD").tryToSetContent(refSplit[3]);
                                DataSet dec = criteria.seg("DEC");
                                DataSet ref_ = dec.seg("REF");
                                ref_.add("YER").tryToSetContent(refSplit[2]);

                                // The result is the previous document; null means no document
                                // matched the criteria.
                                TransactionEvent te = doc.applyMiddleEvent(2049, criteria);
                                DataSet prvDoc_ = te.getResult();
                                if (prvDoc_ == null) {
                                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document does not exist") + " :" + ref);
                                    e.consume();
                                    return;
                                }
                                DataSet prvDoc = prvDoc_.ds("normal");

                                for (int j = 0; j < items.size(); j++) {
                                    Object[] wo = (Object[]) items.get(j);
                                    Integer art = (Integer) wo[0];
                                    BigDecimal netWeight = (BigDecimal) wo[1];
                                    netWeight = GlobalConfigUtilities.getBigDecimal(netWeight, "NETMASS");
                                    Integer pckNbr = (Integer) wo[2];
                                    BigDecimal supUnit = (BigDecimal) wo[3];

                                    KNumberedSubDataSet prvDocItm_sds = (KNumberedSubDataSet) prvDoc.ds("ITM");
                                    // art is used as a 1-based position among the previous
                                    // document's items.
                                    KNumberedSubDocument prvDocItm = (KNumberedSubDocument) prvDocItm_sds.at(art);
                                    BigDecimal resWeight = (GlobalConfigUtilities.getBigDecimal(prvDocItm.ds("VIT").ds("WGT").de("NET"), "NETMASS")).subtract(netWeight);
                                    int resPck = prvDocItm.ds("PCK").de("NBR").getInt(0) - pckNbr;
                                    BigDecimal resSup = new BigDecimal("0");
                                    boolean su = false;
                                    // The previous document's warehouse, compared below with the
                                    // declaration's warehouse.
                                    String whsCode = prvDoc.ds("WHS").de("COD").getString("");
                                    // wo[14] is the declaration item making this write-off; it
                                    // appears in the warehouse messages.
                                    int decl_itm_nb_ = (Integer) wo[14];
                                    KNumberedSubDocument itm_decl = (KNumberedSubDocument) itm_sds.at(decl_itm_nb_);
                                    String extPrc = itm_decl.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");
                                    // In a transfer, the source warehouse is read from the first
                                    // declaration item's LNK.PRV.WHS for every entry. It must be
                                    // filled in, equal the previous document's warehouse and
                                    // differ from the declaration's own WHS.COD. Otherwise the
                                    // previous document's warehouse must be empty or equal the
                                    // declaration's.
                                    if (whsTransfert) {
                                        String prv_whs = ((KNumberedSubDataSet) itm_sds).at(1).ds("normal").ds("LNK").ds("PRV").de("WHS").getString("");
                                        if (prv_whs == null || "".equals(prv_whs)) {
                                            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous warehouse is mandatory during warehouse transfer"));
                                            e.consume();
                                            return;
                                        }
                                        if (!prv_whs.equals(whsCode)) {
                                            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Warehouse on previous document is different than warehouse on declaration.") + " " + lng("(Itm. " + (decl_itm_nb_) + ")"));
                                            e.consume();
                                            return;
                                        }
                                        if (prv_whs.equals(doc.ds("WHS").de("COD").getString(""))) {
                                            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous warehouse and destination warehouse must be different"));
                                            e.consume();
                                            return;
                                        }
                                    }
                                    else {
									// check if the allocated items and quantities are in the same warehouse
                                        if (whsCode.equals("") || whsCode.equals(doc.ds("WHS").de("COD").getString(""))) {
                                            // if the same warehouse
                                        } else {
                                            // if not the same warehouse
                                            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Warehouse on previous document is different than warehouse on declaration.") + " " + lng("(Itm. " + decl_itm_nb_ + ")"));
                                            e.consume();
                                            return;
                                        }
                                    }

                                }
                            }
                            // Keeps, per previous document, only the change between the current
                            // rows and the TEM.TEM rows. Unchanged entries drop out, so amounts
                            // already counted are not checked against the remainder a second time.
                            HashMap diff = compareHashMaps(prvDocs, prvDocsBeforePE);
                            // Second pass: checks remaining weight and supplementary quantity for
                            // changed entries only.
                            Iterator i1 = diff.entrySet().iterator();
                            while (i1.hasNext()) {
                                Map.Entry me = (Map.Entry) i1.next();
                                Object ref = me.getKey();
                                ArrayList items = (ArrayList) me.getValue();
                                Object[] refSplit = ((String) ref).split(",");
                                DataSet criteria = new DataSet();
                                DataSet ide = criteria.seg("IDE");
                                DataSet reg = ide.seg("REG");
                                DataSet cuo = ide.seg("CUO");

                                reg.add("NBR");
                                reg.add("SER");
                                cuo.add("COD");
                                criteria.ds("IDE").ds("REG").de("NBR").tryToSetContent(refSplit[0]);
                                criteria.ds("IDE").ds("REG").de("SER").tryToSetContent(refSplit[1]);
                                criteria.ds("IDE").ds("CUO").de("COD").tryToSetContent(refSplit[3]);
                                DataSet dec = criteria.seg("DEC");
                                DataSet ref_ = dec.seg("REF");
                                ref_.add("YER").tryToSetContent(refSplit[2]);

                                TransactionEvent te = doc.applyMiddleEvent(2049, criteria);
                                DataSet prvDoc_ = te.getResult();
                                if (prvDoc_ == null) {
                                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document does not exist") + " :" + ref);
                                    e.consume();
                                    return;
                                }
                                DataSet prvDoc = prvDoc_.ds("normal");

                                for (int j = 0; j < items.size(); j++) {
                                    Object[] wo = (Object[]) items.get(j);
                                    Integer art = (Integer) wo[0];
                                    BigDecimal netWeight = (BigDecimal) wo[1];
                                    netWeight = GlobalConfigUtilities.getBigDecimal(netWeight, "NETMASS");
                                    Integer pckNbr = (Integer) wo[2];
                                    BigDecimal supUnit = (BigDecimal) wo[3];

                                    KNumberedSubDataSet prvDocItm_sds = (KNumberedSubDataSet) prvDoc.ds("ITM");
                                    KNumberedSubDocument prvDocItm = (KNumberedSubDocument) prvDocItm_sds.at(art);

                                    // Remaining weight is the previous item's NET minus the
                                    // change. For example, NET 100 with a change of 30 leaves 70.
                                    // A negative change, from a reduced or removed write-off,
                                    // raises it.
                                    BigDecimal resWeight = (GlobalConfigUtilities.getBigDecimal(prvDocItm.ds("VIT").ds("WGT").de("NET"), "NETMASS")).subtract(netWeight);

                                    int resPck = prvDocItm.ds("PCK").de("NBR").getInt(0) - pckNbr;
                                    BigDecimal resSup = new BigDecimal("0");
                                    boolean su = false;
                                    // Only the first SUP row is read. su is true only when its
                                    // code is non-empty; otherwise resSup stays 0 and both
                                    // supplementary checks pass.
                                    DataSet unite_sup = ((KNumberedSubDataSet) prvDocItm.ds("TAR").ds("SUP")).at(1).ds("normal");
                                    if (unite_sup.de("COD") != null && !"".equals(unite_sup.de("COD").getString(""))) {
                                        resSup = (unite_sup.de("QTY").getBigDecimal()).subtract(supUnit);
                                        su = true;
                                    }

                                    // The message reference reorders the key parts as
                                    // year-office-series-number.
                                    String ref_with_dash = refSplit[2] + "-" + refSplit[3] + "-" + refSplit[1] + "-" + refSplit[0];
                                    System.out.println("resWeight2" + resWeight);
                                    // compareTo returns -1 only when the remaining weight is below
                                    // zero.
                                    if (resWeight.compareTo(BigDecimal.valueOf(0)) == -1) {
                                        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document") + ": " + ref_with_dash + " " + lng("item") + " " + art + ": " + lng("not enough remaining weight"));
                                        e.consume();
                                        return;
                                    }
                                    System.out.println("resSup2" + resSup);
                                    if (resSup.compareTo(BigDecimal.valueOf(0)) == -1) {
                                        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document") + ": " + ref_with_dash + " " + lng("item") + " " + art + ": " + lng("not enough remaining quantities"));
                                        e.consume();
                                        return;
                                    }

                                    // Weight and supplementary quantity must run out together. A
                                    // remaining weight of 0 with 6 units left asks for the units
                                    // to be written off too.
                                    if (su && resWeight.compareTo(BigDecimal.valueOf(0)) == 0 && resSup.compareTo(BigDecimal.valueOf(0)) == 1) {
                                        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document") + ": " + ref_with_dash + " " + lng("item") + " " + art + ": " + lng("weight totally written-off, please write-off the s.u."));
                                        e.consume();
                                        return;
                                    }

                                    // This is the reverse case: units used up while weight
                                    // remains. doubleValue makes the test ignore BigDecimal scale,
                                    // so 0.00 counts as zero.
                                    if (su && resSup.doubleValue() == 0 && resWeight.doubleValue() > 0) {
                                        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document") + ": " + ref_with_dash + " " + lng("item") + " " + art + ": " + lng("s.u. totally written-off, please write-off the weight"));
                                        e.consume();
                                        return;
                                    }
                                }
                                // The diff map is stored in TEM.HSM after each previous document
                                // passes. It is written only when diff has at least one entry.
                                doc.ds("TEM").de("HSM").tryToSetContent(diff);
                            }
							// CHECK TAXES COMPARISON
                            // PER DOCUMENT
                            Iterator i2 = prvDocs.entrySet().iterator();
                            while (i2.hasNext()) {
                                Map.Entry me = (Map.Entry) i2.next();
                                Object ref = me.getKey();
                                ArrayList items = (ArrayList) me.getValue();
                                Object[] refSplit = ((String) ref).split(",");
                                DataSet criteria = new DataSet();
                                DataSet ide = criteria.seg("IDE");
                                DataSet reg = ide.seg("REG");
                                DataSet cuo = ide.seg("CUO");

                                reg.add("NBR");
                                reg.add("SER");
                                cuo.add("COD");
                                criteria.ds("IDE").ds("REG").de("NBR").tryToSetContent(refSplit[0]);
                                criteria.ds("IDE").ds("REG").de("SER").tryToSetContent(refSplit[1]);
                                criteria.ds("IDE").ds("CUO").de("COD").tryToSetContent(refSplit[3]);
                                DataSet dec = criteria.seg("DEC");
                                DataSet ref_ = dec.seg("REF");
                                ref_.add("YER").tryToSetContent(refSplit[2]);

                                TransactionEvent te = doc.applyMiddleEvent(2049, criteria);
                                DataSet prvDoc_ = te.getResult();
                                if (prvDoc_ == null) {
                                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document does not exist") + " :" + ref);
                                    e.consume();
                                    return;
                                }
                                DataSet prvDoc = prvDoc_.ds("normal");

                                for (int j = 0; j < items.size(); j++) {
                                    Object[] wo = (Object[]) items.get(j);
                                    Integer art = (Integer) wo[0];
                                    BigDecimal netWeight = (BigDecimal) wo[1];
                                    Integer pckNbr = (Integer) wo[2];
                                    BigDecimal supUnit = (BigDecimal) wo[3];

                                    KNumberedSubDataSet prvDocItm_sds = (KNumberedSubDataSet) prvDoc.ds("ITM");
                                    KNumberedSubDocument prvDocItm = (KNumberedSubDocument) prvDocItm_sds.at(art);
                                    BigDecimal resWeight = (prvDocItm.ds("VIT").ds("WGT").de("NET").getBigDecimal()).subtract(netWeight);
                                    int resPck = prvDocItm.ds("PCK").de("NBR").getInt(0) - pckNbr;
                                    BigDecimal resSup = new BigDecimal("0");
                                    boolean su = false;
                                    // The share is the written-off net weight over the previous
                                    // item's NETI, to 5 decimals rounded up. For example, 25 of 80
                                    // gives 0.31250 and 1 of 3 gives 0.33334. A zero NETI throws
                                    // ArithmeticException.
                                    BigDecimal prorata = netWeight.divide(prvDocItm.ds("VIT").ds("WGT").de("NETI").getBigDecimal(), 5, RoundingMode.UP);
                                    DataSet unite_sup = ((KNumberedSubDataSet) prvDocItm.ds("TAR").ds("SUP")).at(1).ds("normal");
                                    // With a supplementary unit, the share is the quantity over
                                    // QTYI instead, rounded toward positive infinity, e.g. 3 of 7
                                    // gives 0.42858.
                                    if (unite_sup.de("COD") != null && !"".equals(unite_sup.de("COD").getString(""))) {
                                        su = true;
                                        resSup = (unite_sup.de("QTY").getBigDecimal()).subtract(supUnit);
                                        prorata = supUnit.divide(unite_sup.de("QTYI").getBigDecimal(), 5, RoundingMode.CEILING);
                                    }

                                    // Adds this previous item's tax lines, scaled by the share,
                                    // into the running taxes map.
                                    getItemTaxes((KNumberedSubDataSet) prvDocItm.ds("TAX").ds("LIN"), prorata.doubleValue());
                                }
                            }
                            // Runs once, after every previous document has been prorated, so ATX
                            // receives the combined totals.
                            saveAllTaxes();
                        }

                    }
                }
            }
        }
    }

    /**
     * Writes each taxes entry into ATX rows 1, 2, … in HashMap iteration order, so the row order
     * of codes is not fixed. Rows after the last one written, up to countDocuments, get COD and
     * AMT cleared so codes from an earlier result do not linger. An empty map clears every row.
     */
    public void saveAllTaxes() {
        KNumberedSubDataSet atx_sds = (KNumberedSubDataSet) doc.ds("ATX");
        int index = 0;
        Iterator i = taxes.entrySet().iterator();
        while (i.hasNext()) {
            index++;
            Map.Entry me = (Map.Entry) i.next();
            Object ref = me.getKey();
            Double amt = (Double) me.getValue();
            atx_sds.at(index).ds("normal").de("COD").tryToSetContent(ref);
            atx_sds.at(index).ds("normal").de("AMT").tryToSetContent(amt);
        }
        for (int k = index + 1; k <= atx_sds.countDocuments(); k++) {
            atx_sds.at(k).ds("normal").de("COD").tryToSetContent(null);
            atx_sds.at(k).ds("normal").de("AMT").tryToSetContent(null);
        }
    }

    /**
     * Multiplies each tax line's AMT (0.0 when absent) by prorata and adds it to that code's
     * total. For example, AMT 200 at 0.25 adds 50, and a later item adding 30 for the same code
     * brings the total to 80. Lines with a blank code are totalled under "".
     */
    public void getItemTaxes(KNumberedSubDataSet sds_prvDoc_taxes, double prorata) {
        for (int i = 0; i < sds_prvDoc_taxes.countDocuments(); i++) {
            DataSet tax = sds_prvDoc_taxes.at(i + 1).ds("normal");
            String code = tax.de("COD").getString("");
              double amt = tax.de("AMT").getDouble(0.0)*prorata;
            // adding item tax
            if (taxes.containsKey(code)) {
                Double value = (Double) taxes.get(code);
                Double result = value + amt;
                taxes.put(code, result);
            } else {
                taxes.put(code, amt);
            }
        }
    }

    /**
     * Returns, per reference, the entries to check. References in both maps get per-item
     * differences and are kept only if some remain. References only in afterPE are taken in full.
     * References only in beforePE are negated, so the amounts they held are given back.
     */
    public static HashMap compareHashMaps(HashMap afterPE, HashMap beforePE) {
        HashMap diff = new HashMap();
        // COMPARE IF COMMON DOC EXIST AFTER PE
        Iterator i = afterPE.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            Object ref = me.getKey();
            ArrayList itemsAfter = (ArrayList) me.getValue();
            if (beforePE.containsKey(ref)) {
                ArrayList itemsBefore = (ArrayList) beforePE.get(ref);
                ArrayList comp = compareArrayList(itemsBefore, itemsAfter);
                if (comp.size() > 0) {
                    diff.put(ref, comp);
                }
            } else {
                // A reference with no earlier rows is counted in full.
                diff.put(ref, itemsAfter);
            }
        }
        // COMPARE IF DOC EXIST BEFORE PE ONLY
        Iterator i1 = beforePE.entrySet().iterator();
        while (i1.hasNext()) {
            Map.Entry me = (Map.Entry) i1.next();
            Object ref = me.getKey();
            ArrayList itemsBefore = (ArrayList) me.getValue();
            // inverseArrayList negates the arrays of beforePE in place, so the caller's map holds
            // negated values after this call.
            if (!afterPE.containsKey(ref)) {
                diff.put(ref, inverseArrayList(itemsBefore));
            }
        }
        return diff;
    }

    /**
     * Matches entries by the item number at index 0 and returns the entries whose amounts changed,
     * new entries unchanged and negated copies of removed ones.
     */
    public static ArrayList compareArrayList(ArrayList before, ArrayList after) {
        ArrayList diff = new ArrayList();
        for (int i = 0; i < after.size(); i++) {
            Object[] woAfter = (Object[]) after.get(i);
            Integer art_after = (Integer) woAfter[0];
            boolean found = false;
            for (int j = 0; j < before.size(); j++) {
                Object[] woBefore = (Object[]) before.get(j);
                Integer art_before = (Integer) woBefore[0];
                if (art_before.intValue() == art_after.intValue()) {
                    found = true;
                    Object[] woDiff = new Object[17];
                    BigDecimal netWeightAfter = (BigDecimal) woAfter[1];
                    Integer pckNbrAfter = (Integer) woAfter[2];
                    BigDecimal supUnitAfter = (BigDecimal) woAfter[3];

                    BigDecimal netWeightBefore = (BigDecimal) woBefore[1];
                    Integer pckNbrBefore = (Integer) woBefore[2];
                    BigDecimal supUnitBefore = (BigDecimal) woBefore[3];
                    // A null earlier quantity counts as zero. A null later quantity yields a zero
                    // change whatever the earlier value was.
                    if (supUnitBefore == null) {
                        supUnitBefore = BigDecimal.ZERO;
                    }

                    // Indexes 4 to 16 are copied from the later entry, so details such as the
                    // declaration item number at 14 follow the current row.
                    woDiff[0] = art_after;
                    woDiff[1] = netWeightAfter.subtract(netWeightBefore);
                    woDiff[2] = (pckNbrAfter - pckNbrBefore);
                    woDiff[3] = (supUnitAfter == null ? BigDecimal.ZERO : supUnitAfter.subtract(supUnitBefore));
                    woDiff[4] = woAfter[4];
                    woDiff[5] = woAfter[5];
                    woDiff[6] = woAfter[6];
                    woDiff[7] = woAfter[7];
                    woDiff[8] = woAfter[8];
                    woDiff[9] = woAfter[9];
                    woDiff[10] = woAfter[10];
                    woDiff[11] = woAfter[11];
                    woDiff[12] = woAfter[12];
                    woDiff[13] = woAfter[13];
                    woDiff[14] = woAfter[14];
                    woDiff[15] = woAfter[15];
                    woDiff[16] = woAfter[16];
                    // Kept only if some amount changed. For example, before 40 kg, 5 packages, 2
                    // units and after 60, 5, 2 give 20, 0, 0, which is kept; identical entries are
                    // dropped.
                    if (netWeightAfter.subtract(netWeightBefore).doubleValue() != 0d || (pckNbrAfter - pckNbrBefore) != 0 || ((BigDecimal) woDiff[3]).doubleValue() != 0) {
                        diff.add(woDiff);
                    }
                }
            }
            // A later entry with no earlier match is counted in full.
            if (!found) {
                diff.add(woAfter);
            }
        }

        // Earlier entries whose number is gone become new arrays with weight, packages and
        // quantity negated; the earlier entry itself is left unchanged here.
        for (int i = 0; i < before.size(); i++) {
            Object[] woBefore = (Object[]) before.get(i);
            Integer art_before = (Integer) woBefore[0];
            boolean found = false;
            for (int j = 0; j < after.size(); j++) {
                Object[] woAfter = (Object[]) after.get(j);
                Integer art_after = (Integer) woAfter[0];
                if (art_before.intValue() == art_after.intValue()) {
                    found = true;

                }
            }

            if (!found) {
                // If a line existed before but not after PE
                // we need to make a write-off with negative amounts
                Object[] woDiff = new Object[17];

                BigDecimal netWeightBefore = (BigDecimal) woBefore[1];
                Integer pckNbrBefore = (Integer) woBefore[2];
                BigDecimal supUnitBefore = (BigDecimal) woBefore[3];

                woDiff[0] = art_before;
                woDiff[1] = netWeightBefore.negate();
                woDiff[2] = -pckNbrBefore.intValue();
                woDiff[3] = (supUnitBefore == null ? new BigDecimal("0") : supUnitBefore.negate());
                woDiff[4] = woBefore[4];
                woDiff[5] = woBefore[5];
                woDiff[6] = woBefore[6];
                woDiff[7] = woBefore[7];
                woDiff[8] = woBefore[8];
                woDiff[9] = woBefore[9];
                woDiff[10] = woBefore[10];
                woDiff[11] = woBefore[11];
                woDiff[12] = woBefore[12];
                woDiff[13] = woBefore[13];
                woDiff[14] = woBefore[14];
                woDiff[15] = woBefore[15];
                woDiff[16] = woBefore[16];
                diff.add(woDiff);
            }
        }
        return diff;
    }

    /**
     * Negates weight, package count and supplementary quantity in each entry of the given list and
     * returns that same list. For example, 12.5, 3, null become -12.5, -3, 0. Any other holder of
     * these arrays sees the change.
     */
    public static ArrayList inverseArrayList(ArrayList al) {
        for (int i = 0; i < al.size(); i++) {
            Object[] wo = (Object[]) al.get(i);
            BigDecimal netWeight = (BigDecimal) wo[1];
            Integer pckNbr = (Integer) wo[2];
            BigDecimal supUnit = (BigDecimal) wo[3];

            wo[1] = netWeight.negate();
            wo[2] = pckNbr * -1;
            wo[3] = (supUnit == null ? new BigDecimal("0") : supUnit.negate());
        }
        return al;
    }

    /**
     * Every dialog text passes through here as a key for IntlObj.createMessage under "un.asybrk".
     * Texts built with an item number, like "(Itm. 3)", are looked up with that number as part of
     * the key.
     */
    public static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }

}
