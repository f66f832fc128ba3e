/*
 * Stand-in for the application server: the final actions of the binder
 * "un.asybrk B_asysad" (store, register, assess, modify, respond to query,
 * cancel, delete, clear, re-route, release, lodgement, export release,
 * examiner assignment) and the middle events of the declaration's links and
 * history, for H_asysad. The server numbers registrations ("C") and
 * assessments ("L") and release orders per office and year, sets the lane (UN_LAN_TAB: the
 * first row whose commodity-code prefix and office agree; else green),
 * computes the taxes again with the tax engine, keeps a version and a history
 * line per action, and answers the RES fields the client's rules read.
 */
package so.kernel.server.binders;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.Operation;
import so.kernel.core.SubDataSet;
import so.kernel.core.rules.DocumentRead_Item;
import so.kernel.server.AppServer;
import so.kernel.server.Record;
import so.kernel.server.ServerException;
import un.asytax.taxation.TaxEngine;
import un.asytax.taxation.TaxationParserInterface;

public class H_asysadFinal {

    static final String[] LANES = {"Green", "Blue", "Yellow", "Red"};

    /** What only the server gives a declaration: its registration and bar code, assessment, receipt, lane and release order. */
    private static final String[] SERVER_GIVEN = {"IDE.REG.SER", "IDE.REG.NBR", "IDE.REG.DAT", "IDE.BAR", "IDE.AST.SER", "IDE.AST.NBR", "IDE.AST.DAT",
        "IDE.RCP.SER", "IDE.RCP.NBR", "IDE.RCP.DAT", "IDE.RCP.CUO", "IDE.RCP.TYP", "PTY.COL.IND", "PTY.COL.DSC", "PTY.OAS", "PTY.GRE", "RLO.NBR"};

    private final AppServer server;
    /** The history of each declaration: {status, operation, date, time, version, section, examiner, chief}. */
    private final Map<String, List<String[]>> log = new HashMap<>();

    /** The declarations modified after their assessment (post-entries, 324). */
    private final java.util.Set<String> postEntries = new java.util.HashSet<>();

    H_asysadFinal(AppServer server) { this.server = server; }

    static boolean serves(int id) {
        switch (id) {
        case 330: case 3042: case 3055: case 3048:
        case 1041: case 6042: case 3079: case 3080: case 101226:
        case 3045: case 3099: case 2042: case 3097: case 3047: case 3046:
        case 20256: case 20257:
        case 3056: case 3057: case 3074: case 3075: case 3076: case 3092: case 3128: case 4023:
        case 2025: case 2026: case 3051: case 3064:
            return true;
        default:
            return false;
        }
    }

    // ---- final actions ------------------------------------------------------
    DataSet finalAction(Document doc, Operation fa) throws Exception {
        int id = fa.getID();
        if (id == 277 || id == 299 || id == 310) return result(null, null); // views from the finder: nothing changes
        String binder = doc.getBinderName();
        Record r = doc.getInstanceId() == null ? null : server.findByInstance(binder, doc.getInstanceId());
        String status = r == null ? "" : r.status;
        if (r != null) history(r); // a seed keeps its line before what is done to it
        String prvInd = r == null ? "" : r.get("PTY.COL.IND");
        Date now = server.now();
        String year = new SimpleDateFormat("yyyy").format(now);
        String cuo = doc.ds("IDE").ds("CUO").de("COD").getString("").trim();
        switch (id) {
        case 275: { // store: the declarant's reference, numbered per declarant and year when empty
            need(status, "", "Stored");
            keys(doc, year);
            for (String f : SERVER_GIVEN) set(doc, f, null); // a stored declaration is not registered, assessed, selected, paid nor released
            r = save(doc, "Stored", fa);
            break;
        }
        case 383: // lodgement of a declaration selected and not green (R_LodgementChecks), registered or assessed: its lane and status stay
            need(status, "Registered", "Assessed");
            r = save(doc, status, fa);
            break;
        case 276: case 273: case 281: { // register (and assess)
            need(status, "", "Stored");
            check(doc);
            keys(doc, year);
            for (String f : SERVER_GIVEN) set(doc, f, null); // only what the server gives it now, not what the client sent
            if (doc instanceof un.broker.asysad.D_asysad && doc.ds("PTY").de("FLW").isEmpty()) // the flow of the registered declaration
                set(doc, "PTY.FLW", ((un.broker.asysad.D_asysad) doc).isExport() ? "E" : "I");
            set(doc, "IDE.REG.NBR", Series.next(server, "un.asybrk B_Reg", "registration", doc, "IDE.REG.SER", "YER", year, "SIT.COD", cuo));
            set(doc, "IDE.REG.DAT", now);
            set(doc, "AST.RYR", year);
            if (!selectivityAfterAssessment(doc) || id == 281) lane(doc);
            if (id == 281) assess(doc, now, year);
            r = save(doc, id == 281 ? "Assessed" : "Registered", fa);
            break;
        }
        case 259: case 278: case 280: // assess
            need(status, "Registered");
            if (selectivityAfterAssessment(doc)) lane(doc);
            assign(doc);
            assess(doc, now, year);
            r = save(doc, "Assessed", fa);
            break;
        case 324: // modify the assessed declaration (post-entry)
            need(status, "Assessed");
            if (!doc.ds("IDE").ds("RCP").de("NBR").isEmpty()) throw new ServerException("The declaration is paid: it can't be modified");
            taxes(doc);
            r = save(doc, "Assessed", fa);
            postEntries.add(r.instanceId);
            break;
        case 382: // respond to query
            need(status, "Query");
            set(doc, "PTY.COL.IND", "4");
            r = save(doc, doc.ds("IDE").ds("AST").de("NBR").isEmpty() ? "Registered" : "Assessed", fa);
            break;
        case 261: // cancel
            need(status, "Registered", "Assessed", "Query");
            if (!doc.ds("IDE").ds("RCP").de("NBR").isEmpty()) throw new ServerException("The declaration is paid: it can't be cancelled");
            r = save(doc, "Cancelled", fa);
            break;
        case 266: case 267: // delete
            need(status, "Stored");
            server.delete(r);
            entry(r, "Deleted", fa);
            return result(null, r);
        case 298: // clear: the lane is cleared ("4") and may be re-routed green (PTY.GRE)
            need(status, "Assessed");
            set(doc, "PTY.COL.IND", "4");
            set(doc, "PTY.GRE", "1");
            r = save(doc, "Cleared", fa);
            break;
        case 286: case 287: case 288: case 289: case 351: // re-route to a lane
            need(status, "Registered", "Assessed", "Query", "Cleared");
            int ind = id == 286 ? 3 : id == 287 ? 2 : id == 289 ? 1 : 0;
            set(doc, "PTY.COL.IND", String.valueOf(ind));
            set(doc, "PTY.COL.DSC", LANES[ind]);
            r = save(doc, status, fa);
            break;
        case 290: // query the declarant
            need(status, "Registered", "Assessed");
            r = save(doc, "Query", fa);
            break;
        case 352: case 355: // release
            need(status, "Assessed", "Cleared");
            releaseOrder(server, doc);
            r = save(doc, "Released", fa);
            break;
        case 354: // the release order is printed
            need(status, "Assessed", "Released", "Cleared");
            r = save(doc, status, fa);
            break;
        case 306: // export release: the goods left the country
            need(status, "Assessed", "Released");
            if (!(doc instanceof un.broker.asysad.D_asysad) || !((un.broker.asysad.D_asysad) doc).isExport()) throw new ServerException("Only an export declaration can be released for export");
            set(doc, "PTY.PLC", doc.ds("RLS").ds("CUO").de("COD").getString("").trim()); // the place of exit (R_ChkExited)
            r = save(doc, "Exited", fa);
            break;
        case 356: { // manual examiner assignment
            need(status, "Registered", "Assessed");
            DataSet m = doc.ds("MANUAL_ASSIGNMENT");
            if (m == null || m.de("EXA") == null || m.de("EXA").isEmpty()) throw new ServerException("No examiner is chosen");
            set(doc, "EXA.SEC", m.de("SEC").getString("").trim());
            set(doc, "EXA.EXA", m.de("EXA").getString("").trim());
            set(doc, "EXA.CEX", m.de("CEX").getString("").trim());
            r = save(doc, status, fa);
            break;
        }
        default:
            throw new ServerException("Operation " + fa.getHumanName() + " is not served");
        }
        DataSet res = result(doc, r);
        res.ds("RES").add("PRV_IND").setContentSilently(prvInd);
        res.seg("COL_INF").add("PRV_COL").setContentSilently(prvInd);
        return res;
    }

