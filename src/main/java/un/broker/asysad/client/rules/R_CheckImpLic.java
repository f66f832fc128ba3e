/*
 * Validates the licence or permit documents attached to the items of a newly started declaration
 * when the Client.AW.DecStd.LICENCE option is Y. For each item, every attached document with an
 * authority has its reference split into year and number. A request built from number, year,
 * company, tariff, origin country and authority goes to the server through applyMiddleEvent. The
 * reply gives the expiry date and the licence's starting and used quantities, and the remaining
 * balance is compared with the total deductible quantity that all items holding the same licence
 * key request. Problems are reported with setError on the item's tariff or quantity field, or with
 * a dialog when the server returns nothing.
 */
package un.broker.asysad.client.rules;

import java.util.Date;
import java.util.StringTokenizer;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_CheckImpLic extends Rule {
    D_asysad doc;

    public R_CheckImpLic(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        // The event source must be a D_asysad; it supplies the started operation and the WDE date,
        // while items, companies and flow come from doc.
        D_asysad sad = (D_asysad) e.getSource();

        String licence = GlobalConfigUtilities.getProperty("Client.AW.DecStd.LICENCE");

        // Any value other than Y, in any case and ignoring surrounding spaces, skips the whole
        // check.
        if (licence != null && licence.trim().equalsIgnoreCase("Y")) {

            // For New declaration
            if (!sad.getStartedOperation().equals("New"))
                return;

            // Date checked against the licence expiry date
            Date wde = (Date) sad.ds("PTY").de("WDE").getContent();
            // Filled from the consignee code for flow 1 and from the exporter code for flow 0; any
            // other flow sends an empty company to the server.
            String company = ""; // import or exporter
            // On non-import flows the destination country takes the place of item origin, both in
            // the request and in the matching key.
            String ctyDest = sad.ds("GEN").ds("CTY").ds("DES").de("COD").getString("").trim(); //destination country code
            int sadFlow = sadUtil.getSADFlow(doc);
            if (sadFlow == 1)  // Import
                company = doc.ds("CMP").ds("CON").de("COD").getString("").trim();
            if (sadFlow == 0)  // Export
                company = doc.ds("CMP").ds("EXP").de("COD").getString("").trim();

            // Looping for Licence balance at item levels for the current declaration
            KNumberedSubDataSet sds_itm = (KNumberedSubDataSet) doc.ds("ITM");
            KNumberedSubDocument itm = null;

            // Items and attached documents are numbered from 1, so the loops run from 1 to
            // countDocuments inclusive.
            for (int i = 1; i <= sds_itm.countDocuments(); i++) {
                System.out.println("Item number" + i);
                itm = sds_itm.at(i);

                double balance = 0;

                // item attached document details
                KNumberedSubDataSet atd_sds = (KNumberedSubDataSet) itm.ds("ATD").ds("DOC");
                for (int j = 1; j <= atd_sds.countDocuments(); j++) {
                    KNumberedSubDocument att = atd_sds.getDocument(j);

                    // get attDoc reference
                    if (!isEmpty(att.de("AUT"))) {
                        String licRef = att.de("REF").getString("").trim();
                        String authority = att.de("AUT").getString("").trim();

                        // Extracting details from licence/permit number
                        String licCod = "";
                        String licYear = "";
                        StringTokenizer st = new StringTokenizer(licRef, " ");
                        // The reference must be exactly two space-separated tokens, year first and
                        // then number, so "2013 1" gives licYear 2013 and licCod 1. Any other
                        // shape flags the tariff field and ends the whole rule, so later items are
                        // not checked.
                        if (st.countTokens() != 2) {
                            setError(itm.ds("TAR").ds("HSC").de("NB1"), lng("Licence/Permit reference number format is incorrect(eg. 2013 1)"),
                                    KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
                            return;
                        }
                        String token1 = st.nextToken().toString();
                        String token2 = st.nextToken().toString();

                        licCod = token2;
                        licYear = token1;

                        // checking quantity on the item
                        if (itm.ds("LIC").ds("AMT").de("QTY").getDouble(0.0) <= 0 && !authority.equals("")) {
                            // A missing or non-positive deductible quantity flags the item's QTY
                            // field, and break leaves this item's document loop without a server
                            // call.
                            setError(itm.ds("LIC").ds("AMT").de("QTY"), lng("Deductible quantity required for item " + i), KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
                            break;
                        }

                        String hs1 = itm.ds("TAR").ds("HSC").de("NB1").getString("").trim();
                        String hs2 = itm.ds("TAR").ds("HSC").de("NB2").getString("".trim());

                        // For checking itm Origin details
                        String itmOrg = "";
                        if (sadFlow == 1)  // Import
                            itmOrg = itm.ds("GDS").ds("ORG").de("CTY").getString("").trim();
                        else
                            itmOrg = ctyDest;

                        // For tariff HSCode
                        String tariff = hs1.trim() + hs2.trim();

                        // Builds the request: a fresh DataSet with an LIC segment whose fields
                        // NBR, YER and CMP_COD are declared first and filled afterwards, while
                        // TAR, CTY and TYP are added and filled in one step.
                        DataSet source = new DataSet();
                        DataSet lic = (DataSet) source.seg("LIC");
                        lic.add("NBR");
                        lic.add("YER");
                        lic.add("CMP_COD");

                        source.ds("LIC").de("NBR").tryToSetContent(licCod);
                        source.ds("LIC").de("YER").tryToSetContent(licYear);
                        source.ds("LIC").de("CMP_COD").tryToSetContent(company);
                        lic.add("TAR").tryToSetContent(tariff);
                        lic.add("CTY").tryToSetContent(itmOrg);
                        lic.add("TYP").tryToSetContent(authority);

                        // The reply is read straight from the returned event.
                        TransactionEvent te = doc.applyMiddleEvent(101124, source);
                        DataSet result_ = te.getResult();

                        // A null reply shows a dialog and skips the remaining documents of this
                        // item.
                        if (result_ == null) {
                            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Licence does not exist"));
                            break;
                        }

                        // Quantities come from the normal sub-dataset, while the expiry date is
                        // read from the top level of the reply.
                        DataSet result = result_.ds("normal");

                        // License reference not found on database
                        if (result == null) {
                            setError(itm.ds("TAR").ds("HSC").de("NB1"), lng("License reference for item " + i + " (" + att.de("COD").getString("") + ") not found on database"),
                                    KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
                            break;
                        }


                        // Licence Expiry Data Checking on data base
                        Date expDate = (Date) result_.de("EXT_DAT").getContent();
                        // An expired licence is flagged but checking goes on, so the balance check
                        // below still runs.
                        if (wde.after(expDate))
                            setError(itm.ds("TAR").ds("HSC").de("NB1"), lng("You have entered an expired licence!"),
                                    KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);

                        // getting the balance of the licence
                        balance = result.ds("LIC").de("QTY_BEG").getDouble(0) - result.ds("LIC").de("QTY_OUT").getDouble(0);

                        System.out.println("Licence Balance: " + balance);

                        // Looping through items because they may be multiple licence in one item and to compare it with the common licence from different items
                        KNumberedSubDataSet sds_itm2 = (KNumberedSubDataSet) doc.ds("ITM");
                        KNumberedSubDocument itm2 = null;
                        double ded_qty = 0;
                        // Running total of matching deductible quantities, restarted for each
                        // licence document being checked.
                        Double licRef1Total = 0.0;

                        // looping through all the licence
                        for (int p = 1; p <= sds_itm2.countDocuments(); p++) {
                            itm2 = sds_itm2.at(p);
                            KNumberedSubDataSet atd_sds2 = (KNumberedSubDataSet) itm2.ds("ATD").ds("DOC");
                            for (int q = 1; q <= atd_sds2.countDocuments(); q++) {
                                KNumberedSubDocument att2 = atd_sds2.getDocument(q);

                                String licAtdRef2 = att2.de("REF").getString("").trim();
                                String authority2 = att2.de("AUT").getString("").trim();

                                String licCod2 = "";
                                String licYear2 = "";

                                StringTokenizer st2 = new StringTokenizer(licAtdRef2, " ");

                                // Only references with two tokens and the same authority as the
                                // current document are candidates; all others add nothing.
                                if (st2.countTokens() == 2 && authority2.equals(authority)) {
                                    String token3 = st2.nextToken().toString();
                                    String token4 = st2.nextToken().toString();

                                    licCod2 = token4;
                                    licYear2 = token3;

                                    // Both keys join number, year, country, tariff (NB1 then NB2)
                                    // and authority with no separator, and the other item's
                                    // country follows the same flow rule, so a document matches
                                    // only when all parts agree.
                                    String licRef1 = licCod + licYear + itmOrg + tariff + authority;
                                    String licRef2 = licCod2 + licYear2;
                                    if (sadFlow == 0)
                                        licRef2 += ctyDest;  // destination country
                                    else
                                        licRef2 += itm2.ds("GDS").ds("ORG").de("CTY").getString("").trim();

                                    licRef2 += itm2.ds("TAR").ds("HSC").de("NB1").getString("").trim() + itm2.ds("TAR").ds("HSC").de("NB2").getString("").trim() + authority2;

                                    // If items 1 and 3 both carry the same licence with equal
                                    // tariff, country and authority and quantities 50 and 30, for
                                    // example, the total reaches 80.
                                    if (licRef1.equals(licRef2)) {
                                        ded_qty = itm2.ds("LIC").ds("AMT").de("QTY").getDouble(0);
                                        licRef1Total += ded_qty;
                                    }
                                }
                                // Checking wether licence balance is insufficient
                                if (balance < licRef1Total) {
                                    setError(itm.ds("TAR").ds("HSC").de("NB1"), lng("Amount available for " + authority + " licence/permit on item " + i + " is insufficient!!"),
                                            KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
                                }
                            }
                        }

                    }
                }
            }
        } // finish licence Descrepancy

    }

    /**
     * Empty means a null field, null content, or content equal to the empty string; content made
     * only of spaces counts as filled.
     */
    public boolean isEmpty(DataField d) {
        if (d == null || d.getContent() == null || "".equals(d.getContent()))
            return true;
        return false;
    }

    /**
     * Translates a key from the un.asybrk message set.
     */
    public static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }

}
