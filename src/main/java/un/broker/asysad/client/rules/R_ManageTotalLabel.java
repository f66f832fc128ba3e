package un.broker.asysad.client.rules;

import java.util.Enumeration;

import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_asysad;
import un.broker.asysad.client.VP_Gsg;
import un.broker.asysad.client.VP_Itm;

/**
 * The totals of box 47 on the SAD pages: an item with taxes shows "(n
 * taxes)" and the button of the tax details (2059); without taxes both are
 * hidden. Run when the screens open and on 2058 (after a taxation).
 */
public class R_ManageTotalLabel extends Rule {

    private final D_asysad doc;
    private final VD_asysad vd;

    public R_ManageTotalLabel(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    /** The number of tax lines with a code (the item's TAX.LIN). */
    static int taxCount(DataSet itm) {
        // An item without a TAX segment counts as having no taxes, so its label and button are
        // hidden.
        if (itm == null || itm.ds("TAX") == null) return 0;
        KNumberedSubDataSet lin = (KNumberedSubDataSet) itm.ds("TAX").getData("LIN");
        int n = 0;
        // Lines with a blank code are not counted; e.g. three LIN lines, one with an empty COD,
        // give 2.
        for (int i = 1; lin != null && i <= lin.countDocuments(); i++) if (!lin.getDocument(i).de("COD").getString("").trim().isEmpty()) n++;
        return n;
    }

    public void apply(KernelEvent e) {
        for (int f = 0; f < vd.getVisualFormCount(); f++) {
            VisualForm vf = vd.getVisualFormAt(f);
            if (!(vf instanceof VF_asysad)) continue;
            for (VisualPage p : vf.getPages()) {
                if (p instanceof VP_Gsg) {
                    // The general page shows the taxes of item 1 only.
                    int n = taxCount(((KNumberedSubDataSet) doc.ds("ITM")).getDocument(1));
                    ((VP_Gsg) p).changeTotalLabel(n > 0, n);
                } else if (p instanceof VP_Itm) {
                    // At most three items per page: slots 0 to 2 follow the order of the page's
                    // connected documents, and any further documents are ignored.
                    int slot = 0;
                    for (Enumeration en = p.getConnectedDocuments(); en.hasMoreElements() && slot < 3; slot++) {
                        int n = taxCount((DataSet) en.nextElement());
                        ((VP_Itm) p).changeTotalLabel(n > 0, slot, n);
                    }
                }
            }
        }
    }
}
