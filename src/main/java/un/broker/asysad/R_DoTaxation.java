package un.broker.asysad;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import un.asytax.taxation.TaxEngine;
import un.asytax.taxation.TaxationParserInterface;
import un.broker.asysad.client.SAD_ClientParserInterface;
import un.broker.sharedUtils.ServerDate;
import java.util.List;
import un.adtcommons.visual.ClientProgressBarFactory;
import un.adtcommons.visual.ProgressBar;

/**
 * The taxation of the declaration on the client (at its verification): the
 * tax engine (un.asytax) computes the item taxes of each commodity code and
 * the global taxes from the rates of the reference tables, and writes them
 * through SAD_ClientParserInterface (box 47: TAX.LIN; GTX.GLT), which asks
 * the user for a manual tax; the manual lines (TYP "M") are kept. Then the
 * item totals (TAX.AMT), the summary of the assessment notice (AST.ITX,
 * AST.TOT the items' taxes) and the amounts to pay (FIN.AMT.DTY the total
 * general, FIN.AMT.FEE the global taxes, FIN.AMT.TBP) follow. An item whose code is not in the tariff is an
 * error on its commodity code.
 */
public class R_DoTaxation extends Rule {

    private final D_asysad doc;
    private final String side;
    private final ProgressBar progressBar;

    public R_DoTaxation(D_asysad doc, String side, ProgressBar progressBar) {
        this.doc = doc;
        this.side = side;
        this.progressBar = progressBar;
    }

    public void apply(KernelEvent e) {
        // Control results and view operations are never taxed, and nothing is changed for them.
        if ("Control Results".equals(doc.getOperationClassName()) || doc.getOperationClassName().startsWith("View")) return;
        ClientProgressBarFactory.setLabel("Taxation...", progressBar);
        // One server date is shared by every parser, so all items and the global taxes use the
        // same date.
        final ServerDate now = new ServerDate();
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        List<String[]> errors = TaxEngine.tax(doc, new TaxEngine.Parsers() {
            public TaxationParserInterface forItem(DataSet itm) {
                DataSet res1 = new DataSet("RES1");
                // Each item's parser writes into its own new RES1 with an empty LIN set.
                KNumberedSubDataSet lin = new KNumberedSubDataSet("LIN", DS_Tax.class);
                res1.addData(lin);
                return new SAD_ClientParserInterface(doc, itm, 1, res1, null, now);
            }
            public TaxationParserInterface forDocument() {
                return new SAD_ClientParserInterface(doc, null, 1, null, null, now);
            }
        });
        // Each error is {item number, message}. The number is 1-based, and the message goes on
        // that item's commodity code.
        for (String[] err : errors) {
            setError(items.getDocument(Integer.parseInt(err[0])).ds("TAR").ds("HSC").de("NB1"), err[1], e);
        }
        Map<String, BigDecimal[]> summary = new LinkedHashMap<>();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 1; i <= items.countDocuments(); i++) {
            DataSet itm = items.getDocument(i);
            KNumberedSubDataSet lines = (KNumberedSubDataSet) itm.ds("TAX").ds("LIN");
            BigDecimal itemTotal = BigDecimal.ZERO;
            boolean any = false;
            // Each item's TAX.LIN amounts are totalled and also gathered by tax code for the
            // assessment notice.
            for (int l = 1; l <= lines.countDocuments(); l++) {
                DataSet line = lines.getDocument(l);
                String tax = line.de("COD").getString("").trim();
                // A line without a tax code is skipped and does not count as a tax of the item.
                if (tax.isEmpty()) continue;
                any = true;
                line.de("DSC").setContentSilently(TaxEngine.description(tax));
                BigDecimal amt = line.de("AMT").getBigDecimal(BigDecimal.ZERO);
                itemTotal = itemTotal.add(amt);
                add(summary, tax, line.de("BSE").getBigDecimal(BigDecimal.ZERO), amt);
            }
            // An item with no coded tax line gets TAX.AMT and MOP cleared rather than set to zero.
            itm.ds("TAX").de("AMT").tryToSetContent(any ? itemTotal : null);
            itm.ds("TAX").de("MOP").tryToSetContent(any ? "1" : null);
            total = total.add(itemTotal);
        }
        KNumberedSubDataSet itx = (KNumberedSubDataSet) doc.ds("AST").getData("ITX");
        // Every old summary line is emptied first, so lines beyond the new count do not keep stale
        // taxes.
        for (int l = 1; l <= itx.countDocuments(); l++) for (DataField f : itx.getDocument(l).allFields()) f.setContentSilently(null);
        int l = 0;
        for (Map.Entry<String, BigDecimal[]> s : summary.entrySet()) {
            DataSet line = itx.at(++l);
            line.de("COD").setContentSilently(s.getKey());
            line.de("DSC").setContentSilently(TaxEngine.description(s.getKey()));
            line.de("BSE").setContentSilently(s.getValue()[0]);
            line.de("AMT").setContentSilently(s.getValue()[1]);
            line.de("MOP").setContentSilently("1");
        }
        BigDecimal global = BigDecimal.ZERO;
        KNumberedSubDataSet glt = (KNumberedSubDataSet) doc.ds("GTX").ds("GLT");
        for (int g = 1; g <= glt.countDocuments(); g++) {
            DataSet line = glt.getDocument(g);
            if (line.de("COD").getString("").trim().isEmpty()) continue;
            line.de("DSC").setContentSilently(TaxEngine.description(line.de("COD").getString("").trim()));
            // Global taxes go into FEE, DTY and TBP only, never into AST.TOT.
            global = global.add(line.de("AMT").getBigDecimal(BigDecimal.ZERO));
        }
        doc.ds("AST").de("TOT").tryToSetContent(total);
        // For example, item taxes of 150 and global taxes of 20 give TOT 150, DTY 170, FEE 20 and
        // TBP 170.
        doc.ds("FIN").ds("AMT").de("DTY").tryToSetContent(total.add(global));
        doc.ds("FIN").ds("AMT").de("FEE").tryToSetContent(global);
        doc.ds("FIN").ds("AMT").de("TBP").tryToSetContent(total.add(global));
        // Event 2058 is fired only after every amount above has been set.
        doc.fire(new KernelEvent(doc, 2058));
    }

    /**
     * The entry for a tax code holds {sum of bases, sum of amounts}. Two lines of base 100 and
     * amount 5, and base 200 and amount 10, give {300, 15}.
     */
    private static void add(Map<String, BigDecimal[]> summary, String tax, BigDecimal base, BigDecimal amt) {
        BigDecimal[] s = summary.computeIfAbsent(tax, k -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO});
        s[0] = s[0].add(base);
        s[1] = s[1].add(amt);
    }
}
