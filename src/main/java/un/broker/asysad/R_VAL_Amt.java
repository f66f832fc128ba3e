package un.broker.asysad;

import java.math.BigDecimal;
import java.math.RoundingMode;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * Valuation: a cost line (INV, EFR, IFR, INS, OTC, DED of VGS or of an item's
 * VIT) in national currency: AMT.NMU = AMT.FCX x CUR.RAT. Registered on the
 * line's AMT.FCX and CUR.RAT (DATA_CHANGED); the items' CIF follow
 * (R_VAL_ComputeTotal).
 */
public class R_VAL_Amt extends Rule {

    private static final R_VAL_Amt INSTANCE = new R_VAL_Amt();

    public static R_VAL_Amt sharedInstance() { return INSTANCE; }

    public void apply(KernelEvent e) {
        if (e.getData() == null || e.getData().getParent() == null) return;
        // The event's field is AMT.FCX or CUR.RAT, two levels below the cost line.
        DataSet line = e.getData().getParent().getParent();
        if (line == null || line.ds("AMT") == null || line.ds("CUR") == null) return;
        compute(line);
        // The totals are recomputed only when the line belongs to a document.
        if (line.getDocument() != null) R_VAL_ComputeTotal.compute(line.getDocument());
    }

    /** Computes the line's national amount. */
    public static void compute(DataSet line) {
        BigDecimal fcx = line.ds("AMT").de("FCX").getBigDecimal();
        // Without a foreign amount, the national amount is cleared and not set to zero.
        if (fcx == null) {
            line.ds("AMT").de("NMU").tryToSetContent(null);
            return;
        }
        // A missing rate counts as 1, so FCX 100 gives NMU 100.00. FCX 10.01 at rate 1.2345 gives
        // 12.357345, rounded to 12.36.
        BigDecimal rat = line.ds("CUR").de("RAT").getBigDecimal(BigDecimal.ONE);
        line.ds("AMT").de("NMU").tryToSetContent(fcx.multiply(rat).setScale(2, RoundingMode.HALF_UP));
    }
}
