package un.broker.asysad.client.rules;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * The item events of the menu: new item (1025) while the declaration may be
 * changed and has fewer items than allowed (.AW.DecStd.NbrItm, 999 when
 * unset); delete item (1027) and, with 3 items per page, delete page (11036)
 * while there is more than one item. Nothing may be changed in View or in
 * "Control Results". Run when a form or page is shown and after 1025/1027.
 */
public class R_ManageItmVisualEvents extends Rule {

    private final D_asysad doc;
    private final VD_asysad vd;

    public R_ManageItmVisualEvents(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        String op = doc.getOperationClassName();
        // Items may change only outside View operations and "Control Results", and only while the
        // declaration is not committed.
        boolean editable = !op.startsWith("View") && !"Control Results".equals(op) && !doc.isDocumentCommited();
        int items = ((KNumberedSubDataSet) doc.ds("ITM")).countDocuments();
        int max;
        // A missing or non-numeric setting falls back to 999 rather than stopping the rule.
        try { max = Integer.parseInt(GlobalConfigUtilities.getProperty(".AW.DecStd.NbrItm", "999").trim()); } catch (NumberFormatException x) { max = 999; }
        doc.setEnabledOperationEvent(1025, editable && items < max);
        // Deleting is off with a single item, so at least one item always remains.
        doc.setEnabledOperationEvent(1027, editable && items > 1);
        // 11036 is set only when 3 items per page is "Y"; otherwise its state is left as it was.
        if ("Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"))) doc.setEnabledOperationEvent(11036, editable && items > 1);
    }
}
