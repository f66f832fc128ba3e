/*
 * Stand-in for the ASYCUDA tax engine (un.asytax): computes the taxes of a
 * declaration from the rates of the reference tables and writes them through
 * the parser interfaces of the caller (the client's asks the user for manual
 * taxes, the server's keeps them):
 * - UN_TAR_TAB (TAR_COD; TAX_COD1; TAX_RAT1; TAX_COD2; TAX_RAT2...): the item
 *   taxes of a commodity code, ad valorem in % on the item's customs value
 *   (VIT.CIF, else its price TAR.PRI) plus the taxes before it; the rate "M"
 *   is a manual tax (askTax with unknown base, rate and amount); the code
 *   "000" says the item has manual taxes to enter: askTax("000") shows them
 *   to be added, seen and deleted, then the declaration's global ones;
 *   UOM_COD1..3 are the units the item's supplementary unit rows (TAR.SUP
 *   1..3) take, set so that their names follow; a code out of the tariff
 *   has none;
 * - UN_TAX_TAB (TAX_COD; TAX_DSC; TAX_LVL; TAX_RAT): the taxes; those of
 *   level "G" are global taxes on the declaration's total customs value.
 */
package un.asytax.taxation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.server.AppServer;

public final class TaxEngine {

    /** The parser interfaces of the caller: one per item, one for the global taxes. */
    public interface Parsers {
        TaxationParserInterface forItem(DataSet itm);
        TaxationParserInterface forDocument();
    }

    /** The code of the manual taxes a user enters (askTax shows those of the item or the declaration). */
    private static final String MANUAL_TAXES = "000";

    private TaxEngine() { }

    private static void askManualTaxes(TaxationParserInterface p) {
        p.showManualTaxes();
        p.askTax(MANUAL_TAXES, "*", -1d, -1d, -1d);
    }

    /** Taxes the declaration; answers the errors as {item number, message}. */
    public static List<String[]> tax(DataSet doc, Parsers parsers) {
        List<String[]> errors = new ArrayList<>();
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        BigDecimal total = BigDecimal.ZERO;
        boolean manualTaxes = false;
        for (int i = 1; i <= items.countDocuments(); i++) {
            DataSet itm = items.getDocument(i);
            String code = itm.ds("TAR").ds("HSC").de("NB1").getString("").trim();
            if (code.isEmpty()) continue;
            Map<String, String> tariff = AppServer.get().lookup("UN_TAR_TAB", "TAR_COD", code);
            KNumberedSubDataSet sup = (KNumberedSubDataSet) itm.ds("TAR").ds("SUP");
            for (int u = 1; u <= 3; u++) sup.at(u).de("COD").tryToSetContent(tariff == null ? null : tariff.get("UOM_COD" + u));
            if (tariff == null) {
                errors.add(new String[] {String.valueOf(i), "The commodity code " + code + " is not in the tariff"});
                continue;
            }
            BigDecimal value = itm.ds("VIT").de("CIF").getBigDecimal(null);
            if (value == null) value = itm.ds("TAR").de("PRI").getBigDecimal(BigDecimal.ZERO);
            total = total.add(value);
            KNumberedSubDataSet lines = (KNumberedSubDataSet) itm.ds("TAX").ds("LIN");
            clearComputed(lines);
            TaxationParserInterface p = parsers.forItem(itm);
            BigDecimal base = value;
            for (int t = 1; tariff.containsKey("TAX_COD" + t); t++) {
                String tax = tariff.get("TAX_COD" + t).trim();
                String rate = tariff.getOrDefault("TAX_RAT" + t, "").trim();
                if (tax.isEmpty()) continue;
                if (MANUAL_TAXES.equals(tax)) {
                    manualTaxes = true;
                    askManualTaxes(p);
                    continue;
                }
                DataSet manual = line(lines, tax);
                if ("M".equalsIgnoreCase(rate)) {
                    if (manual == null) p.askTax(tax, "1", -1d, -1d, -1d);
                    manual = line(lines, tax);
                    if (manual != null) base = base.add(manual.de("AMT").getBigDecimal(BigDecimal.ZERO));
                    continue;
                }
                if (manual != null) { base = base.add(manual.de("AMT").getBigDecimal(BigDecimal.ZERO)); continue; }
                BigDecimal r = new BigDecimal(rate.isEmpty() ? "0" : rate);
                BigDecimal amt = base.multiply(r).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
                p.doTax(tax, "1", base.doubleValue(), r.doubleValue(), amt.doubleValue());
                DataSet l = line(lines, tax);
                if (l != null) l.de("TYP").setContentSilently("A");
                base = base.add(amt);
            }
        }
        KNumberedSubDataSet glt = (KNumberedSubDataSet) doc.ds("GTX").ds("GLT");
        clearComputed(glt);
        TaxationParserInterface g = parsers.forDocument();
        if (manualTaxes) askManualTaxes(g);
        for (Map<String, String> row : AppServer.get().table("UN_TAX_TAB")) {
            if (!"G".equalsIgnoreCase(row.get("TAX_LVL")) || total.signum() == 0 || line(glt, row.get("TAX_COD")) != null) continue;
            BigDecimal r = new BigDecimal(row.get("TAX_RAT"));
            BigDecimal amt = total.multiply(r).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
            g.doTax(row.get("TAX_COD"), "1", total.doubleValue(), r.doubleValue(), amt.doubleValue());
            DataSet l = line(glt, row.get("TAX_COD"));
            if (l != null) { l.de("TYP").setContentSilently("A"); l.de("DSC").setContentSilently(row.get("TAX_DSC")); }
        }
        return errors;
    }

    /** The description of a tax (UN_TAX_TAB), or its code. */
    public static String description(String tax) {
        Map<String, String> row = AppServer.get().lookup("UN_TAX_TAB", "TAX_COD", tax);
        return row == null ? tax : row.get("TAX_DSC");
    }

    private static DataSet line(KNumberedSubDataSet lines, String tax) {
        for (int l = 1; l <= lines.countDocuments(); l++) {
            if (tax.trim().equals(lines.getDocument(l).de("COD").getString("").trim())) return lines.getDocument(l);
        }
        return null;
    }

    /** Empties the lines the engine computed (all but the manual ones, TYP "M"). */
    private static void clearComputed(KNumberedSubDataSet lines) {
        for (int l = 1; l <= lines.countDocuments(); l++) {
            DataSet line = lines.getDocument(l);
            if ("M".equals(line.de("TYP").getString("").trim())) continue;
            for (DataField f : line.allFields()) f.setContentSilently(null);
        }
    }
}
