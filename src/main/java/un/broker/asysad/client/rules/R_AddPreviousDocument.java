/*
 * Takes the previous-declaration line typed into the TEM data set, checks it, and records it both
 * as a new row in the INT write-off list and as a filled article in the ITM list. apply checks the
 * mandatory TEM fields and calls checkInList to reject conflicts before handing off to fillSad.
 * fillSad checks remaining quantities and mass, then copies HS code, origin, weights, packages,
 * supplementary units and value into the ITM article one past the INT row count, locking most of
 * those fields. It then asks whether to add the next item; either answer ends in ajouterdstableau,
 * which appends the INT row and clears TEM, and a no answer also totals the declaration and clears
 * TEM again.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.text.MessageFormat;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.PleaseWait;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.DS_Sup;
import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * 
 * This rule add a new item
 * 
 */
public class R_AddPreviousDocument extends Rule {

    /**
     * Declaration whose TEM, INT, ITM and normal data sets every method reads and writes; set once
     * by the constructor.
     */
    private D_asysad doc;

    public R_AddPreviousDocument(D_asysad doc) {

        this.doc = doc;
    }

    /**
     * Validation runs in a fixed order and stops at the first failure with one message:
     * declaration identity (SER, RNB, COD, DAT), then quantity and value, then packages and net
     * mass, then origin, then HS code, then conflicts in INT. Only the quantity/value failure
     * consumes the event; the later returns leave it unconsumed.
     */
    public void apply(KernelEvent e) {

        // When true, ARC is set to 1 before validation and checkInList skips its
        // current-item-number clash test.
        boolean procATT = false;
        // get numbers or nodes of tree
        String rcv_spt = doc.ds("normal").ds("WHS").de("COD").getString("");
        String ser = doc.ds("TEM").de("SER").getString("");
        String rnb = doc.ds("TEM").de("RNB").getString("");
        String cod = doc.ds("TEM").de("COD").getString("");
        String dat = doc.ds("TEM").de("DAT").getString("");
        String nbr = doc.ds("TEM").de("NBR").getString("");
        String net = doc.ds("TEM").de("NET").getString("");
        String cty = doc.ds("TEM").de("CTY").getString("");
        String nb1 = doc.ds("TEM").de("NB1").getString("");
        String nb2 = doc.ds("TEM").de("NB2").getString("");
        // NB5 is trimmed here and again in checkInList, so padding does not hide a duplicate.
        String nb5 = doc.ds("TEM").de("NB5").getString("").trim();
        int art = doc.ds("TEM").de("ART").getInt(0);
        // INT holds one row per previous-document line already written off; it is used both for
        // conflict checks and to fix where the new row and article go.
        KNumberedSubDataSet prvDocWO_sds = (KNumberedSubDataSet) doc.ds("INT");
        // check
        if (!"".equals(ser) && !"".equals(rnb) && !"".equals(cod)
                && !"".equals(dat)) {
            if (procATT)
                doc.ds("TEM").de("ARC").tryToSetContent(1);
            // Both values are trimmed, so input made only of spaces counts as empty below.
            String qtyOut = doc.ds("TEM").de("QTY").getString("0").trim();
            String valPerUnit = doc.ds("TEM").de("VLC").getString("0").trim();
            if ("".equals(qtyOut) || "".equals(valPerUnit)) {
                String msg = "";
                // The message is picked by re-reading QTY: a blank QTY asks for the quantity,
                // otherwise the value is taken to be the missing one.
                if ("".equals(doc.ds("TEM").de("QTY").getString(""))) {
                    msg = lng("Please input the item quantity of the current declaration");
                } else {
                    msg = lng("Please enter the item cif value of the current declaration");
                }
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), msg);
                e.consume();
                return;
            }

