/*
 * Stand-in for the application server: the binder "un.asybrk B_Sto" (SAD
 * validation numbering series per declarant): read by keys (2084), the
 * declarant at a date (1033, from the reference table UN_DEC_TAB: its name
 * and whether it may declare, i.e. is active and not suspended at that date), store,
 * delete (2027).
 */
package so.kernel.server.binders;

import java.util.Date;
import java.util.Map;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.server.AppServer;
import so.kernel.server.KeyedBinderHandler;

public class H_Sto extends KeyedBinderHandler {

    public H_Sto() {
        super(2027);
    }

    @Override
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        if (id != 1033) return super.middleEvent(doc, id, in);
        DataSet out = new DataSet();
        Map<String, String> row = server.lookup("UN_DEC_TAB", "DEC_COD", in.de("COD").getString(""));
        if (row == null) return out;
        out.add("NAM").tryToSetContent(row.get("DEC_NAM"));
        out.add("STA").tryToSetContent(Boolean.valueOf(active(row, in)));
        return out;
    }

    /** Whether the declarant of the UN_DEC_TAB row may declare at the date asked (DAT, else today): active and not suspended then. */
    static boolean active(Map<String, String> row, DataSet in) {
        Date at = in.de("DAT") == null ? null : in.de("DAT").getDate();
        if (at == null) at = AppServer.get().now();
        Date from = new DataField("F", row.get("SUS_FROM")).getDate();
        Date to = new DataField("T", row.get("SUS_TO")).getDate();
        boolean suspended = from != null && !at.before(from) && (to == null || !at.after(to));
        return Boolean.parseBoolean(row.get("DEC_STA")) && !suspended;
    }
}
