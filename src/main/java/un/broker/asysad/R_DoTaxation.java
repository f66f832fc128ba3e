package un.broker.asysad;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.server.AppServer;
import un.adtcommons.visual.ClientProgressBarFactory;
import un.adtcommons.visual.ProgressBar;

/**
 * The taxation of the declaration on the client (at its verification): for
 * each item, the tariff line of its commodity code (UN_TAR_TAB: TAR_COD,
 * TAX_COD1/RAT1, TAX_COD2/RAT2... ad valorem rates in %) gives its taxes on
 * the item's customs value (VIT.CIF, else its price TAR.PRI); a tax is
 * computed on the value plus the taxes before it (as VAT on value and duty).
 * The computed lines (TYP "A") replace the item's former ones in TAX.LIN, the
 * manual ones (TYP "M") are kept; then the item total (TAX.AMT), the summary
 * of the assessment notice (AST.ITX, AST.TOT) and the amounts to pay
 * (FIN.AMT.DTY, FIN.AMT.TBP with the fees FIN.AMT.FEE) follow. An item whose
 * code is not in the tariff is an error on its commodity code.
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
        if ("Control Results".equals(doc.getOperationClassName()) || doc.getOperationClassName().startsWith("View")) return;
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        Map<String, BigDecimal[]> summary = new LinkedHashMap<>();
        BigDecimal total = BigDecimal.ZERO;
        ClientProgressBarFactory.setLabel("Taxation...", progressBar);
        for (int i = 1; i <= items.countDocuments(); i++) {
            DataSet itm = items.getDocument(i);
            if (itm.isEmpty()) continue;
            DataField hsc = itm.ds("TAR").ds("HSC").de("NB1");
            String code = hsc.getString("").trim();
            if (code.isEmpty()) continue;
            Map<String, String> tariff = AppServer.get().lookup("UN_TAR_TAB", "TAR_COD", code);
            if (tariff == null) {
                setError(hsc, "The commodity code " + code + " is not in the tariff", e);
                continue;
            }
            BigDecimal value = itm.ds("VIT").de("CIF").getBigDecimal(null);
            if (value == null) value = itm.ds("TAR").de("PRI").getBigDecimal(BigDecimal.ZERO);
            KNumberedSubDataSet lines = (KNumberedSubDataSet) itm.ds("TAX").getData("LIN");
            // the manual lines stay, the computed ones are made again
            java.util.List<DataSet> manual = new java.util.ArrayList<>();
            for (int l = 1; l <= lines.countDocuments(); l++) if ("M".equals(lines.getDocument(l).de("TYP").getString(""))) manual.add((DataSet) lines.getDocument(l).clone());
            for (int l = 1; l <= lines.countDocuments(); l++) for (DataField f : lines.getDocument(l).allFields()) f.setContentSilently(null);
            int n = 0;
            BigDecimal base = value, itemTotal = BigDecimal.ZERO;
            for (int t = 1; tariff.containsKey("TAX_COD" + t); t++) {
                String tax = tariff.get("TAX_COD" + t).trim();
                if (tax.isEmpty()) continue;
                BigDecimal rate = new BigDecimal(tariff.getOrDefault("TAX_RAT" + t, "0").trim());
                BigDecimal amt = base.multiply(rate).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
                DataSet line = lines.at(++n);
                line.de("COD").setContentSilently(tax);
                line.de("DSC").setContentSilently(description(tax));
                line.de("BSE").setContentSilently(base);
                line.de("RAT").setContentSilently(rate);
                line.de("AMT").setContentSilently(amt);
                line.de("MOP").setContentSilently("1");
                line.de("TYP").setContentSilently("A");
                itemTotal = itemTotal.add(amt);
                add(summary, tax, base, amt);
                base = base.add(amt);
            }
            for (DataSet m : manual) {
                DataSet line = lines.at(++n);
                line.copyFrom(m);
                BigDecimal amt = m.de("AMT").getBigDecimal(BigDecimal.ZERO);
                itemTotal = itemTotal.add(amt);
                add(summary, m.de("COD").getString(""), m.de("BSE").getBigDecimal(BigDecimal.ZERO), amt);
            }
            itm.ds("TAX").de("AMT").tryToSetContent(itemTotal);
            total = total.add(itemTotal);
        }
        KNumberedSubDataSet itx = (KNumberedSubDataSet) doc.ds("AST").getData("ITX");
        for (int l = 1; l <= itx.countDocuments(); l++) for (DataField f : itx.getDocument(l).allFields()) f.setContentSilently(null);
        int l = 0;
        for (Map.Entry<String, BigDecimal[]> s : summary.entrySet()) {
            DataSet line = itx.at(++l);
            line.de("COD").setContentSilently(s.getKey());
            line.de("DSC").setContentSilently(description(s.getKey()));
            line.de("BSE").setContentSilently(s.getValue()[0]);
            line.de("AMT").setContentSilently(s.getValue()[1]);
            line.de("MOP").setContentSilently("1");
        }
        doc.ds("AST").de("TOT").tryToSetContent(total);
        doc.ds("FIN").ds("AMT").de("DTY").tryToSetContent(total);
        doc.ds("FIN").ds("AMT").de("TBP").tryToSetContent(total.add(doc.ds("FIN").ds("AMT").de("FEE").getBigDecimal(BigDecimal.ZERO)));
        doc.fire(new KernelEvent(doc, 2058));
    }

    private static void add(Map<String, BigDecimal[]> summary, String tax, BigDecimal base, BigDecimal amt) {
        BigDecimal[] s = summary.computeIfAbsent(tax, k -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO});
        s[0] = s[0].add(base);
        s[1] = s[1].add(amt);
    }

    private static String description(String tax) {
        Map<String, String> row = AppServer.get().lookup("UN_TAX_TAB", "TAX_COD", tax);
        return row == null ? tax : row.get("TAX_DSC");
    }
}
