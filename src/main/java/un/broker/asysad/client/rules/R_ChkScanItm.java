package un.broker.asysad.client.rules;

import so.kernel.core.DataField;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import un.broker.asysad.D_asysad;

/**
 * The code of the scanned invoice of each supplier (SUPL[].SCAN1.COD, the
 * legacy invoices page): checked and named like R_ChkScan does for the
 * declaration's. The rule adds itself to the suppliers' fields when it is
 * made and to the suppliers added later.
 */
public class R_ChkScanItm extends Rule {

    private final D_asysad doc;

    public R_ChkScanItm(D_asysad doc) {
        this.doc = doc;
        KNumberedSubDataSet sup = (KNumberedSubDataSet) doc.ds("SUPL");
        for (int i = 1; i <= sup.countDocuments(); i++) attach(sup.getDocument(i));
        // Suppliers added after construction get the rule when the list reports them.
        sup.addPropertyChangeListener(ev -> {
            if ("ModifySubDataSet".equals(ev.getPropertyName()) && ev.getNewValue() instanceof so.kernel.core.DataSet) attach((so.kernel.core.DataSet) ev.getNewValue());
        });
    }

    private void attach(so.kernel.core.DataSet supplier) {
        DataField cod = supplier.ds("SCAN1") == null ? null : supplier.ds("SCAN1").de("COD");
        // Registered only once per field, even if the listener fires again for a supplier that
        // already has it.
        if (cod != null && cod.getAssignableRule(R_ChkScanItm.class, KernelEventConstants.DATA_VERIFY) == null) cod.addRule(this, KernelEventConstants.DATA_VERIFY);
    }

    public void apply(KernelEvent e) { R_ChkScan.check(e.getDataField(), e); }
}
