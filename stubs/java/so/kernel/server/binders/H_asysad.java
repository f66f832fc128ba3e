/*
 * Stand-in for the application server: the binder "un.asybrk B_asysad" (the
 * customs declaration): the middle events of the general segment's checks,
 * answered from the store, the reference tables and the settings.
 */
package so.kernel.server.binders;

import java.util.Map;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.server.AppServer;
import so.kernel.server.BinderHandler;
import so.kernel.server.Record;

public class H_asysad extends BinderHandler {

    @Override
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        if (SadPrints.serves(id)) return SadPrints.answer(doc, id, in); // the reports
        if (H_asysadFinal.serves(id)) return fin().middleEvent(doc, id, in);
        DataSet out = new DataSet();
        switch (id) {
        case 3049: // the login name of the user
            out.add("LOGIN_NAME").tryToSetContent(AppServer.user());
            return out;
        case 3054: { // the user's offices and the declarants he may declare for
            Map<String, String> u = AppServer.get().lookup("UN_USR_TAB", "USR_COD", AppServer.user());
            out.add("User authorized customs offices").tryToSetContent(u == null ? "" : u.get("USR_CUO"));
            out.add("Declarant broker").tryToSetContent(u == null ? "" : u.get("USR_DEC"));
            return out;
        }
        case 2039: { // the declaration with these keys (office, declarant, year, reference), if any
            DataSet keys = new DataSet("keys");
            keys.add("CUO").tryToSetContent(str(in, "IDE.CUO.COD"));
            keys.add("DEC").tryToSetContent(str(in, "DEC.COD"));
            keys.add("YER").tryToSetContent(str(in, "DEC.REF.YER"));
            keys.add("NBR").tryToSetContent(str(in, "DEC.REF.NBR"));
            Record r = server.find(doc.getBinderName(), keys);
            out.add("instanceId").tryToSetContent(r == null ? doc.getInstanceId() : r.instanceId);
            return out;
        }
        case 1029: { // a company: its name and whether it is active
            Map<String, String> c = AppServer.get().lookup("UN_CMP_TAB", "CMP_COD", str(in, "COD"));
            if (c != null) {
                out.add("NAM").tryToSetContent(c.get("CMP_NAM"));
                out.add("STA").tryToSetContent(Boolean.valueOf(!"S".equalsIgnoreCase(c.get("CMP_STA"))));
            }
            return out;
        }
        case 1042: // a transit principal (a company)
        case 1033: { // a declarant: name, active, broker or own account (its company), licence
            if (id == 1042) {
                Map<String, String> c = AppServer.get().lookup("UN_CMP_TAB", "CMP_COD", str(in, "COD"));
                if (c != null) out.add("NAM").tryToSetContent(c.get("CMP_NAM"));
                return out;
            }
            Map<String, String> d = AppServer.get().lookup("UN_DEC_TAB", "DEC_COD", str(in, "COD"));
            if (d != null) {
                out.add("NAM").tryToSetContent(d.get("DEC_NAM"));
                out.add("STA").tryToSetContent(Boolean.valueOf(H_Sto.active(d, in)));
                out.add("FLG").tryToSetContent(d.get("DEC_BRO"));
                out.add("CMP").tryToSetContent(d.get("DEC_CMP"));
                out.add("LIC").tryToSetContent(d.get("DEC_LIC"));
            }
            return out;
        }
        case 2028: { // an account: valid ("1"), type, period and amount
            Map<String, String> a = AppServer.get().lookup("UN_ACC_TAB", "ACC_COD", str(in, "ACC.COD"));
            out.add("VLD").tryToSetContent(a == null ? "0" : a.get("ACC_VLD"));
            if (a != null) {
                out.add("TYP").tryToSetContent(a.get("ACC_TYP"));
                DataSet acc = out.seg("normal").seg("ACC");
                acc.seg("DAT").add("BEG").tryToSetContent(a.get("ACC_BEG"));
                acc.ds("DAT").add("END").tryToSetContent(a.get("ACC_END"));
                acc.add("AMT").tryToSetContent(new java.math.BigDecimal(a.get("ACC_AMT")));
            }
            return out;
        }
        default:
            return scanOrEntryEvent(doc, id, in, out);
        }
    }

    private static String str(DataSet in, String path) {
        so.kernel.core.Data d = in.getData(path);
        return d == null || d.getContent() == null ? "" : d.getContent().toString().trim();
    }

    /** A field of the input as text (dates dd/MM/yyyy), "" when empty. */
    private static String txt(DataSet in, String path) {
        so.kernel.core.Data d = in.getData(path);
        return d instanceof so.kernel.core.DataField ? ((so.kernel.core.DataField) d).getString("").trim() : "";
    }

    private DataSet scanOrEntryEvent(Document doc, int id, DataSet in, DataSet out) throws Exception {
        switch (id) {
        case 11117: { // the scanned document of a declarant (code, reference, date) in the scan module
            for (Record r : server.records("un.asyscan B_Scan")) {
                if (r.get("DEC.COD").equals(txt(in, "SCN.DEC")) && r.get("DOC.COD").equals(txt(in, "SCN.COD"))
                    && r.get("DOC.REF").equalsIgnoreCase(txt(in, "SCN.REF")) && r.get("DOC.DAT").equals(txt(in, "SCN.DAT"))) {
                    out.add("instanceId").tryToSetContent(r.instanceId);
                    return out;
                }
            }
            return out;
        }
        default:
            return H_asysadEntry.serves(id) ? new H_asysadEntry(server).middleEvent(doc, id, in) : super.middleEvent(doc, id, in);
        }
    }

    private H_asysadFinal fin;

    private synchronized H_asysadFinal fin() {
        if (fin == null) fin = new H_asysadFinal(server);
        return fin;
    }

    @Override
    public DataSet finalAction(Document doc, so.kernel.core.Operation fa) throws Exception {
        if (SadPrints.servesFinal(fa.getID())) return SadPrints.finalAction(doc, fa); // the T1 export
        return fin().finalAction(doc, fa);
    }
}