    /** The automatic examiner assignment sent with an assessment (R_ExaminerAssignment), when none is assigned yet. */
    private static void assign(Document doc) {
        DataSet m = doc.getData("MANUAL_ASSIGNMENT") instanceof DataSet ? doc.ds("MANUAL_ASSIGNMENT") : null;
        if (m == null || m.de("SEC") == null || m.de("SEC").isEmpty() || !doc.ds("EXA").de("SEC").isEmpty()) return;
        for (String f : new String[] {"SEC", "EXA", "CEX"}) set(doc, "EXA." + f, m.de(f) == null ? "" : m.de(f).getString("").trim());
    }

    /** The release order issued: its number from the series of the office and year (B_Rlo), unless it has one. */
    static void releaseOrder(AppServer server, DataSet sad) throws ServerException {
        if (!hasReleaseOrder(sad)) AppServer.setPath(sad, "RLO.NBR", String.valueOf(Series.next(server, "un.asybrk B_Rlo",
            "release order", sad, "RLO.SER", "YER", new SimpleDateFormat("yyyy").format(server.now()), "SIT.COD", str(sad, "IDE.CUO.COD"))));
    }

    /** Whether the declaration has its release order number ("0" is none, as a seed and R_SelectItems read it). */
    static boolean hasReleaseOrder(DataSet sad) {
        return !str(sad, "RLO.NBR").isEmpty() && !str(sad, "RLO.NBR").equals("0");
    }

    /** The action is refused unless the declaration's status is one of these ("" = new). */
    private static void need(String status, String... allowed) throws ServerException {
        String s = status == null ? "" : status;
        for (String a : allowed) if (a.equals(s)) return;
        throw new ServerException(s.isEmpty() ? "The declaration is not stored" : "The declaration is " + s.toLowerCase() + ": this operation is not allowed");
    }

    /** What a declaration needs to be lodged or registered: office, declarant, declaration type, items with a commodity code. */
    private static void check(Document doc) throws ServerException {
        List<String> missing = new ArrayList<>();
        if (doc.ds("IDE").ds("CUO").de("COD").isEmpty()) missing.add("customs office");
        if (doc.ds("DEC").de("COD").isEmpty()) missing.add("declarant");
        if (doc.ds("IDE").ds("TYP").de("SAD").isEmpty()) missing.add("declaration type"); // as Remote check asks for it (R_RemoteCheck)
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        for (int i = 1; i <= items.countDocuments(); i++) {
            if (items.getDocument(i).ds("TAR").ds("HSC").de("NB1").isEmpty()) missing.add("commodity code of item " + i);
        }
        if (!missing.isEmpty()) throw new ServerException("The declaration can't be registered; missing: " + String.join(", ", missing));
    }

