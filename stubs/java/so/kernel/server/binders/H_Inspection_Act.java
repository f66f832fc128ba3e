/*
 * Stand-in for the application server: the binder "un.asybrk B_Inspection_Act"
 * (inspection acts of registered declarations). Storing an act tells whether
 * all the selectivity criteria that hit its declaration are now signed off by
 * its acts (criteria CRI.CR1-3), and the lane it may be re-routed to: green
 * when no act found a fraud, blue (post-clearance control) otherwise.
 */
package so.kernel.server.binders;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;
import so.kernel.core.rules.DocumentRead_Item;
import so.kernel.server.BinderHandler;
import so.kernel.server.Record;
import so.kernel.server.ServerException;

import static so.kernel.server.binders.ExitNoteSupport.str;

public class H_Inspection_Act extends BinderHandler {

    static final String CRITERIA = "un.asybrk B_Criteria_nonGCF";

    @Override
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        DataSet out = new DataSet();
        switch (id) {
        case 2578: // the offices of the user
            out.add("USR_AUTHORIZED_CUOS").setContentSilently(ExitNoteSupport.offices());
            return out;
        case 2575: // a declarant's name
            return ExitNoteSupport.declarant(server, in);
        case 2574: { // the act already made for the declaration, if any
            Record sad = declaration(in);
            Record act = sad == null ? null : act(doc.getBinderName(), sad, doc.getInstanceId());
            out.tryToSetContent(act == null ? new DocumentRead_Item(DocumentRead_Item.NOT_FOUND, null)
                    : new DocumentRead_Item(DocumentRead_Item.FOUND, (DataSet) act.keys.clone()));
            return out;
        }
        case 2576: { // the declaration: its keys (with its instance) and its data
            Record sad = declaration(in);
            if (sad == null) {
                out.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.NOT_FOUND, null));
                return out;
            }
            DataSet d = H_Item_Exit_Note.wrap(sad);
            d.ds("keys").add("instanceId").setContentSilently(sad.instanceId);
            DataSet normal = d.ds("normal");
            if (normal.getData("PTY.NBR.ITM") == null) normal.seg("PTY").seg("NBR").add("ITM").setContentSilently(ExitNoteSupport.items(sad).size());
            un.broker.asysad.D_asysad full = new un.broker.asysad.D_asysad(); // the sets a declaration has, empty where it has no value
            full.copyFrom(normal);
            d.addData((Data) full.getNormal().clone());
            out.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.FOUND, d));
            return out;
        }
        default:
            return super.middleEvent(doc, id, in);
        }
    }

    /** The registered declaration of an office, registration serial, number and date. */
    private Record declaration(DataSet in) {
        for (Record r : server.records(ExitNoteSupport.SAD)) {
            if (r.get("IDE.CUO.COD").equalsIgnoreCase(str(in, "IDE.CUO.COD")) && r.get("IDE.REG.SER").equalsIgnoreCase(str(in, "SAD.REG.SER"))
                    && r.get("IDE.REG.NBR").equals(str(in, "SAD.REG.NBR")) && r.get("IDE.REG.DAT").equals(date(in.getData("SAD.REG.DAT")))) return r;
        }
        return null;
    }

    private static String date(Data d) {
        Object v = d == null ? null : d.getContent();
        return v instanceof Date ? new SimpleDateFormat("dd/MM/yyyy").format((Date) v) : v == null ? "" : v.toString().trim();
    }

    /** The stored act of a declaration (other than the given instance). */
    private Record act(String binder, Record sad, String except) {
        for (Record a : server.records(binder)) {
            if (a.instanceId.equals(except)) continue;
            if (a.get("SAD.SID").equals(sad.instanceId) || (a.get("IDE.CUO.COD").equalsIgnoreCase(sad.get("IDE.CUO.COD"))
                    && a.get("SAD.REG.SER").equalsIgnoreCase(sad.get("IDE.REG.SER")) && a.get("SAD.REG.NBR").equals(sad.get("IDE.REG.NBR")))) return a;
        }
        return null;
    }

    /** The act of the declaration whose keys (with its instance) are given, as the system retrieves it; else the act of these keys. */
    @Override
    public Record read(String binder, DataSet keys) {
        Record sad = keys.de("instanceId") == null ? null : server.findByInstance(ExitNoteSupport.SAD, keys.de("instanceId").getString("").trim());
        return sad == null ? super.read(binder, keys) : act(binder, sad, null);
    }

    @Override
    public DataSet finalAction(Document doc, Operation fa) throws Exception {
        if (fa.getID() != 257 && fa.getID() != 352) return super.finalAction(doc, fa);
        Record sad = declaration(doc);
        if (sad == null) throw new ServerException("Declaration does not exist");
        if (act(doc.getBinderName(), sad, doc.getInstanceId()) != null) throw new ServerException("Inspection act already created for this declaration");
        DataSet k = doc.getKeys();
        k.de("CUO").setContentSilently(sad.get("IDE.CUO.COD"));
        k.de("SER").setContentSilently(sad.get("IDE.REG.SER"));
        k.de("NBR").setContentSilently(sad.get("IDE.REG.NBR"));
        k.de("DAT").setContentSilently(sad.get("IDE.REG.DAT"));
        doc.ds("SAD").de("SID").setContentSilently(sad.instanceId);
        Record act = server.save(doc, fa.getHumanName());

        // the criteria that hit the declaration, and those its acts sign off
        Set<String> hits = new HashSet<>(), signed = new HashSet<>();
        for (Record c : server.records(CRITERIA)) {
            if (!c.get("keys.CUO").equalsIgnoreCase(sad.get("IDE.CUO.COD")) || !c.get("keys.DEC").equalsIgnoreCase(sad.get("DEC.COD"))
                    || !c.get("keys.NBR").equalsIgnoreCase(sad.get("DEC.REF.NBR")) || !c.get("keys.YER").equals(sad.get("DEC.REF.YER"))) continue;
            for (int i = 1; !c.get("CRI." + i + ".COD").isEmpty(); i++) hits.add(c.get("CRI." + i + ".COD").toUpperCase());
        }
        boolean fraud = false;
        for (Record a : server.records(doc.getBinderName())) {
            if (!a.get("SAD.SID").equals(sad.instanceId)) continue;
            for (int i = 1; i <= 3; i++) signed.add(a.get("CRI.CR" + i).toUpperCase());
            for (int i = 1; i <= 6; i++) fraud |= !a.get("FRD.FR" + i + ".COD").isEmpty();
        }
        DataSet out = new DataSet();
        DataSet res = out.seg("RES");
        res.add("INSTANCE_ID").setContentSilently(act.instanceId);
        res.add("FLG").setContentSilently(Boolean.valueOf(!hits.isEmpty() && signed.containsAll(hits)));
        res.add("COL").setContentSilently(fraud ? "BLU" : "GRE");
        out.addData((Data) act.keys.clone());
        return out;
    }
}