            if ("".equals(nbr) || "".equals(net)) {
                String msg = "";
                // The message depends on ARC, not on which of NBR or NET is blank: an empty ARC
                // asks for the current declaration item number first.
                if ("".equals(doc.ds("TEM").de("ARC").getString(""))) {
                    msg = lng("Please input the item number of the current declaration");
                } else {
                    msg = lng("Please enter the weight/S.U. and the nb of packages for write-off purposes");
                }
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), msg);
                return;
            }
            if ("".equals(cty)) {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                        lng("Origin of goods is mandatory"));
                return;
            }
            if ("".equals(nb1)) {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                        lng("HS code is mandatory"));
                return;
            }
            // Stops when INT already holds the same previous line for this item, or another row
            // already uses this current item number; checkInList has shown the message.
            if (checkInList(ser, rnb, cod, dat, cty, nb1, nb2, nb5, art,
                    prvDocWO_sds, doc.ds("TEM").de("ARC").getInt(0), procATT)) {
                return;
            }
            // OK, declaration exists and is not in article list
            fillSad(e, prvDocWO_sds);
        } // if ok
        else {
            // Reached when any of SER, RNB, COD or DAT is blank.
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("This declaration does not exist"));
        }
    }

    // ---------------------------------------------------------
    private void fillSad(KernelEvent e, KNumberedSubDataSet prvDoc) {
        // National currency code from client configuration, written as the new article's invoice
        // currency.
        String natCurCod = Document
                .getClientProperty(".config.NonCommercial.CUR");
        // put data in new article
        String tempArc = doc.ds("TEM").de("ART").getString("").trim();
        String tempNbr = doc.ds("TEM").de("NBR").getString("").trim();
        String netC = doc.ds("TEM").de("NET").getString("").trim();
        String tempQty = doc.ds("TEM").de("QTY").getString("").trim();
        String tempQtyI = doc.ds("TEM").de("QTYI").getString("").trim();
        String tempQtyR = doc.ds("TEM").de("QTYR").getString("").trim();
        String tempNetR = doc.ds("TEM").de("NETR").getString("").trim();
        String sp1 = doc.ds("TEM").de("SP1").getString("");
        String sp2 = doc.ds("TEM").de("SP2").getString("");
        int art = doc.ds("TEM").de("ART").getInt(0);
        String nb1_ = doc.ds("TEM").de("NB1").getString("");
        String nb2_ = doc.ds("TEM").de("NB2").getString("");
        String nb5_ = doc.ds("TEM").de("NB5").getString("").trim();
        String cty_ = doc.ds("TEM").de("CTY").getString("");
        String whsCode = doc.ds("normal").ds("WHS").de("COD").getString("");
        // ARC is the item number of the current declaration that this previous line is written off
        // against.
        String decl_itm_nb = doc.ds("TEM").de("ARC").getString(""); // decl item nb

        if (decl_itm_nb.equals("")) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Please input the current declaration item number"));
            e.consume();
            return;

        }

        // A parse failure ends the try block and leaves the values not yet parsed at 0.0; a
        // failure at QTYR, QTY or NETR therefore leaves netR at 0.0 and the next check refuses the
        // input.
        double supQtyR = 0.0;
        double supQtyC = 0.0;
        double netR = 0.0;
        double netO = 0.0;
        try {
            supQtyR = Double.parseDouble(tempQtyR);
            supQtyC = Double.parseDouble(tempQty);
            netR = Double.parseDouble(tempNetR);
            netO = Double.parseDouble(netC);
        } catch (Exception e1) {
        }
        if ((supQtyR <= 0) || (netR <= 0)) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Not enough quantities remaining."));
            e.consume();
            return;
        }
        // Example: 40 supplementary units remaining (QTYR) with 50 requested (QTY) is refused;
        // equal amounts pass.
        if (supQtyR < supQtyC) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Not enough Sup. Unit remaining."));
            e.consume();
            return;
        }
        // A 0.01 tolerance absorbs rounding: with 10 kg remaining, a net mass of 10.005 passes and
        // 10.5 is refused.
        if (netR + 0.01 < netO) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Not enough mass remaining."));
            e.consume();
            return;
        }
		// Only checks that ART parses as an integer; a blank ART fails this check too.
		try
        {
        	int decl_itm_nb_i = Integer.parseInt(tempArc);
        }
        catch (Exception _e)
        {
        	KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Incorrect item number format"));
            e.consume();
            return;
        }
        KNumberedSubDataSet Article1 = (KNumberedSubDataSet) doc.ds("ITM");
        // The article filled is one past the INT row count, so ITM articles and INT rows are
        // expected to advance together; with 2 INT rows, article 3 is filled.
        int nbItm = prvDoc.countDocuments() + 1;
        int nbrInto = Article1.countDocuments();
        // Procedure codes come from the target article, falling back to article 1 when blank;
        // after a yes answer they are also copied onto the next article.
        String extPrc = Article1.at(nbItm).ds("normal").ds("TAR").ds("PRC").de(
                "EXT").getString("");
        String extNat = Article1.at(nbItm).ds("normal").ds("TAR").ds("PRC").de(
                "NAT").getString("");
        if ("".equals(extPrc)) {
            extPrc = Article1.at(1).ds("normal").ds("TAR").ds("PRC").de("EXT")
                    .getString("");
        }
        if ("".equals(extNat)) {
            extNat = Article1.at(1).ds("normal").ds("TAR").ds("PRC").de("NAT")
                    .getString("");
        }
        // A warehouse code is required only when the extended procedure marks a warehouse
        // declaration, as decided by isWhsSAD.
        if ("".equals(whsCode) && isWhsSAD(extPrc)) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                    lng("Please insert warehouse code"));
            return;
        }
        // Package count, net mass and supplementary quantity are re-read as doubles for the
        // article fields.
        double pckNbr = Double.parseDouble(tempNbr);
        double wgtNet = Double.parseDouble(netC);
        double supQty = Double.parseDouble(tempQty);
        supQtyR = Double.parseDouble(tempQtyR);
        // VLC is read in NMU form through GlobalConfigUtilities, defaulting to zero; it becomes
        // the article's foreign-currency invoice amount.
        BigDecimal prvRefCif = GlobalConfigUtilities.getBigDecimal(doc.ds(
                "TEM").de("VLC"), "NMU", BigDecimal.ZERO);
        // Procedure codes are written only where the article's normal view is blank, so codes
        // already on that article are kept.
        if ("".equals(Article1.at(nbItm).ds("normal").ds("TAR").ds("PRC").de(
                "EXT").getString("").trim())) {
            Article1.at(nbItm).ds("TAR").ds("PRC").de("EXT").tryToSetContent(
                    extPrc);
        }
        if ("".equals(Article1.at(nbItm).ds("normal").ds("TAR").ds("PRC").de(
                "NAT").getString("").trim())) {
            Article1.at(nbItm).ds("TAR").ds("PRC").de("NAT").tryToSetContent(
                    extNat);
        }
        // Each value copied from the previous document is disabled right after it is set, so the
        // article cannot drift from the INT row written later.
        Article1.at(nbItm).ds("TAR").ds("HSC").de("NB1").tryToSetContent(nb1_);
        Article1.at(nbItm).ds("TAR").ds("HSC").de("NB1").setEnabled(false);
        Article1.at(nbItm).ds("TAR").ds("HSC").de("NB2").tryToSetContent(nb2_);
        Article1.at(nbItm).ds("TAR").ds("HSC").de("NB2").setEnabled(false);
        Article1.at(nbItm).ds("TAR").ds("HSC").de("NB5").tryToSetContent(nb5_);
        Article1.at(nbItm).ds("TAR").ds("HSC").de("NB5").setEnabled(false);

        Article1.at(nbItm).ds("GDS").ds("ORG").de("CTY").tryToSetContent(cty_);
        Article1.at(nbItm).ds("GDS").ds("ORG").de("CTY").setEnabled(false);
        Article1.at(nbItm).ds("VIT").ds("WGT").de("NET").tryToSetContent(
                netO);
        Article1.at(nbItm).ds("VIT").ds("WGT").de("NET").setEnabled(false);
        // Box labels are localised through lng, then changeOriginalContent is called on the LBL
        // set as a whole.
        Article1.at(nbItm).ds("LBL").de("PRI").setString(lng("42 Item Price"));
        Article1.at(nbItm).ds("LBL").de("VTM").setString(lng("43 V.M."));
        Article1.at(nbItm).ds("LBL").de("VMC").setString(lng("code."));
        Article1.at(nbItm).ds("LBL").de("ADJ").setString(lng("45 Adjustment"));
        Article1.at(nbItm).ds("LBL").changeOriginalContent();
        // Description, package type and marks are copied and locked only when TEM has them; a
        // blank description leaves the article field editable, while a blank TYP or MK1 leaves its
        // field untouched.
        if (doc.ds("TEM").de("DS3") != null
                && !doc.ds("TEM").de("DS3").getString("").equals("")) {
            Article1.at(nbItm).ds("GDS").de("DS3").tryToSetContent(
                    doc.ds("TEM").de("DS3").getString(""));
            Article1.at(nbItm).ds("GDS").de("DS3").setEnabled(false);
        } else {
            Article1.at(nbItm).ds("GDS").de("DS3").setEnabled(true);
        }
        if (doc.ds("TEM").de("TYP") != null)
            if (!doc.ds("TEM").de("TYP").getString("").equals("")) {
                Article1.at(nbItm).ds("PCK").ds("TYP").de("COD").tryToSetContent(
                        doc.ds("TEM").de("TYP").getString(""));
                Article1.at(nbItm).ds("PCK").ds("TYP").de("COD").setEnabled(false);
            }
        if (doc.ds("TEM").de("MK1") != null)
            if (!doc.ds("TEM").de("MK1").getString("").equals("")) {
                Article1.at(nbItm).ds("PCK").ds("MRK").de("MK1").tryToSetContent(
                        doc.ds("TEM").de("MK1").getString(""));
                Article1.at(nbItm).ds("PCK").ds("MRK").de("MK1").setEnabled(false);
            }
        Article1.at(nbItm).ds("PCK").de("NBR").tryToSetContent(pckNbr);
        Article1.at(nbItm).ds("PCK").de("NBR").setEnabled(false);
        // Gross mass is set to the same figure as net mass, both taken from TEM NET.
        Article1.at(nbItm).ds("VIT").ds("WGT").de("GRS").tryToSetContent(
                wgtNet);
        Article1.at(nbItm).ds("VIT").ds("WGT").de("GRS").setEnabled(false);
        Article1.at(nbItm).ds("VIT").ds("WGT").de("NET").tryToSetContent(
                wgtNet);
        Article1.at(nbItm).ds("VIT").ds("WGT").de("NET").setEnabled(false);

        // Supplementary unit
        KNumberedSubDataSet sup_sds = (KNumberedSubDataSet) Article1.at(nbItm)
                .ds("TAR").ds("SUP");
        DS_Sup ds_sup = null;
        DS_Sup sup_val_1 = null;
        DS_Sup sup_val_2 = null;

        // The SUP list is read as having at least three rows: row 1 gets the main supplementary
        // quantity, rows 2 and 3 the optional SP1 and SP2 values.
        ds_sup = (DS_Sup) (Object) sup_sds.at(1);
        sup_val_1 = (DS_Sup) (Object) sup_sds.at(2);
        sup_val_2 = (DS_Sup) (Object) sup_sds.at(3);

        ds_sup.de("QTY").tryToSetContent(supQty);
        ds_sup.de("QTY").setEnabled(false);
        // QTYI is the divisor used to prorate SP1 and SP2.
        double qtyI = Double.parseDouble(tempQtyI);
        if (!"".equals(sp1)) {
            double sp = Double.parseDouble(sp1);
            // Values above 1 are prorated to the quantity written off: SP1 = 200 with QTYI = 50
            // and QTY = 10 gives 200 / 50 * 10 = 40.00; a value of 1 or less is copied as is.
            if (sp > 1) {
                sp = roundMe(((sp / qtyI) * supQty), 2);
            }
            sup_val_1.de("QTY").tryToSetContent(sp);
        }
        if (!"".equals(sp2)) {
            double sp = Double.parseDouble(sp2);
            if (sp > 1) {
                sp = roundMe(((sp / qtyI) * supQty), 2);
            }
            sup_val_2.de("QTY").tryToSetContent(sp);
        }

        // Valeur
        Article1.at(nbItm).ds("VIT").ds("INV").ds("AMT").de("FCX")
                .tryToSetContent(prvRefCif);
        Article1.at(nbItm).ds("VIT").ds("INV").ds("AMT").de("FCX")
                .changeOriginalContent();
        Article1.at(nbItm).ds("VIT").ds("INV").ds("AMT").de("FCX").setEnabled(
                true);

        Article1.at(nbItm).ds("VIT").ds("INV").ds("CUR").de("COD")
                .tryToSetContent(natCurCod);
        Article1.at(nbItm).ds("VIT").ds("INV").ds("CUR").de("COD")
                .changeOriginalContent();
        Article1.at(nbItm).ds("VIT").ds("INV").ds("CUR").de("COD")
                .setEnabled(true);

        // The item number shown is nbItm + 1, the article after the one just filled.
        MessageFormat formater = new MessageFormat(PleaseWait
                .lng("Do you want to add item #{0}?"));
        // option type 0 = yes/no, message type 3 = question
        int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
                formater.format(new Object[] { new Integer(nbItm + 1) }),
                PleaseWait.lng("Confirmation"), 0,
                3, null);
        // 0 is the yes answer of the yes/no dialog.
        if (answer == 0) {
            boolean firstItemOk = (false);
            boolean is3ItemPage = "Y"
                    .equalsIgnoreCase(GlobalConfigUtilities
                            .getProperty(".AW.DecStd.3ItemsPerPage"));
            int itemsPerPage = DS_Itm.getNbrOfItemsInPage();
            if (firstItemOk) {
                if (is3ItemPage && ((nbItm % itemsPerPage) == itemsPerPage - 1)) {
                    doc.fire(new KernelEvent(doc, 1025));
                } else {
                    doc.fire(new KernelEvent(doc, 1025));
                }
            }
            // On yes the INT row is appended and the procedure codes are carried to the next
            // article, ready for the next line.
            ajouterdstableau(art, prvDoc);
            Article1.at(nbItm + 1).ds("TAR").ds("PRC").de("EXT").tryToSetContent(
                    extPrc);
            Article1.at(nbItm + 1).ds("TAR").ds("PRC").de("NAT").tryToSetContent(
                    extNat);
        } else {
            // On no the INT row is still appended, then the declaration totals are recomputed and
            // TEM is cleared.
            ajouterdstableau(art, prvDoc);
            sumDeclaration(doc);
            cleanFields();
        }

    }

    // ---------------------------------------------------------
    // SUM DECLARATIONS
    // ---------------------------------------------------------
    /**
     * Sums the items' invoice amounts and package numbers into the
     * declaration totals.
     * 
     * @param doc
     */
    public void sumDeclaration(D_asysad doc) {
        String natCurCod = Document
                .getClientProperty(".config.NonCommercial.CUR");
        KNumberedSubDataSet Article1 = (KNumberedSubDataSet) doc.ds("ITM");
        KNumberedSubDataSet intrant = (KNumberedSubDataSet) doc.ds("INT");
        BigDecimal sumAmtFcx = BigDecimal.ZERO;
        int sumPckNbr = 0;
        // The item count comes from INT, so articles 1 to that count are summed; with 3 INT rows,
        // articles 1 to 3 are totalled.
        int nbrItm = intrant.countDocuments();
        String extPrc = Article1.at(nbrItm).ds("normal").ds("TAR").ds("PRC").de(
                "EXT").getString("");
        // Nothing is totalled when the last counted article has no extended procedure code.
        if ("".equals(extPrc)) {
            return;
        }

        for (int i = 0; i < nbrItm; i++) {
            sumAmtFcx = sumAmtFcx.add(GlobalConfigUtilities.getBigDecimal(
                    Article1.at(i + 1).ds("VIT").ds(
                            "INV").ds("AMT").de("FCX"), "NMU",
                    BigDecimal.ZERO));
            sumPckNbr = sumPckNbr
                    + Article1.at(i + 1).ds("PCK").de("NBR").getInt();
        }

        // Totals written: package count, delivery terms CIF, invoice amount, and national
        // currency.
        doc.ds("PTY").ds("NBR").de("PCK").tryToSetContent(sumPckNbr);
        doc.ds("TPT").ds("TOD").de("COD").tryToSetContent("CIF");
        doc.ds("VGS").ds("INV").ds("AMT").de("FCX").tryToSetContent(sumAmtFcx);
        doc.ds("VGS").ds("INV").ds("CUR").de("COD").tryToSetContent(natCurCod);
    }

    // ---------------------------------------------------------
    public static double roundMe(double nbr, int plc) {
        // Rounds half up to two decimal places through BigDecimal; 1.125 gives 1.13.
        BigDecimal bd = new BigDecimal(nbr);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        nbr = bd.doubleValue();
        return nbr;

    }

    // ---------------------------------------------------------
    public boolean checkInList(String ser, String rnb, String cod, String dat,
            String cty, String nb1, String nb2, String nb5, int art,
            KNumberedSubDataSet int_, int artC, boolean procATT) {
        KNumberedSubDocument sub_itm;
        // Scans every INT row and returns true at the first conflict after showing a message;
        // false means the line may be added.
        for (int i = 0; i < int_.countDocuments(); i++) {
            sub_itm = int_.at(i + 1);
            String comp_nb1 = sub_itm.ds("TAR").ds("HSC").de("NB1").getString(
                    "");
            String comp_nb2 = sub_itm.ds("TAR").ds("HSC").de("NB2").getString(
                    "");
            String comp_nb5 = sub_itm.ds("TAR").ds("HSC").de("NB5").getString(
                    "").trim();
            String comp_cty = sub_itm.ds("GDS").ds("ORG").de("CTY").getString(
                    "");
            String comp_cod = sub_itm.ds("IDE").ds("CUO").de("COD").getString(
                    "");
            String comp_ser = sub_itm.ds("IDE").ds("REG").de("SER").getString(
                    "");
            String comp_rnb = sub_itm.ds("IDE").ds("REG").de("NBR").getString(
                    "");
            String comp_dat = sub_itm.ds("IDE").ds("REG").de("DAT").getString(
                    "");
            int comp_art = sub_itm.ds("TAR").ds("HSC").de("ART").getInt(0);
            int comp_itm = sub_itm.de("ARC").getInt(0);

            // A row matches the previous line when registration series, number, office, date,
            // origin, the three HS parts and ART all agree; it is a conflict only if that row's
            // ARC also equals artC.
            if (ser.equals(comp_ser) && rnb.equals(comp_rnb)
                    && cod.equals(comp_cod) && dat.equals(comp_dat)
                    && cty.equals(comp_cty) && nb1.equals(comp_nb1)
                    && nb2.equals(comp_nb2) && nb5.equals(comp_nb5)
                    && art == comp_art) {
                if (comp_itm == artC) {
                    KOptionPane.showMessageDialog(
                            DesktopMain.sharedInstance(), lng("Item already in the list"));
                    return true;
                }
            }
            // Separately, any row already using this current item number, compared as text, is a
            // conflict unless procATT is set; artC 4 clashes with a row whose ARC reads "4".
            if ((sub_itm.de("ARC").getString("")).equals(String.valueOf(artC)) && !procATT) { // not procATT
                KOptionPane
                        .showMessageDialog(
                                DesktopMain.sharedInstance(),
                                lng("Item "
                                        + sub_itm.de("ARC").getString("")
                                        + " of current declaration already writes-off another previous document"));
                return true;
            }
        }

        return false;
    }

    // ---------------------------------------------------------
    public void ajouterdstableau(int art_dec, KNumberedSubDataSet prvDocWO_sds) {

        // The new row goes one past the current count and is written through its normal view.
        int rnk_new = prvDocWO_sds.countDocuments() + 1;

        KNumberedSubDocument sub_int = prvDocWO_sds.at(rnk_new);
        DataSet sub_doc = sub_int.ds("normal");
        sub_doc.ds("TAR").ds("HSC").de("NB1").tryToSetContent(
                doc.ds("TEM").de("NB1").getContentString());
        sub_doc.ds("TAR").ds("HSC").de("NB2").tryToSetContent(
                doc.ds("TEM").de("NB2").getContentString());
        sub_doc.ds("TAR").ds("HSC").de("NB5").tryToSetContent(
                doc.ds("TEM").de("NB5").getContentString());
        // TEM ART wins when non-zero; otherwise the art_dec argument is stored.
        int _ar = doc.ds("TEM").de("ART").getInt(0);
        if (_ar != 0)
            sub_doc.ds("TAR").ds("HSC").de("ART").tryToSetContent(_ar);
        else
            sub_doc.ds("TAR").ds("HSC").de("ART").tryToSetContent(art_dec);
        sub_doc.ds("GDS").ds("ORG").de("CTY").tryToSetContent(
                doc.ds("TEM").de("CTY").getContentString());
        sub_doc.ds("VIT").ds("WGT").de("NET").tryToSetContent(
                doc.ds("TEM").de("NET").getContentDouble());
        sub_doc.ds("SUP").de("QTY").tryToSetContent(
                doc.ds("TEM").de("QTY").getContentDouble());
        sub_doc.ds("IDE").ds("REG").de("SER").tryToSetContent(
                doc.ds("TEM").de("SER").getContentString());
        // RNB, DAT, NBR and ARC are stored as Integers built from their text, so each must hold a
        // whole number.
        sub_doc.ds("IDE").ds("REG").de("NBR").tryToSetContent(
                new Integer(doc.ds("TEM").de("RNB").getContentString()));
        sub_doc.ds("IDE").ds("CUO").de("COD").tryToSetContent(
                doc.ds("TEM").de("COD").getContentString());
        sub_doc.ds("IDE").ds("REG").de("DAT").tryToSetContent(
                new Integer(doc.ds("TEM").de("DAT").getContentString()));
        sub_doc.ds("PCK").de("NBR").tryToSetContent(
                new Integer(doc.ds("TEM").de("NBR").getContentString()));
        sub_doc.de("ARC").tryToSetContent(
                new Integer(doc.ds("TEM").de("ARC").getContentString()));
        // VLU goes to the price and VLC to the currency value, each defaulting to 0.
        sub_doc.ds("VAL").de("PRC").tryToSetContent(
                doc.ds("TEM").de("VLU").getDouble(0));
        sub_doc.ds("VAL").de("CUR").tryToSetContent(
                doc.ds("TEM").de("VLC").getDouble(0));

        // Remaining mass, supplementary quantity and package count go to the VIP, SPP and PCP
        // sets.
        sub_doc.ds("VIP").ds("WGT").de("NET").tryToSetContent(
                doc.ds("TEM").de("NETR").getContentDouble());
        sub_doc.ds("SPP").de("QTY").tryToSetContent(
                doc.ds("TEM").de("QTYR").getContentDouble());

        sub_doc.ds("PCP").de("NBR").tryToSetContent(
                doc.ds("TEM").de("NBRR").getContentInteger());

        // TEM is cleared only after every value has been copied; ARC and ART are cleared here
        // because cleanFields leaves them.
        cleanFields();
        doc.ds("TEM").de("ARC").tryToSetContent(null);
        doc.ds("TEM").de("ART").tryToSetContent(null);
    }

    private void cleanFields() {
        // Clears the per-line TEM inputs; SER, RNB, COD, DAT, NBR, NET, QTY, ARC and ART are left
        // as they are.
        doc.ds("TEM").de("NB1").tryToSetContent(null);
        doc.ds("TEM").de("NB2").tryToSetContent(null);
        doc.ds("TEM").de("NB5").tryToSetContent(null);
        doc.ds("TEM").de("PRV").tryToSetContent(null);
        doc.ds("TEM").de("CTY").tryToSetContent(null);
        doc.ds("TEM").de("NBRR").tryToSetContent(null);
        doc.ds("TEM").de("NBRI").tryToSetContent(null);
        doc.ds("TEM").de("NETR").tryToSetContent(null);
        doc.ds("TEM").de("NETI").tryToSetContent(null);
        doc.ds("TEM").de("QTYI").tryToSetContent(null);
        doc.ds("TEM").de("QTYR").tryToSetContent(null);
        doc.ds("TEM").de("VLU").tryToSetContent(null);
        doc.ds("TEM").de("EXT").tryToSetContent(null);
        doc.ds("TEM").de("DS3").tryToSetContent(null);
        doc.ds("TEM").de("SP1").tryToSetContent(null);
        doc.ds("TEM").de("SP2").tryToSetContent(null);
        doc.ds("TEM").de("TYP").tryToSetContent(null);
        doc.ds("TEM").de("MK1").tryToSetContent(null);
        doc.ds("TEM").de("HSC").tryToSetContent(null);
        doc.ds("TEM").de("CTC").tryToSetContent(null);
        doc.ds("TEM").de("VLC").tryToSetContent(null);
    }

    // ---------------------------------------------------------
    private boolean isWhsSAD(String extPrc) {
        boolean isWhsProc = false;
        // True when the extended procedure code is longer than two characters and its third
        // character is 7; "4071" qualifies, "40" does not.
        if (extPrc.length() > 2 && extPrc.substring(2, 3).equals("7")) {
            isWhsProc = true;
        }
        return isWhsProc;

    }

    public static String lng(String property) {
		 // Passes the text as the key to IntlObj.createMessage under un.asybrk.
		 return IntlObj.createMessage("un.asybrk", property);
	 }
}
