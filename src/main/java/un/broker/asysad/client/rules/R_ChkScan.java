package un.broker.asysad.client.rules;

import java.util.Map;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.server.AppServer;
import un.broker.asysad.D_asysad;

/**
 * The code of a scanned document of the declaration (ITM[1].SCAN.COD, the
 * legacy scanned-documents page): an attached-document code of UN_ATD_TAB,
 * whose name it fills (SCAN.NAM); an unknown code is an error. The rule adds
 * itself to the field when it is made.
 */
public class R_ChkScan extends Rule {

    public R_ChkScan(D_asysad doc) {
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        // With no item yet, at(1) is used instead of getDocument(1).
        DataSet itm = items.countDocuments() > 0 ? items.getDocument(1) : items.at(1);
        DataField cod = itm.ds("SCAN") == null ? null : itm.ds("SCAN").de("COD");
        // Without a SCAN part the rule is never registered.
        if (cod != null) cod.addRule(this, KernelEventConstants.DATA_VERIFY);
    }

    static String lng(String s) { return IntlObj.createMessage("un.asybrk", s); }

    public void apply(KernelEvent e) { check(e.getDataField(), e); }

    /** Fills the name of the code's field from UN_ATD_TAB, or marks it in error. */
    static void check(DataField cod, KernelEvent e) {
        if (cod == null) return;
        DataField nam = cod.getParent().de("NAM");
        String code = cod.getString("").trim();
        // An empty code is not an error; it clears the name.
        if (code.isEmpty()) {
            if (nam != null) nam.tryToSetContent(null);
            return;
        }
        Map<String, String> row = AppServer.get().lookup("UN_ATD_TAB", "ATD_COD", code);
        // On an unknown code the name is left as it was.
        if (row == null) {
            setError(cod, lng("Unknown attached document code"), e);
        } else if (nam != null) {
            nam.tryToSetContent(row.get("ATD_NAM"));
        }
    }
}
