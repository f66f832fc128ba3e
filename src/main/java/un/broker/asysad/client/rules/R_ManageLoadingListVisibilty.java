package un.broker.asysad.client.rules;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_LoadingList;

/**
 * The loading-list form is shown when the declaration has loading-list lines
 * or when R_ExecSuspProc says the procedure needs one (event 2057 with
 * Boolean.TRUE as its source: transit); it is hidden otherwise.
 */
public class R_ManageLoadingListVisibilty extends Rule {

    private final VD_asysad vd;
    private final D_asysad doc;

    public R_ManageLoadingListVisibilty(VD_asysad vd, D_asysad doc) {
        this.vd = vd;
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        boolean lines = ((KNumberedSubDataSet) doc.ds("LDL")).countDocuments() > 0;
        // Only event 2057 with Boolean.TRUE as its source forces the form on; any other event goes
        // by the LDL lines alone, so it can hide the form again.
        boolean needed = e.getID() == 2057 && Boolean.TRUE.equals(e.getSource());
        vd.setFormVisible(VF_LoadingList.FORM_TITLE, lines || needed);
    }
}
