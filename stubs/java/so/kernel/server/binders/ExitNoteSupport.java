/*
 * Stand-in for the application server: what the exit note binders (exit note,
 * item exit note, gate pass) share: the user's offices, declarants, the
 * declarations lodged (store of "un.asybrk B_asysad"), the numbering and
 * stamps of a validated note and its printed PDF.
 */
package so.kernel.server.binders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.rules.DocumentRead_Item;
import so.kernel.server.AppServer;
import so.kernel.server.Pdf;
import so.kernel.server.Record;
import so.kernel.server.ServerException;
import un.globalConfig.util.GlobalConfigUtilities;

final class ExitNoteSupport {

    static final String SAD = "un.asybrk B_asysad";

    private ExitNoteSupport() { }

    /** The offices the user may work in (setting Client.user.offices). */
    static String offices() {
        return GlobalConfigUtilities.getProperty("Client.user.offices", "");
    }

    static boolean officeAllowed(String cuo) {
        for (String o : offices().split(",")) if (o.trim().equalsIgnoreCase(cuo == null ? "" : cuo.trim())) return true;
        return false;
    }

    /** A declarant by its code (COD): its name (NAM), or not found. */
    static DataSet declarant(AppServer server, DataSet in) {
        DataSet out = new DataSet();
        Map<String, String> row = server.lookup("UN_DEC_TAB", "DEC_COD", str(in, "COD"));
        if (row == null) {
            out.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.NOT_FOUND, null));
        } else {
            DataSet d = new DataSet();
            d.add("COD").setContentSilently(row.get("DEC_COD"));
            d.add("NAM").setContentSilently(row.get("DEC_NAM"));
            out.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.FOUND, d));
        }
        return out;
    }

    /** The registered declarations of a declarant (and office and shed when given). */
    static List<Record> declarations(AppServer server, String dec, String cuo, String shd) {
        List<Record> out = new ArrayList<>();
        for (Record r : server.records(SAD)) {
            if (r.get("IDE.REG.NBR").isEmpty()) continue;
            if (!dec.isEmpty() && !r.get("DEC.COD").equalsIgnoreCase(dec)) continue;
            if (!cuo.isEmpty() && !r.get("IDE.CUO.COD").equalsIgnoreCase(cuo)) continue;
            if (!shd.isEmpty() && !r.get("TPT.LOC").equalsIgnoreCase(shd)) continue;
            out.add(r);
        }
        return out;
    }

    /** The declaration of an office, declarant and reference (year optional). */
    static Record declaration(AppServer server, String cuo, String dec, String yea, String nbr) {
        for (Record r : server.records(SAD)) {
            if (!r.get("DEC.COD").equalsIgnoreCase(dec) || !r.get("DEC.REF.NBR").equalsIgnoreCase(nbr)) continue;
            if (!cuo.isEmpty() && !r.get("IDE.CUO.COD").equalsIgnoreCase(cuo)) continue;
            if (!yea.isEmpty() && !r.get("DEC.REF.YER").equalsIgnoreCase(yea)) continue;
            return r;
        }
        return null;
    }

    /** The item data sets (ITM.1, ITM.2...) of a stored declaration. */
    static List<DataSet> items(Record r) {
        List<DataSet> out = new ArrayList<>();
        DataSet itm = r.data.ds("ITM");
        if (itm == null) return out;
        for (int i = 1; itm.ds(String.valueOf(i)) != null; i++) out.add(itm.ds(String.valueOf(i)));
        return out;
    }

    /**
     * Validates a note: its number (per office and year), the validation
     * stamps; stores it and answers RES.IDE, RES.VAL and the zipped PDF.
     */
    static DataSet validate(AppServer server, Document doc, String title) throws ServerException {
        String cuo = doc.ds("IDE").ds("CUO").de("COD").getString("");
        String yea = new SimpleDateFormat("yyyy").format(server.now());
        set(doc, "IDE.YEA", yea);
        set(doc, "IDE.NBR", String.valueOf(Series.next(server, "un.asybrk B_Exi", "exit note", doc, "IDE.SER", "YER", yea, "SIT.COD", cuo)));
        stamp(server, doc, "VAL");
        keys(doc, cuo, yea, str(doc, "IDE.SER"), str(doc, "IDE.NBR"));
        server.save(doc, "Validated");
        return answer(doc, title, "IDE", "VAL");
    }

    /** Stamps the exit of the goods (EXT) and stores the note; the goods of a note exit once. */
    static DataSet exit(AppServer server, Document doc, String title) throws ServerException {
        Record r = server.findByInstance(doc.getBinderName(), doc.getInstanceId());
        if (r != null && !r.get("EXT.DAT").isEmpty()) throw new ServerException("The goods of this " + title.toLowerCase() + " have already exited on " + r.get("EXT.DAT"));
        stamp(server, doc, "EXT");
        server.save(doc, "Exited");
        return answer(doc, title, "EXT");
    }

    private static void stamp(AppServer server, Document doc, String seg) {
        Date now = server.now();
        set(doc, seg + ".DAT", new SimpleDateFormat("dd/MM/yyyy").format(now));
        set(doc, seg + ".TIM", new SimpleDateFormat("HH:mm").format(now));
        set(doc, seg + ".USR", AppServer.user());
    }

    private static void keys(Document doc, String cuo, String yea, String ser, String nbr) {
        DataSet k = doc.getKeys();
        if (k.de("CUO") != null) k.de("CUO").setContentSilently(cuo);
        if (k.de("YEA") != null) k.de("YEA").setContentSilently(yea);
        if (k.de("SER") != null) k.de("SER").setContentSilently(ser);
        if (k.de("NBR") != null) k.de("NBR").setContentSilently(nbr);
    }

    private static DataSet answer(Document doc, String title, String... segs) {
        DataSet out = new DataSet();
        DataSet res = out.seg("RES");
        for (String s : segs) res.addData((Data) doc.ds(s).clone());
        res.add("INSTANCE_ID").setContentSilently(doc.getInstanceId());
        out.add("PDF").setContentSilently(pdf(doc, title));
        return out;
    }

    /** The note printed: a zipped PDF of its data. */
    static byte[] pdf(Document doc, String title) {
        return Pdf.zipped("report.pdf", Pdf.of(title, doc.getNormal()));
    }

    static void set(DataSet d, String path, Object v) {
        so.kernel.core.DataField f = d.findDataField(path);
        if (f != null) f.setContentSilently(v);
    }

    static String str(DataSet in, String path) {
        Data d = in == null ? null : in.getData(path);
        return d == null || d.getContent() == null ? "" : d.getContent().toString().trim();
    }
}