    private void keys(Document doc, String year) throws ServerException {
        if (doc.ds("DEC").ds("REF").de("YER").isEmpty()) doc.ds("DEC").ds("REF").de("YER").setContentSilently(year);
        String yer = doc.ds("DEC").ds("REF").de("YER").getString("").trim();
        String dec = doc.ds("DEC").de("COD").getString("").trim();
        if (doc.ds("DEC").ds("REF").de("NBR").isEmpty()) {
            int n = 0;
            for (Record x : server.records(doc.getBinderName())) if (x.get("keys.DEC").equals(dec) && x.get("keys.YER").equals(yer)) n++;
            doc.ds("DEC").ds("REF").de("NBR").setContentSilently(String.format("%s-%05d", yer, n + 1)); // the screens show 11 characters
        }
        DataSet k = keysOf(doc);
        Record other = server.find(doc.getBinderName(), k);
        if (other != null && !other.instanceId.equals(doc.getInstanceId())) throw new ServerException("This declaration already exists");
        for (DataField f : k.allFields()) doc.getKeys().add(f.getName()).setContentSilently(f.getContent());
    }

    /** The declaration's keys: year, office, declarant and reference. */
    static DataSet keysOf(DataSet doc) {
        DataSet k = new DataSet("keys");
        for (String[] f : new String[][] {{"YER", "DEC.REF.YER"}, {"CUO", "IDE.CUO.COD"}, {"DEC", "DEC.COD"}, {"NBR", "DEC.REF.NBR"}}) k.add(f[0]).setContentSilently(str(doc, f[1]));
        return k;
    }

    private static void set(Document doc, String path, Object value) {
        DataField f = doc.findDataField(path);
        if (f != null) f.setContentSilently(value);
    }

    static boolean selectivityAfterAssessment(DataSet doc) {
        Map<String, String> p = param(doc);
        return p == null || "Y".equalsIgnoreCase(p.get("SEL_AFT_AST"));
    }

    /** The selectivity setting of the declaration's type, procedure and office (UN_SEL_PRM). */
    static Map<String, String> param(DataSet doc) {
        String typ = doc.findDataField("IDE.TYP.SAD") == null ? "" : doc.findDataField("IDE.TYP.SAD").getString("").trim();
        String prc = doc.findDataField("IDE.TYP.PRC") == null ? "" : doc.findDataField("IDE.TYP.PRC").getString("").trim();
        String cuo = doc.findDataField("IDE.CUO.COD") == null ? "" : doc.findDataField("IDE.CUO.COD").getString("").trim();
        for (Map<String, String> row : AppServer.get().table("UN_SEL_PRM")) {
            if ((row.get("MOD_COD").isEmpty() || row.get("MOD_COD").equals(typ)) && (row.get("CP1_COD").isEmpty() || row.get("CP1_COD").equals(prc))
                && (row.get("CUO_COD").isEmpty() || row.get("CUO_COD").equals(cuo))) return row;
        }
        return null;
    }

    /** The lane: the highest of the items' (UN_LAN_TAB), green when no row applies. */
    private void lane(Document doc) {
        int ind = 0;
        List<String[]> hits = new ArrayList<>(); // {item, criterion, commodity-code prefix, lane}
        String cuo = doc.ds("IDE").ds("CUO").de("COD").getString("").trim();
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        for (int i = 1; i <= items.countDocuments(); i++) {
            String hs = items.getDocument(i).ds("TAR").ds("HSC").de("NB1").getString("").trim();
            for (Map<String, String> row : server.table("UN_LAN_TAB")) {
                if (hs.startsWith(row.get("HSC_PFX")) && (row.get("CUO_COD").isEmpty() || row.get("CUO_COD").equals(cuo))) {
                    ind = Math.max(ind, Integer.parseInt(row.get("COL_IND")));
                    hits.add(new String[] {String.valueOf(i), row.get("CRI_COD"), row.get("HSC_PFX"), LANES[Integer.parseInt(row.get("COL_IND"))]});
                    break;
                }
            }
        }
        criteria(doc, hits);
        set(doc, "PTY.COL.IND", String.valueOf(ind));
        set(doc, "PTY.COL.DSC", LANES[ind]);
    }

    private void assess(Document doc, Date now, String year) throws ServerException {
        String cuo = doc.ds("IDE").ds("CUO").de("COD").getString("").trim();
        taxes(doc);
        set(doc, "IDE.AST.NBR", Series.next(server, "un.asybrk B_Ast", "assessment", doc, "IDE.AST.SER", "YER", year, "SIT.COD", cuo,
                "DTI", doc instanceof un.broker.asysad.D_asysad && ((un.broker.asysad.D_asysad) doc).isExport() ? "EX" : "IM"));
        set(doc, "IDE.AST.DAT", now);
        set(doc, "AST.AYR", year);
    }

    /** The taxes again, with the tax engine; the manual ones stay as the declarant gave them. */
    private static void taxes(Document doc) {
        TaxEngine.tax(doc, new TaxEngine.Parsers() {
            public TaxationParserInterface forItem(DataSet itm) { return new TaxationParserInterface(null, doc, itm, 1, null, "Server"); }
            public TaxationParserInterface forDocument() { return new TaxationParserInterface(null, doc, null, 1, null, "Server"); }
        });
        BigDecimal items = BigDecimal.ZERO, global = BigDecimal.ZERO;
        KNumberedSubDataSet itm = (KNumberedSubDataSet) doc.ds("ITM");
        for (int i = 1; i <= itm.countDocuments(); i++) {
            BigDecimal t = BigDecimal.ZERO;
            KNumberedSubDataSet lin = (KNumberedSubDataSet) itm.getDocument(i).ds("TAX").ds("LIN");
            for (int l = 1; l <= lin.countDocuments(); l++) t = t.add(lin.getDocument(l).de("AMT").getBigDecimal(BigDecimal.ZERO));
            itm.getDocument(i).ds("TAX").de("AMT").setContentSilently(t);
            items = items.add(t);
        }
        KNumberedSubDataSet glt = (KNumberedSubDataSet) doc.ds("GTX").ds("GLT");
        for (int g = 1; g <= glt.countDocuments(); g++) global = global.add(glt.getDocument(g).de("AMT").getBigDecimal(BigDecimal.ZERO));
        set(doc, "FIN.AMT.DTY", items.add(global));
        set(doc, "FIN.AMT.FEE", global);
        set(doc, "FIN.AMT.TBP", items.add(global));
        set(doc, "AST.TOT", items);
    }

