package un.broker.asysad;

import java.math.BigDecimal;
import java.math.RoundingMode;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * Valuation: the totals of the items (VGS.TOT: invoice amounts in foreign and
 * national currency, gross mass), again when an item's invoice amount or gross mass changes;
 * then the CIF of each item (VIT.CIF, also its statistical value VIT.STV):
 * its invoice and added costs (VIT.CST: freights, insurance, other costs less
 * deductions) with its share of the declaration's costs (VGS) in proportion
 * to its invoice amount, and the declaration's totals (VGS.CST, VGS.CIF).
 */
public class R_VAL_ComputeTotal extends Rule {

    private static final R_VAL_ComputeTotal INSTANCE = new R_VAL_ComputeTotal();

    public static R_VAL_ComputeTotal sharedInstance() { return INSTANCE; }

    public void apply(KernelEvent e) {
        Document doc = e.getData() == null ? null : e.getData().getDocument();
        if (doc != null) compute(doc);
    }

    public static void compute(Document sad) {
        KNumberedSubDataSet itm = (KNumberedSubDataSet) sad.ds("ITM");
        // Empty values count as zero in every sum.
        BigDecimal grs = BigDecimal.ZERO, nmu = BigDecimal.ZERO, fcx = BigDecimal.ZERO;
        for (int i = 1; i <= itm.countDocuments(); i++) {
            so.kernel.core.DataSet vit = itm.getDocument(i).ds("VIT");
            grs = grs.add(vit.ds("WGT").de("GRS").getBigDecimal(BigDecimal.ZERO));
            nmu = nmu.add(vit.ds("INV").ds("AMT").de("NMU").getBigDecimal(BigDecimal.ZERO));
            fcx = fcx.add(vit.ds("INV").ds("AMT").de("FCX").getBigDecimal(BigDecimal.ZERO));
        }
        sad.ds("VGS").ds("TOT").de("GRS").tryToSetContent(grs);
        sad.ds("VGS").ds("TOT").de("NMU").tryToSetContent(nmu);
        sad.ds("VGS").ds("TOT").de("FCX").tryToSetContent(fcx);
        BigDecimal general = costs(sad.ds("VGS")), cst = BigDecimal.ZERO, cif = BigDecimal.ZERO;
        for (int i = 1; i <= itm.countDocuments(); i++) {
            DataSet vit = itm.getDocument(i).ds("VIT");
            BigDecimal inv = vit.ds("INV").ds("AMT").de("NMU").getBigDecimal(), c = null;
            if (inv != null) { // an item without invoice amount has no CIF
                c = costs(vit);
                // The item's share of the general costs is proportional to its invoice amount.
                // General costs 50, an invoice of 300 and a total of 1000 give 15.00. When the
                // total is zero no share is added, which avoids dividing by zero.
                if (nmu.signum() != 0) c = c.add(general.multiply(inv).divide(nmu, 2, RoundingMode.HALF_UP));
                cst = cst.add(c);
                cif = cif.add(inv.add(c));
            }
            // An item without an invoice amount gets CST, CIF and STV cleared.
            vit.de("CST").tryToSetContent(c);
            vit.de("CIF").tryToSetContent(c == null ? null : inv.add(c));
            vit.de("STV").tryToSetContent(c == null ? null : inv.add(c));
        }
        // VGS.CST is the sum of the item costs including their shares, so it covers only items
        // that have an invoice amount.
        sad.ds("VGS").de("CST").tryToSetContent(cst);
        sad.ds("VGS").de("CIF").tryToSetContent(cif);
    }

    /** The added costs of a valuation (VGS or an item's VIT) in national currency. */
    private static BigDecimal costs(DataSet val) {
        BigDecimal c = BigDecimal.ZERO;
        // EFR, IFR, INS and OTC are added and DED is subtracted, so the result can be negative.
        for (String line : new String[] {"EFR", "IFR", "INS", "OTC"}) c = c.add(val.ds(line).ds("AMT").de("NMU").getBigDecimal(BigDecimal.ZERO));
        return c.subtract(val.ds("DED").ds("AMT").de("NMU").getBigDecimal(BigDecimal.ZERO));
    }
}
