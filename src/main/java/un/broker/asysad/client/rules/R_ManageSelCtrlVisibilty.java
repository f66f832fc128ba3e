package un.broker.asysad.client.rules;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_SelCtl;

/**
 * The selectivity-control form is shown only for a declaration that has
 * selectivity controls (SEC lines, i.e. it was selected) or in the "Control
 * Results" operation, where those controls are answered.
 */
public class R_ManageSelCtrlVisibilty extends Rule {

    private final VD_asysad vd;
    private final D_asysad doc;

    public R_ManageSelCtrlVisibilty(VD_asysad vd, D_asysad doc) {
        this.vd = vd;
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        boolean controls = ((KNumberedSubDataSet) doc.ds("SEC")).countDocuments() > 0;
        // In "Control Results" the form stays visible even with no SEC lines; elsewhere an empty
        // SEC list hides it.
        vd.setFormVisible(VF_SelCtl.FORM_TITLE, controls || "Control Results".equals(doc.getOperationClassName()));
    }
}
