package un.broker.asysad;

import java.math.BigDecimal;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * Valuation: the item price (box 42, TAR.PRI) is the item's invoice amount in
 * foreign currency (VIT.INV.AMT.FCX), unless that is already given: it follows
 * the price while it holds what the price gave it (on DATA_CHANGING, 16, the
 * price still holds its old content, the event the new one).
 */
public class R_CopyItemPrice extends Rule {

    private static final R_CopyItemPrice INSTANCE = new R_CopyItemPrice();

    public static R_CopyItemPrice sharedInstance() { return INSTANCE; }

    public void apply(KernelEvent e) {
        if (e.getData() == null || e.getData().getParent() == null) return;
        DataSet itm = e.getData().getParent().getParent();
        if (itm == null || itm.ds("VIT") == null) return;
        // On event 16 the new price is only in the event. On any other event it is read from the
        // field.
        Object price = e.getID() == 16 ? e.getValue() : itm.ds("TAR").de("PRI").getContent();
        DataField fcx = itm.ds("VIT").ds("INV").ds("AMT").de("FCX");
        // On event 16 this is still the old price. FCX is overwritten only while it is empty or
        // equal to it. For example, with price 100 and FCX 100, a new price of 120 gives FCX 120;
        // an FCX of 90 is kept.
        BigDecimal given = itm.ds("TAR").de("PRI").getBigDecimal();
        if (fcx.isEmpty() || given != null && fcx.getBigDecimal() != null && given.compareTo(fcx.getBigDecimal()) == 0)
            fcx.tryToSetContent(DataField.number(String.valueOf(price)));
    }
}