    private Record save(Document doc, String status, Operation fa) {
        Record r = server.save(doc, status);
        entry(r, status, fa);
        return r;
    }

    /** The history of a stored declaration; a seed's, nothing logged yet, starts with its line as it came. */
    private List<String[]> history(Record r) {
        return log.computeIfAbsent(r.instanceId, k -> new ArrayList<>(java.util.Collections.singletonList(
            new String[] {r.status, r.status, "", "", "1", r.get("EXA.SEC"), r.get("EXA.EXA"), r.get("EXA.CEX")})));
    }

    private void entry(Record r, String status, Operation fa) {
        Date now = server.now();
        log.computeIfAbsent(r.instanceId, k -> new ArrayList<>()).add(new String[] {status, fa.getHumanName(),
            new SimpleDateFormat("dd/MM/yyyy").format(now), new SimpleDateFormat("HH:mm").format(now), String.valueOf(r.versions.size() + 1),
            r.get("EXA.SEC"), r.get("EXA.EXA"), r.get("EXA.CEX")});
    }

    /** The answer: RES with the numbers, lane, amounts and taxes of the stored declaration, its keys, bar code and instance. */
    private static DataSet result(Document doc, Record r) {
        DataSet res = new DataSet();
        DataSet out = res.seg("RES");
        DataSet d = doc == null ? new DataSet() : doc;
        out.seg("PTY").seg("COL").add("DSC").setContentSilently(val(d, "PTY.COL.DSC"));
        out.ds("PTY").ds("COL").add("IND").setContentSilently(val(d, "PTY.COL.IND"));
        for (String s : new String[] {"REG", "AST", "RCP"}) {
            for (String f : new String[] {"SER", "NBR", "DAT"}) out.seg(s).add(f).setContentSilently(val(d, "IDE." + s + "." + f));
            out.seg("IDE").seg(s);
            for (String f : new String[] {"SER", "NBR", "DAT"}) out.ds("IDE").ds(s).add(f).setContentSilently(val(d, "IDE." + s + "." + f));
        }
        out.seg("AST_AYR").add("AYR").setContentSilently(val(d, "AST.AYR"));
        out.seg("AST_RYR").add("RYR").setContentSilently(val(d, "AST.RYR"));
        out.seg("DEC").add("COD").setContentSilently(val(d, "DEC.COD"));
        out.ds("DEC").seg("REF").add("YER").setContentSilently(val(d, "DEC.REF.YER"));
        out.ds("DEC").ds("REF").add("NBR").setContentSilently(val(d, "DEC.REF.NBR"));
        out.add("DECREF").setContentSilently(val(d, "DEC.REF.NBR"));
        for (String f : new String[] {"FEE", "DTY", "TBP"}) out.seg("FIN").seg("AMT").add(f).setContentSilently(val(d, "FIN.AMT." + f));
        out.seg("GTY").add("AMT").setContentSilently(val(d, "FIN.GTY.AMT"));
        out.seg("AST_NTE").add("TOT").setContentSilently(val(d, "AST.TOT"));
        copyLines(d, "AST.ITX", out, "ITX", un.broker.asysad.DS_AstTax.class);
        copyLines(d, "GTX.GLT", out, "GLT", un.broker.asysad.DS_Gtx.class);
        KNumberedSubDataSet ritm = new KNumberedSubDataSet("ITM", un.broker.asysad.DS_Res_Itm.class);
        out.addData(ritm);
        if (d.getData("ITM") instanceof KNumberedSubDataSet) {
            KNumberedSubDataSet itm = (KNumberedSubDataSet) d.ds("ITM");
            for (int i = 1; i <= itm.countDocuments(); i++) {
                DataSet x = ritm.at(i), y = itm.getDocument(i);
                x.ds("TAX").de("AMT").setContentSilently(y.ds("TAX").de("AMT").getContent());
                x.ds("TAX").de("MOP").setContentSilently(y.ds("TAX").de("MOP").getContent());
                x.ds("TAR").de("ATT").setContentSilently(y.ds("TAR").de("ATT").getContent());
                KNumberedSubDataSet a = (KNumberedSubDataSet) y.ds("TAX").ds("LIN"), b = (KNumberedSubDataSet) x.ds("TAX").ds("LIN");
                for (int l = 1; l <= a.countDocuments(); l++) b.at(l).copyFrom(a.getDocument(l));
            }
        }
        // the direct assessment's answer (R_AssessRegisterDirect)
        out.add("error").setContentSilently(0);
        out.add("RDT").setContentSilently(val(d, "IDE.REG.DAT"));
        out.add("ADT").setContentSilently(val(d, "IDE.AST.DAT"));
        out.add("RSE").setContentSilently(val(d, "IDE.REG.SER"));
        out.add("RNB").setContentSilently(val(d, "IDE.REG.NBR"));
        out.add("ASE").setContentSilently(val(d, "IDE.AST.SER"));
        out.add("ANB").setContentSilently(val(d, "IDE.AST.NBR"));
        out.add("UYR").setContentSilently(val(d, "DEC.REF.YER"));
        out.add("UDC").setContentSilently(val(d, "DEC.COD"));
        out.add("UNB").setContentSilently(val(d, "DEC.REF.NBR"));
        out.add("colour").setContentSilently(val(d, "PTY.COL.IND"));
        out.add("SelectivityAfterAssessment").setContentSilently(doc != null && selectivityAfterAssessment(doc));
        DataSet col = res.seg("COL_INF").seg("PTY").seg("COL");
        col.add("DSC").setContentSilently(val(d, "PTY.COL.DSC"));
        col.add("IND").setContentSilently(val(d, "PTY.COL.IND"));
        col.add("OAS").setContentSilently(val(d, "PTY.OAS"));
        if (r != null) {
            DataSet keys = (DataSet) r.keys.clone();
            keys.add("instanceId").setContentSilently(r.instanceId);
            res.addData(keys);
            out.addData((DataSet) keys.clone());
            res.add("IID").setContentSilently(r.instanceId);
            out.add("INSTANCE_ID").setContentSilently(r.instanceId);
            if (!r.get("IDE.REG.NBR").isEmpty()) {
                res.add("BAR").setContentSilently(r.get("IDE.CUO.COD") + r.get("DEC.REF.YER") + r.get("IDE.REG.SER") + r.get("IDE.REG.NBR"));
            }
        }
        return res;
    }

