package un.broker.asysad;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * Valuation: the item price (box 42, TAR.PRI) is the item's invoice amount in
 * foreign currency (VIT.INV.AMT.FCX), unless that is already given.
 */
public class R_CopyItemPrice extends Rule {

    private static final R_CopyItemPrice INSTANCE = new R_CopyItemPrice();

    public static R_CopyItemPrice sharedInstance() { return INSTANCE; }

    public void apply(KernelEvent e) {
        if (e.getData() == null || e.getData().getParent() == null) return;
        DataSet itm = e.getData().getParent().getParent();
        if (itm == null || itm.ds("VIT") == null) return;
        Object price = itm.ds("TAR").de("PRI").getContent();
        if (price != null && itm.ds("VIT").ds("INV").ds("AMT").de("FCX").isEmpty())
            itm.ds("VIT").ds("INV").ds("AMT").de("FCX").tryToSetContent(itm.ds("TAR").de("PRI").getBigDecimal());
    }
}
