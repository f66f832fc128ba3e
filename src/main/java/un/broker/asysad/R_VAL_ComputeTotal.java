package un.broker.asysad;

import java.math.BigDecimal;

import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * Valuation: the totals of the items (VGS.TOT: invoice amounts in foreign and
 * national currency, gross mass), again when an item's invoice amount changes.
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
    }
}