    private static Object val(DataSet d, String path) {
        DataField f = d.findDataField(path);
        return f == null ? null : f.getContent();
    }

    private static void copyLines(DataSet d, String path, DataSet out, String name, Class<? extends DataSet> c) {
        KNumberedSubDataSet to = new KNumberedSubDataSet(name, c);
        out.addData(to);
        if (!(d.getData(path) instanceof KNumberedSubDataSet)) return;
        KNumberedSubDataSet from = (KNumberedSubDataSet) d.getData(path);
        for (int i = 1; i <= from.countDocuments(); i++) to.at(i).copyFrom(from.getDocument(i));
    }

    static final String CRITERIA = "un.asybrk B_Criteria_nonGCF";

    /** The criteria that selected the declaration, kept for "View criteria": one record per item hit (customs, "STD"). */
    private void criteria(Document doc, List<String[]> hits) {
        DataSet k = doc.getKeys();
        List<Record> all = server.records(CRITERIA);
        String id = "C" + k.de("CUO").getString("").trim() + "/" + k.de("YER").getString("").trim() + "/" + k.de("DEC").getString("").trim() + "/" + k.de("NBR").getString("").trim() + "-";
        all.removeIf(x -> x.instanceId.startsWith(id));
        String cuo = doc.ds("IDE").ds("CUO").de("COD").getString("").trim();
        Map<String, String> office = server.lookup("UN_CUO_TAB", "CUO_COD", cuo);
        boolean export = doc instanceof un.broker.asysad.D_asysad && ((un.broker.asysad.D_asysad) doc).isExport();
        for (String[] h : hits) {
            if (h[1] == null || h[1].isEmpty()) continue;
            DataSet keys = new DataSet("keys");
            for (String f : new String[] {"YER", "CUO", "DEC", "NBR"}) keys.add(f).setContentSilently(k.de(f) == null ? null : k.de(f).getContent());
            keys.add("ITM").setContentSilently(h[0]);
            keys.add("ADM").setContentSilently("STD");
            DataSet data = new DataSet();
            so.kernel.server.AppServer.setPath(data, "CRI.1.COD", h[1]);
            so.kernel.server.AppServer.setPath(data, "CRI.1.LVL", "Item");
            so.kernel.server.AppServer.setPath(data, "CRI.1.RDM", "false");
            so.kernel.server.AppServer.setPath(data, "CRI.1.ITM", h[0]);
            so.kernel.server.AppServer.setPath(data, "CRI.1.IMP", String.valueOf(!export));
            so.kernel.server.AppServer.setPath(data, "CRI.1.EXP", String.valueOf(export));
            so.kernel.server.AppServer.setPath(data, "CRI.1.TXT", "Commodity codes " + h[2] + ": " + h[3].toLowerCase() + " lane.");
            so.kernel.server.AppServer.setPath(data, "CRI.1.CUO.COD", cuo);
            so.kernel.server.AppServer.setPath(data, "CRI.1.CUO.NAM", office == null ? "" : office.get("CUO_NAM"));
            all.add(new Record(CRITERIA, id + h[0], keys, data, "Selected"));
        }
    }

    /** The exit notes (or gate passes) holding an item of the assessed declaration sent (office, assessment serial, number, date). */
    private List<Record> exitNotes(String binder, DataSet in) {
        List<Record> out = new ArrayList<>();
        String dat = in.findDataField("IDE.AST.DAT") == null ? "" : in.findDataField("IDE.AST.DAT").getString("").trim();
        if (str(in, "IDE.AST.NBR").isEmpty()) return out;
        for (Record n : server.records(binder)) {
            for (DataSet i : ExitNoteSupport.items(n)) {
                if (ExitNoteSupport.str(i, "SAD.CUO.COD").equalsIgnoreCase(str(in, "IDE.CUO.COD"))
                        && ExitNoteSupport.str(i, "SAD.ASS.SER").equalsIgnoreCase(str(in, "IDE.AST.SER"))
                        && ExitNoteSupport.str(i, "SAD.ASS.NBR").equals(str(in, "IDE.AST.NBR"))
                        && (dat.isEmpty() || ExitNoteSupport.str(i, "SAD.ASS.DAT").isEmpty() || ExitNoteSupport.str(i, "SAD.ASS.DAT").equals(dat))) {
                    out.add(n);
                    break;
                }
            }
        }
        return out;
    }

    private static DataSet item(Record r) {
        DataSet out = new DataSet();
        out.tryToSetContent(r == null ? new DocumentRead_Item(DocumentRead_Item.NOT_FOUND, null)
                                      : new DocumentRead_Item(DocumentRead_Item.FOUND, (DataSet) r.keys.clone()));
        return out;
    }

