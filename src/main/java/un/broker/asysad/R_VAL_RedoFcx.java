package un.broker.asysad;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * Valuation: when an item's invoice amount in foreign currency changes, its
 * national amount is computed again with the item's (or the general) rate;
 * also for each item when the general invoice currency is given or changed
 * (R_Val_Amt_DV).
 */
public class R_VAL_RedoFcx extends Rule {

    private static final R_VAL_RedoFcx INSTANCE = new R_VAL_RedoFcx();

    public static R_VAL_RedoFcx sharedInstance() { return INSTANCE; }

    public void apply(KernelEvent e) {
        if (e.getData() == null || e.getData().getParent() == null) return;
        // The changed field is two levels below the item's invoice line.
        DataSet inv = e.getData().getParent().getParent();
        if (inv == null || inv.ds("CUR") == null) return;
        // The item takes the general currency code and rate when its own rate is empty, or when
        // the declaration is valued globally with a valid general currency. Otherwise it keeps its
        // own rate.
        if (inv.getDocument() != null && (inv.ds("CUR").de("RAT").isEmpty() || global(inv.getDocument()))) {
            DataSet gen = inv.getDocument().ds("VGS").ds("INV").ds("CUR");
            inv.ds("CUR").de("COD").tryToSetContent(gen.de("COD").getContent());
            inv.ds("CUR").de("RAT").tryToSetContent(gen.de("RAT").getContent());
        }
        // This runs even without a document, using the item's own rate.
        R_VAL_Amt.compute(inv);
    }

    /** The items of a declaration valued globally (VGS.WRK 0 or 1) take its invoice currency, when valid, as R_Itm_New gives it to a new item. */
    private static boolean global(Document doc) {
        // Only a D_asysad that is not on working mode 2 and whose general invoice currency code
        // passes sadUtil.isCurCodValid counts as global.
        return doc instanceof D_asysad && !((D_asysad) doc).isVal_Wrk(2)
            && sadUtil.isCurCodValid(doc, doc.ds("VGS").ds("INV").ds("CUR").de("COD").getString("").trim());
    }
}
