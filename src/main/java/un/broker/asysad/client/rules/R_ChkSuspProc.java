package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.broker.asysad.client.VD_asysad;

/**
 * Suspense procedures (warehouse, inward processing...): when the screens
 * open, each item's procedure (TAR.PRC.EXT) is verified again so that
 * R_ExecSuspProc sets the fields it needs; at the declaration's verification
 * an item under a procedure that puts goods into or takes them out of a
 * warehouse needs the warehouse (WHS.COD) and, into suspense, its previous
 * document or warehouse reference (LNK.PRV.WHS) when it takes goods out.
 */
public class R_ChkSuspProc extends Rule {

    private final D_asysad doc;
    private final VD_asysad vd;

    public R_ChkSuspProc(D_asysad doc) { this(doc, null); }

    public R_ChkSuspProc(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    private static String lng(String s) { return IntlObj.createMessage("un.asybrk", s); }

    public void apply(KernelEvent e) {
        // Nothing is checked in the "Control Results" operation.
        if ("Control Results".equals(doc.getOperationClassName())) return;
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        if (e.getID() == KernelEventConstants.GUI_DOCUMENT_INIT.getID()) {
            for (int i = 1; i <= items.countDocuments(); i++) {
                DataField ext = items.getDocument(i).ds("TAR").ds("PRC").de("EXT");
                // Event 19 is fired again only for items with a procedure, so the dependent fields
                // are set up when the screens open.
                if (!ext.getString("").trim().isEmpty()) ext.fire(new KernelEvent(ext, 19));
            }
            return;
        }
        boolean whsNeeded = false;
        for (int i = 1; i <= items.countDocuments(); i++) {
            DataSet itm = items.getDocument(i);
            String ext = itm.ds("TAR").ds("PRC").de("EXT").getString("").trim();
            // Codes shorter than 4 characters are not looked up.
            if (ext.length() < 4) continue;
            Object[] whs = sadUtil.isWhsActCodeServer(ext, doc);
            // Either flag makes the warehouse code required. Only the first also requires
            // LNK.PRV.WHS.
            if (Boolean.TRUE.equals(whs[0]) || Boolean.TRUE.equals(whs[1])) whsNeeded = true;
            DataField prv = itm.ds("LNK").ds("PRV").de("WHS");
            if (Boolean.TRUE.equals(whs[0]) && prv != null && prv.getString("").trim().isEmpty()) {
                setError(prv, lng("Previous warehouse is mandatory for this procedure"), e);
            }
        }
        DataField whsCod = doc.ds("WHS").de("COD");
        // One error on WHS.COD for the whole declaration, however many items need it.
        if (whsNeeded && whsCod.getString("").trim().isEmpty()) {
            setError(whsCod, lng("Warehouse code is mandatory for a warehouse procedure"), e);
        }
    }
}