    /** The B/L of a manifest (office, registration year and number) with the reference sent, or null. */
    private Record bol(DataSet in) {
        for (Record b : server.records("un.asyman B_Bol")) {
            if (b.get("CUO.COD").equalsIgnoreCase(str(in, "IDE.CUO.COD")) && b.get("GEN.REG.YEA").equals(str(in, "GEN.REG.YEA"))
                && b.get("GEN.REG.NBR").equals(str(in, "GEN.REG.NBR")) && b.get("REF").equalsIgnoreCase(str(in, "IDE.REF"))) return b;
        }
        return null;
    }

    /** The containers of a B/L as the manifest system reads them out: a row each, whose normal.CTN holds the container (normal: number, type, empty or full, sealing party, empty and gross weights, marks, packages). */
    private static SubDataSet containers(Record b) {
        SubDataSet all = new SubDataSet("CTN");
        for (DataSet c : H_asysadEntry.rows(b.data.getData("CTN"))) {
            DataSet ctn = new DataSet(), row = new DataSet();
            for (String f : new String[] {"IDT", "TYP", "FUL", "PTY", "EWG", "GWG", "MK1", "MK2", "NBR"}) {
                DataField v = c.de(f);
                ctn.seg("normal").add(f).setContentSilently(v == null ? null : f.endsWith("WG") ? v.getBigDecimal(null) : v.getContent()); // the weights as numbers
            }
            SubDataSet one = new SubDataSet("CTN");
            one.addDocument(ctn);
            row.seg("normal").addData(one);
            all.addDocument(row);
        }
        return all;
    }

