/*
 * Stand-in for the application server: the reports of the binder "un.asybrk
 * B_asysad" (Jasper on the real server), made as plain PDFs of the
 * declaration's data with PDFBox (Pdf): assessment notice (4027), information
 * page (4031), release order (4029), the SAD (1055 whole, 4135 first page;
 * 8682/8683 after a final action), loading list (1056), examiner details
 * (11037), a stored version (11040). While a report of an open declaration
 * is made, the server tells its window how it goes (notification 11094).
 * The final action 384 of the operation "Export to T1 XML" lets a registered
 * declaration be exported to a T1.
 */
package so.kernel.server.binders;

import java.util.ArrayList;
import java.util.List;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.rules.DocumentRead_Item;
import so.kernel.server.AppServer;
import so.kernel.server.Pdf;
import so.kernel.server.Record;

final class SadPrints {

    private SadPrints() { }

    static boolean serves(int id) {
        switch (id) {
        case 4027: case 4031: case 4029: case 1055: case 4135: case 1056: case 11037: case 11040: case 8682: case 8683:
            return true;
        default:
            return false;
        }
    }

    static DataSet answer(Document doc, int id, DataSet in) throws so.kernel.server.ServerException {
        DataSet out = new DataSet();
        switch (id) {
        case 4027: case 4031: case 4029: { // a report of the open declaration, or of the stored one named by the criteria
            DataSet sad = declaration(doc, in);
            if (sad == null) return out;
            if (id == 4029) { // the release order is the stored declaration's: numbered there, the open copy takes its number; one that no stored declaration stands for has none
                Record r = sad == doc ? stored(doc) : null;
                if (r != null) sad = r.data;
                String err = sad == doc ? "EMPTY" : releaseError(sad);
                out.add("ERR").tryToSetContent(err);
                if (!err.isEmpty()) return out;
                H_asysadFinal.releaseOrder(AppServer.get(), sad);
                if (r != null) AppServer.setPath(doc, "RLO.NBR", r.get("RLO.NBR"));
            }
            String title = id == 4027 ? "Assessment notice" : id == 4031 ? "Information page" : "Release order";
            String[] parts = id == 4027 ? new String[] {"IDE", "DEC", "CMP", "AST", "GTX", "FIN.AMT"}
                : id == 4031 ? new String[] {"IDE", "DEC", "CMP", "GEN.FRE"}
                : new String[] {"IDE", "DEC", "CMP", "RLO", "ITM.*.PCK", "ITM.*.GDS.DSC", "ITM.*.LNK.TPT"};
            notify(doc, title);
            out.add("PDF").tryToSetContent(Pdf.zipped(title + ".pdf", Pdf.of(title + " " + ids(sad), lines(sad, parts))));
            return out;
        }
        case 1055: case 4135: { // the SAD form: the whole (general segment, item 1, then the continuation pages) or the first page
            DataSet sad = in.ds("normal");
            boolean blank = sad.de("BCK_GRD") == null || Boolean.TRUE.equals(sad.de("BCK_GRD").getContent());
            notify(doc, "S.A.D.");
            out.add("PDF1").tryToSetContent(sadPages(sad, blank, id == 1055));
            out.add("PDF2");
            return out;
        }
        case 1056: { // the loading list
            DataSet sad = in.ds("normal");
            notify(doc, "Loading list");
            out.add("PDF1").tryToSetContent(Pdf.of("Loading list " + ids(sad), lines(sad, "LDL")));
            out.add("PDF2");
            return out;
        }
        case 11037: { // the examiner's details of a registered declaration
            DataSet sad = in.ds("normal");
            boolean registered = !txt(sad, "IDE.REG.NBR").isEmpty();
            out.add("ERR").tryToSetContent(registered ? "" : "NOT_REGISTERED");
            out.add("PDF").tryToSetContent(registered
                ? Pdf.of("Examiner details " + ids(sad), lines(sad, "IDE", "PTY.COL", "EXA", "SEC")) : new byte[0]);
            return out;
        }
        case 11040: { // a version of the stored declaration (1 = the first stored)
            out.add("ERR");
            out.add("PDF1");
            out.add("PDF2");
            Record r = doc.getInstanceId() == null ? null : AppServer.get().findByInstance(doc.getBinderName(), doc.getInstanceId());
            if (r == null && in.ds("keys") != null) r = AppServer.get().find(doc.getBinderName(), in.ds("keys"));
            if (r == null) {
                out.de("ERR").tryToSetContent("The declaration is not stored");
                return out;
            }
            int v = in.ds("normal").de("SAD_VERSION").getInt(0);
            if (v < 1 || v > r.versions.size() + 1) {
                out.de("ERR").tryToSetContent("This version does not exist");
                return out;
            }
            DataSet data = v <= r.versions.size() ? r.versions.get(v - 1) : r.data;
            out.de("PDF1").tryToSetContent(Pdf.of("S.A.D. version " + v + " of " + (r.versions.size() + 1) + " " + ids(data), lines(data, "")));
            return out;
        }
        case 8682: case 8683: { // the stored declaration's SAD after its final action: whole or first page
            Record r = null;
            DataSet key = in.ds("KEY");
            if (key != null && key.de("instanceId") != null && !key.de("instanceId").isEmpty())
                r = AppServer.get().findByInstance("un.asybrk B_asysad", key.de("instanceId").getString(""));
            if (r == null && key != null) r = AppServer.get().find("un.asybrk B_asysad", key);
            if (r == null) {
                out.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.NOT_FOUND, null));
                return out;
            }
            DataSet print = new DataSet();
            print.add("PDF1").tryToSetContent(sadPages(r.data, true, id == 8682));
            print.add("PDF2");
            out.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.FOUND, print));
            return out;
        }
        default:
            return null;
        }
    }

    /**
     * The declaration a report is about: the open one (no criteria), or the stored one whose instance the
     * criteria name first (a print of a stored declaration sends its instance, then LNG and LCT).
     */
    private static DataSet declaration(Document doc, DataSet in) {
        if (!(in.getDataPos(0) instanceof DataField)) return doc;
        Record r = AppServer.get().findByInstance("un.asybrk B_asysad", ((DataField) in.getDataPos(0)).getString("").trim());
        return r == null ? null : r.data;
    }

    /** The stored declaration an open one stands for: by its instance, else by its keys (office, declarant, year and reference). */
    private static Record stored(Document doc) {
        Record r = doc.getInstanceId() == null ? null : AppServer.get().findByInstance(doc.getBinderName(), doc.getInstanceId());
        if (r != null || txt(doc, "DEC.REF.NBR").isEmpty()) return r;
        return AppServer.get().find(doc.getBinderName(), H_asysadFinal.keysOf(doc));
    }

    /**
     * Why no release order can be made: "EMPTY" (not assessed, or none issued: not released and its lane, neither green
     * nor blue, does not release it at assessment), "NO_AGENT_CLEAR" (a B/L not released yet), or "".
     */
    private static String releaseError(DataSet sad) {
        if (txt(sad, "IDE.AST.NBR").isEmpty()) return "EMPTY";
        if (!H_asysadFinal.hasReleaseOrder(sad) && !java.util.Arrays.asList("", "0", "1", "9").contains(txt(sad, "PTY.COL.IND"))) return "EMPTY";
        for (int i = 1; i <= items(sad); i++) {
            String bl = txt(sad, "ITM." + i + ".LNK.TPT");
            if (bl.isEmpty()) continue;
            for (Record b : AppServer.get().records("un.asyman B_Bol")) {
                if (bl.equalsIgnoreCase(b.get("REF")) && !"Released".equalsIgnoreCase(b.status)) return "NO_AGENT_CLEAR";
            }
        }
        return "";
    }

    /** The SAD form 1 (general segment and item 1), with the continuation forms of the other items when whole. */
    private static byte[] sadPages(DataSet sad, boolean blank, boolean whole) {
        String paper = blank ? "Paper: blank (the form is printed)" : "Paper: pre-printed (the data only)";
        List<String> l = new ArrayList<>();
        l.add(paper);
        l.addAll(lines(sad, "IDE", "CMP", "DEC", "GEN", "TPT", "FIN", "VGS", "ITM.1"));
        if (!whole || items(sad) < 2) return Pdf.of("S.A.D. " + ids(sad) + " - form 1", l);
        for (int i = 2; i <= items(sad); i++) l.addAll(lines(sad, "ITM." + i));
        return Pdf.of("S.A.D. " + ids(sad) + " - form 1 and continuation forms", l);
    }

    /** The number of items: numbered sub-documents of an open declaration, or the numbered segments of a stored one. */
    private static int items(DataSet sad) {
        int n = 0;
        while (sad.getData("ITM." + (n + 1)) instanceof DataSet) n++;
        return n;
    }

    private static String ids(DataSet sad) {
        return (txt(sad, "IDE.CUO.COD") + " " + txt(sad, "DEC.COD") + " " + txt(sad, "DEC.REF.YER") + " " + txt(sad, "DEC.REF.NBR")
            + (txt(sad, "IDE.REG.NBR").isEmpty() ? "" : " " + txt(sad, "IDE.REG.SER") + " " + txt(sad, "IDE.REG.NBR"))).trim();
    }

    /** "path: value" for the filled fields under the given parts ("ITM.*.X" for X of every item; "" for all). */
    private static List<String> lines(DataSet sad, String... parts) {
        List<String> out = new ArrayList<>();
        for (DataField f : sad.allFields()) {
            if (f.isEmpty() || f.getContent() instanceof byte[]) continue;
            String p = AppServer.relativePath(sad, f);
            for (String part : parts) {
                String re = java.util.regex.Pattern.quote(part).replace("*", "\\E\\d+\\Q");
                if (part.isEmpty() || p.matches(re + "(\\..*)?")) { out.add(p + ": " + f.getShownString("")); break; }
            }
        }
        return out;
    }

    private static String txt(DataSet ds, String path) {
        Data d = ds == null ? null : ds.getData(path);
        return d instanceof DataField ? ((DataField) d).getString("").trim() : "";
    }

    /** Tells the open window of the declaration that a report is being made (notification 11094). */
    private static void notify(Document doc, String title) {
        so.kernel.client.ClientDocument dc = so.kernel.client.DesktopMain.sharedInstance().getClientDocument(doc);
        if (dc == null || !(dc.getVisualDocument() instanceof so.kernel.client.KVisualDocument)) return;
        DataSet info = new DataSet();
        info.add("PRINT_INFORMATION").tryToSetContent("Printing " + title + " " + ids(doc.getNormal()));
        ((so.kernel.client.KVisualDocument) dc.getVisualDocument()).notify(new so.kernel.core.events.NotifyEvent(AppServer.get(), 11094, info));
    }

    // ---- the T1 export (operation "Export to T1 XML") -------------------------
    static boolean servesFinal(int id) {
        return id == 384;
    }

    /** 384: the registered declaration is to be exported to a T1 (the client writes the file): nothing changes. */
    static DataSet finalAction(Document doc, so.kernel.core.Operation fa) throws so.kernel.server.ServerException {
        Record r = doc.getInstanceId() == null ? null : AppServer.get().findByInstance(doc.getBinderName(), doc.getInstanceId());
        if (r == null || r.get("IDE.REG.NBR").isEmpty()) throw new so.kernel.server.ServerException("The declaration is not registered: it can't be exported to a T1");
        DataSet out = new DataSet();
        out.seg("RES").seg("FIN").seg("AMT").add("TBP").setContentSilently(r.data.getData("FIN.AMT.TBP") instanceof DataField ? ((DataField) r.data.getData("FIN.AMT.TBP")).getContent() : null);
        return out;
    }
}