    // ---- middle events --------------------------------------------------------
    DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        DataSet out = new DataSet();
        String binder = "un.asybrk B_asysad";
        switch (id) {
        case 330: { // where selectivity runs (after assessment) and whether it is global
            Map<String, String> p = param(in.ds("normal") != null ? in.ds("normal") : in);
            out.add("FLGSELAFTASS").tryToSetContent(Boolean.valueOf(p == null || "Y".equalsIgnoreCase(p.get("SEL_AFT_AST"))));
            out.add("FLGGSEL").tryToSetContent(Boolean.valueOf(p != null && "Y".equalsIgnoreCase(p.get("GLB_SEL"))));
            return out;
        }
        case 3042: case 3055: { // history / full history of a declaration
            DataSet k = new DataSet("keys");
            for (String f : new String[] {"YER", "CUO", "DEC", "NBR"}) k.add(f).setContentSilently(in.de(f) == null ? null : in.de(f).getContent());
            Record r = server.find(binder, k);
            if (r == null) throw new ServerException("Declaration not found");
            List<Object[]> rows = new ArrayList<>();
            List<String[]> entries = history(r);
            int last = r.versions.size() + 1;
            for (String[] e : entries) {
                String modified = Integer.parseInt(e[4]) < last ? "Yes" : "No";
                rows.add(id == 3042 ? new Object[] {modified, e[0].substring(0, 1), e[0], e[1], e[2], e[3], e[4]}
                                    : new Object[] {modified, e[0].substring(0, 1), e[0], e[1], e[2], e[3], e[5], e[6], e[7], e[4]});
            }
            out.add("table").tryToSetContent(rows.toArray(new Object[0][]));
            return out;
        }
        case 3048: { // the inspection act of a registered declaration
            for (Record r : server.records("un.asybrk B_Inspection_Act")) {
                if (r.get("keys.CUO").equals(str(in, "IDE.CUO.COD")) && r.get("keys.SER").equals(str(in, "IDE.REG.SER")) && r.get("keys.NBR").equals(str(in, "IDE.REG.NBR"))) {
                    out.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.FOUND, (DataSet) r.keys.clone()));
                    return out;
                }
            }
            out.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.NOT_FOUND, null));
            return out;
        }
        case 3097: { // the gate passes of the assessed declaration: their keys
            ArrayList<DataSet> lst = new ArrayList<>();
            for (Record n : exitNotes("un.asybrk B_Exit_Note_Detail", in)) lst.add((DataSet) n.keys.clone());
            out.add("LST").tryToSetContent(lst);
            return out;
        }
        case 3047: case 3046: { // its exit note, or its item exit note
            List<Record> n = exitNotes(id == 3047 ? "un.asybrk B_Exit_Note" : "un.asybrk B_Item_Exit_Note", in);
            return item(n.isEmpty() ? null : n.get(0));
        }
        case 3045: // the keys of the B/L named by the declaration (manifest and reference)
            return item(bol(in));
        case 3099: { // the B/L itself, with its means of transport (GEN.TPT) and containers (CTN) as the declaration reads them
            Record b = bol(in);
            if (b == null) return item(null);
            DataSet data = (DataSet) b.data.clone();
            so.kernel.server.AppServer.setPath(data, "GEN.TPT.NAM", b.get("GEN.TRP.NAM"));
            so.kernel.server.AppServer.setPath(data, "GEN.TPT.NAT.COD", b.get("GEN.TRP.NAT.COD"));
            data.addData(containers(b)); // and its containers as the containers' pick-list reads them (R_ListContainers)
            out.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.FOUND, data));
            return out;
        }
        case 2042: { // the containers of the B/L named by the declaration (manifest and reference)
            Record b = bol(in);
            if (b == null) return item(null);
            out.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.FOUND, containers(b)));
            return out;
        }
        case 1041: case 6042: // remote check: the declaration taxed by the server, or its errors
            return remoteCheck(in);
        case 3079: { // the sections of an office (UN_EXA_TAB)
            List<String> sec = new ArrayList<>();
            for (Map<String, String> row : server.table("UN_EXA_TAB")) {
                if (row.get("CUO_COD").equals(str(in, "CUO.COD")) && !sec.contains(row.get("SEC_COD"))) sec.add(row.get("SEC_COD"));
            }
            out.seg("LST").add("LST").tryToSetContent(sec.toArray(new String[0]));
            return out;
        }
        case 3080: { // the chief examiners and examiners of a section of an office
            List<String> cex = new ArrayList<>(), exa = new ArrayList<>();
            for (Map<String, String> row : server.table("UN_EXA_TAB")) {
                if (!row.get("CUO_COD").equals(str(in, "CUO.COD")) || !row.get("SEC_COD").equals(str(in, "SEC"))) continue;
                ("Y".equals(row.get("EXA_CHF")) ? cex : exa).add(row.get("EXA_COD"));
            }
            out.seg("LST").add("CEX").tryToSetContent(cex.toArray(new String[0]));
            out.ds("LST").add("EXA").tryToSetContent(exa.toArray(new String[0]));
            return out;
        }
        case 101226: { // all the chief examiners of an office
            ArrayList<String> chf = new ArrayList<>();
            for (Map<String, String> row : server.table("UN_EXA_TAB")) {
                if (row.get("CUO_COD").equals(str(in, "CUO")) && "Y".equals(row.get("EXA_CHF"))) chf.add(row.get("EXA_COD"));
            }
            out.add("CHF").tryToSetContent(chf);
            return out;
        }
        case 3056: case 3057: case 3074: case 3075: case 3076: case 3092: case 3128: case 4023: { // the keys of a receipt a declaration holds
            for (Record x : server.records(binder)) {
                String cuo = x.get("IDE.RCP.CUO").isEmpty() ? x.get("IDE.CUO.COD") : x.get("IDE.RCP.CUO");
                if (x.get("IDE.RCP.NBR").isEmpty() || !cuo.equals(str(in, "IDE.COD")) || !x.get("IDE.RCP.SER").equals(str(in, "IDE.SER"))
                    || !x.get("IDE.RCP.NBR").equals(str(in, "IDE.NBR")) || !x.get("IDE.RCP.DAT").endsWith(str(in, "IDE.YEA"))) continue;
                DataSet k = new DataSet("keys");
                k.add("CUO").setContentSilently(cuo);
                k.add("YEA").setContentSilently(str(in, "IDE.YEA"));
                k.add("SER").setContentSilently(str(in, "IDE.SER"));
                k.add("NBR").setContentSilently(str(in, "IDE.NBR"));
                if (!str(in, "ACC.COD").isEmpty()) k.add("ACC").setContentSilently(str(in, "ACC.COD"));
                out.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.FOUND, k));
                return out;
            }
            out.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.NOT_FOUND, null));
            return out;
        }
        case 3064: { // the administrations whose selectivity the user may act on ("ALL" or a comma list)
            String adm = un.globalConfig.util.GlobalConfigUtilities.getProperty("Client.administrations");
            out.add("USR_AUTHORIZED_ADM").setContentSilently(adm == null || adm.trim().isEmpty() ? "ALL" : adm.trim());
            return out;
        }
        case 2025: { // the authorisation of a periodic summary declaration (UN_AUT_TAB)
            for (Map<String, String> a : server.table("UN_AUT_TAB")) {
                if (!a.get("CUO_COD").equals(str(in, "CUO.COD")) || !a.get("AUT_REF").equalsIgnoreCase(str(in, "AUT.REF"))) continue;
                DataSet aut = new DataSet();
                String[][] map = {{"CUO.COD", "CUO_COD"}, {"DEC.COD", "DEC_COD"}, {"ACC.REF", "ACC_REF"}, {"TYP.SAD", "TYP_SAD"}, {"TYP.PRC", "TYP_PRC"},
                    {"CUR.COD", "CUR_COD"}, {"TOD.COD", "TOD_COD"}, {"TOD.PLC", "TOD_PLC"}, {"AUT.HOL.COD", "HOL_COD"}, {"AUT.HOL.NAM", "HOL_NAM"}, {"AUT.REF", "AUT_REF"}};
                for (String[] m : map) AppServer.setPath(aut, m[0], a.get(m[1]));
                out.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.FOUND, aut));
                return out;
            }
            out.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.NOT_FOUND, null));
            return out;
        }
        case 2026: { // the date and time of the last line transaction already in a stored summary declaration of the authorisation
            Date last = null;
            for (Record x : server.records(binder)) {
                if (!(x.data.getData("LIN") instanceof KNumberedSubDataSet)) continue;
                KNumberedSubDataSet lin = (KNumberedSubDataSet) x.data.getData("LIN");
                for (int i = 1; i <= lin.countDocuments(); i++) {
                    DataSet l = lin.getDocument(i);
                    if (!str(l, "CUO.COD").equals(str(in, "CUO.COD")) || !str(l, "AUT.REF").equalsIgnoreCase(str(in, "AUT.REF"))) continue;
                    Date at = at(l.de("DAT").getContent(), l.de("TIM").getContent());
                    if (at != null && (last == null || at.after(last))) last = at;
                }
            }
            out.add("VLD").setContentSilently(last == null ? "0" : "1");
            out.seg("normal").add("DAT").setContentSilently(last);
            out.ds("normal").add("TIM").setContentSilently(last);
            return out;
        }
        case 3051: { // the line transactions of the authorisation made since then (UN_LTR_TAB)
            Date since = at(in.de("DAT") == null ? null : in.de("DAT").getContent(), in.de("TIM") == null ? null : in.de("TIM").getContent());
            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            int n = 0;
            for (Map<String, String> t : server.table("UN_LTR_TAB")) {
                if (!t.get("CUO_COD").equals(str(in, "CUO.COD")) || !t.get("AUT_REF").equalsIgnoreCase(str(in, "AUT.REF"))) continue;
                Date at = f.parse(t.get("DAT") + " " + t.get("TIM"));
                if (since != null && !at.after(since)) continue;
                DataSet l = out.seg(String.valueOf(n++));
                String[][] map = {{"CUO.COD", "CUO_COD"}, {"AUT.REF", "AUT_REF"}, {"LIN", "LIN"}, {"SFT", "SFT"}, {"TAR.COD", "TAR_COD"}, {"TAR.PRE", "TAR_PRE"},
                    {"TAR.STA.UOM", "STA_UOM"}, {"TAR.SUP.FST.COD", "SUP_FST_COD"}, {"TAR.SUP.SND.COD", "SUP_SND_COD"}, {"INV.CUR.COD", "INV_CUR"},
                    {"CTY.ORG.COD", "CTY_ORG"}, {"PRF.COD", "PRF_COD"}, {"QUO.COD", "QUO_COD"}, {"CPC.NAT", "CPC_NAT"}, {"CPC.EXT", "CPC_EXT"}};
                for (String[] m : map) AppServer.setPath(l, m[0], t.get(m[1]));
                String[][] num = {{"WGT.GRS", "WGT_GRS"}, {"WGT.NET", "WGT_NET"}, {"TAR.STA.NBR", "STA_NBR"}, {"TAR.SUP.FST.NBR", "SUP_FST_NBR"},
                    {"TAR.SUP.SND.NBR", "SUP_SND_NBR"}, {"INV.VAL", "INV_VAL"}};
                for (String[] m : num) AppServer.setPath(l, m[0], t.get(m[1]).isEmpty() ? null : Double.valueOf(t.get(m[1])));
                l.add("DAT").setContentSilently(at);
                l.add("TIM").setContentSilently(at);
            }
            out.add("NBR").setContentSilently(n);
            return out;
        }
        case 20256: { // another administration's lane of an item of the declaration is not green (B_AdmItmSel)
            boolean err = false;
            for (Record h : server.records("un.asybrk B_AdmItmSel")) {
                if (h.get("SAD.CUO").equals(str(in, "IDE.CUO.COD")) && h.get("SAD.DEC").equals(str(in, "DEC.COD"))
                    && h.get("SAD.NBR").equals(str(in, "DEC.REF.NBR")) && h.get("SAD.YEA").equals(str(in, "DEC.REF.YER"))
                    && !"0".equals(h.get("PTY.COL.IND"))) err = true;
            }
            out.add("ERR").tryToSetContent(Boolean.valueOf(err));
            return out;
        }
        case 20257: { // the consignee's other post-entries not paid: their number, amount, list
            int n = 0;
            BigDecimal amt = BigDecimal.ZERO;
            StringBuilder lst = new StringBuilder();
            String con = str(in, "CMP.CON.COD");
            for (Record x : server.records(binder)) {
                if (!postEntries.contains(x.instanceId) || x.instanceId.equals(doc.getInstanceId()) || con.isEmpty()) continue;
                if (!x.get("CMP.CON.COD").equals(con) || !x.get("IDE.RCP.NBR").isEmpty()) continue;
                BigDecimal tbp = x.get("FIN.AMT.TBP").isEmpty() ? BigDecimal.ZERO : new BigDecimal(x.get("FIN.AMT.TBP"));
                if (tbp.signum() <= 0) continue;
                n++;
                amt = amt.add(tbp);
                lst.append(x.get("IDE.CUO.COD")).append(' ').append(x.get("IDE.REG.SER")).append(' ').append(x.get("IDE.REG.NBR")).append(": ").append(tbp).append(",\n");
            }
            out.add("NBR").tryToSetContent(n);
            out.add("AMT").tryToSetContent(amt);
            out.add("LST").tryToSetContent(lst.toString());
            return out;
        }
        default:
            throw new ServerException("Event " + id + " is not served for " + binder);
        }
    }

    private static String str(DataSet in, String path) {
        DataField f = in.findDataField(path);
        return f == null ? "" : f.getString("").trim();
    }

    /** The remote check: a copy of the declaration sent is taxed; RES.Err_flg "0" with the taxes, or "1" with the lines in error. */
    private static DataSet remoteCheck(DataSet in) {
        un.broker.asysad.D_asysad copy = new un.broker.asysad.D_asysad();
        copy.copyFrom(in.ds("normal"));
        List<String[]> errors = TaxEngine.tax(copy, new TaxEngine.Parsers() {
            public TaxationParserInterface forItem(DataSet itm) { return new TaxationParserInterface(null, copy, itm, 1, null, "Server"); }
            public TaxationParserInterface forDocument() { return new TaxationParserInterface(null, copy, null, 1, null, "Server"); }
        });
        if (errors.isEmpty()) {
            taxes(copy);
            DataSet res = result(copy, null);
            res.ds("RES").add("Err_flg").setContentSilently("0");
            res.ds("RES").ds("AST").add("TOT").setContentSilently(val(copy, "AST.TOT"));
            return res;
        }
        DataSet res = new DataSet();
        res.seg("RES").add("Err_flg").setContentSilently("1");
        KNumberedSubDataSet lin = new KNumberedSubDataSet("LIN", un.broker.asysad.DS_Err.class);
        res.ds("RES").addData(lin);
        for (int i = 0; i < errors.size(); i++) { // an item's field 3 is its commodity code
            DataSet l = lin.at(i + 1);
            l.de("TAB").setContentSilently(8);
            l.de("FLD").setContentSilently(3);
            l.de("OCC").setContentSilently(Integer.parseInt(errors.get(i)[0]));
            l.de("CTL").setContentSilently(1);
            l.de("LBL").setContentSilently(errors.get(i)[1]);
        }
        return res;
    }

    /** A date and a time of day (either may hold both) as one moment; null when there is no date. */
    private static Date at(Object dat, Object tim) {
        if (!(dat instanceof Date)) return null;
        java.util.Calendar d = java.util.Calendar.getInstance(), t = java.util.Calendar.getInstance();
        d.setTime((Date) dat);
        if (tim instanceof Date) {
            t.setTime((Date) tim);
            for (int f : new int[] {java.util.Calendar.HOUR_OF_DAY, java.util.Calendar.MINUTE, java.util.Calendar.SECOND}) d.set(f, t.get(f));
        }
        return d.getTime();
    }
}
