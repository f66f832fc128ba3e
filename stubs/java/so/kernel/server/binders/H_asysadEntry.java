/*
 * Stand-in for the application server: the middle events of the data entry of
 * the declaration binder "un.asybrk B_asysad" (for H_asysad): the previous
 * documents written off (17581 the lane of a declaration, 2049 an item of it
 * with what remains after the write-offs of the other stored declarations),
 * the vehicles of a bill of lading (101227, from the manifests' B/L records)
 * and the import licences (101124, table UN_LIC_TAB less the quantities the
 * stored declarations took from them); the write-off of the bills of lading of
 * a manifest (3082, from the B/L records less what the other registered
 * declarations took) and the value declaration forms of the valuation system
 * (17579, records of "un.asydev Val_declaration"); a column of the tariff line
 * of a previous document's commodity code (3876, table UN_TAR_TAB).
 */
package so.kernel.server.binders;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.server.AppServer;
import so.kernel.server.Record;

public class H_asysadEntry {

    private final AppServer server;

    H_asysadEntry(AppServer server) { this.server = server; }

    static boolean serves(int id) {
        return id == 17581 || id == 2049 || id == 101227 || id == 101124 || id == 3082 || id == 17579 || id == 3876;
    }

    DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        DataSet out = new DataSet();
        switch (id) {
        case 17581: { // the lane of a registered declaration (office, serial, number, year)
            Record r = registered(doc.getBinderName(), txt(in, "IDE.CUO.COD"), txt(in, "IDE.REG.SER"), txt(in, "IDE.REG.NBR"), txt(in, "AST.RYR"));
            out.seg("PTY").seg("COL").add("DSC").tryToSetContent(r == null ? "" : r.get("PTY.COL.DSC"));
            return out;
        }
        case 2049: { // an item of a previous declaration, with what remains of it
            Record r = registered(doc.getBinderName(), txt(in, "IDE.CUO.COD"), txt(in, "IDE.REG.SER"), txt(in, "IDE.REG.NBR"), txt(in, "AST.RYR"));
            if (r == null) return out;
            out.add("SAD").tryToSetContent(Integer.valueOf("Cancelled".equalsIgnoreCase(r.status) ? 2 : 1));
            int art = in.de("ITM") == null ? 0 : in.de("ITM").getInt(0);
            DataSet itm = row(r.data.getData("ITM"), art);
            if (itm == null) return out;
            DataSet o = out.seg("ITM");
            String owner = "EX".equals(r.get("IDE.TYP.SAD")) ? r.get("CMP.EXP.COD") : r.get("CMP.CON.COD");
            o.add("CMP").tryToSetContent(Boolean.valueOf(owner.equalsIgnoreCase(txt(in, "CMP.COD"))));
            for (String p : new String[] {"TAR.HSC.NB1", "TAR.HSC.NB2", "TAR.HSC.NB5", "GDS.ORG.CTY", "TAR.PRC.EXT"}) AppServer.setPath(o, p, str(itm, p));
            AppServer.setPath(o, "GDS.PRV.ITM.DS3", str(itm, "GDS.DS3"));
            AppServer.setPath(o, "GDS.PRV.ITM.TYP", str(itm, "PCK.TYP.COD"));
            AppServer.setPath(o, "GDS.PRV.ITM.MK1", str(itm, "PCK.MRK.MK1"));
            BigDecimal pck = num(itm, "PCK.NBR"), wgt = num(itm, "VIT.WGT.NET"), sup = num(row(itm.getData("TAR.SUP"), 1), "QTY"), val = num(itm, "VIT.CIF");
            BigDecimal[] used = writtenOff(doc, r, art);
            BigDecimal remSup = sup.subtract(used[2]);
            AppServer.setPath(o, "QTY.PCK", pck);
            AppServer.setPath(o, "QTY.WGT", wgt);
            AppServer.setPath(o, "QTY.SUP", sup);
            AppServer.setPath(o, "QTY.VAL", val);
            AppServer.setPath(o, "QTY.VLC", sup.signum() == 0 ? val : val.multiply(remSup).divide(sup, 2, RoundingMode.HALF_UP));
            AppServer.setPath(o, "REM.PCK", pck.subtract(used[0]));
            AppServer.setPath(o, "REM.WGT", wgt.subtract(used[1]));
            AppServer.setPath(o, "REM.SUP", remSup);
            return out;
        }
        case 101227: { // a vehicle (chassis) on a bill of lading of a manifest
            Object[] res = new Object[10];
            for (Record b : server.records("un.asyman B_Bol")) {
                if (!b.get("REF").equalsIgnoreCase(txt(in, "REF")) || !b.get("CUO.COD").equalsIgnoreCase(txt(in, "CUO"))
                    || !b.get("GEN.REG.YEA").equals(txt(in, "YER")) || !b.get("GEN.REG.NBR").equals(txt(in, "NBR"))) continue;
                res[9] = date(b.get("GEN.ARR.DAT"));
                for (int i = 1; row(b.data.getData("VEH"), i) != null; i++) {
                    DataSet v = row(b.data.getData("VEH"), i);
                    if (!str(v, "CHA").equalsIgnoreCase(txt(in, "CHA"))) continue;
                    String[] f = {"ENG.NBR", "ENG.CAP", "ODO", "MOD.COD", "MOD.NAM", "YER", "COL", "CON", "CHA"};
                    for (int k = 0; k < f.length; k++) res[k] = str(v, f[k]);
                    for (int k : new int[] {1, 2, 5}) res[k] = res[k].toString().isEmpty() ? null : Integer.valueOf(res[k].toString()); // capacity, odometer, year
                }
            }
            out.add("RES").setContentSilently(res);
            return out;
        }
        case 101124: { // an import licence: its expiry and the quantities granted and already taken
            Map<String, String> l = null;
            for (Map<String, String> row : server.table("UN_LIC_TAB")) {
                if (row.get("LIC_NBR").equals(txt(in, "LIC.NBR")) && row.get("LIC_YER").equals(txt(in, "LIC.YER"))
                    && row.get("CMP_COD").equalsIgnoreCase(txt(in, "LIC.CMP_COD")) && row.get("LIC_TYP").equalsIgnoreCase(txt(in, "LIC.TYP"))
                    && txt(in, "LIC.TAR").startsWith(row.get("LIC_TAR"))
                    && (row.get("LIC_CTY").isEmpty() || row.get("LIC_CTY").equalsIgnoreCase(txt(in, "LIC.CTY")))) l = row;
            }
            if (l == null) return out;
            out.add("EXT_DAT").tryToSetContent(date(l.get("LIC_EXP")));
            DataSet lic = out.seg("normal").seg("LIC");
            lic.add("QTY_BEG").tryToSetContent(new BigDecimal(l.get("LIC_QTY")));
            BigDecimal taken = BigDecimal.ZERO;
            String ref = l.get("LIC_YER") + " " + l.get("LIC_NBR");
            for (Record r : server.records(doc.getBinderName())) {
                if (r.instanceId.equals(doc.getInstanceId())) continue;
                for (int i = 1; row(r.data.getData("ITM"), i) != null; i++) {
                    DataSet itm = row(r.data.getData("ITM"), i);
                    for (DataSet a : rows(itm.getData("ATD.DOC"))) {
                        if (str(a, "AUT").equalsIgnoreCase(l.get("LIC_TYP")) && str(a, "REF").equals(ref)) taken = taken.add(num(itm, "LIC.AMT.QTY"));
                    }
                }
            }
            lic.add("QTY_OUT").tryToSetContent(taken);
            return out;
        }
        case 3082: // the write-off of the bills of lading of the declaration's items
            return billsOfLading(doc, in, out);
        case 17579: { // a value declaration form (number, date): its seller and its keys
            Record v = null;
            for (Record r : server.records("un.asydev Val_declaration")) {
                if (r.get("REF.NBR").equals(txt(in, "VDF.REF.NBR")) && r.get("REF.DAT").equals(txt(in, "VDF.REF.DAT"))) v = r;
            }
            if (v == null) {
                out.tryToSetContent(new so.kernel.core.rules.DocumentRead_Item(so.kernel.core.rules.DocumentRead_Item.NOT_FOUND, null));
                return out;
            }
            DataSet keys = new DataSet();
            keys.add("SEL_NAM").tryToSetContent(v.get("SEL.NAM"));
            keys.add("SEL_ADR").tryToSetContent(v.get("SEL.ADR").replace("|", "\n"));
            keys.add("SEL_CTY").tryToSetContent(v.get("SEL.CTY"));
            keys.addData((DataSet) v.keys.clone());
            out.tryToSetContent(new so.kernel.core.rules.DocumentRead_Item(so.kernel.core.rules.DocumentRead_Item.FOUND, keys));
            return out;
        }
        case 3876: { // a column (S3) of the tariff line of a commodity code (HS6_COD, TAR_PR1: the table's 8 digits), "" if none
            Map<String, String> t = server.lookup("UN_TAR_TAB", "TAR_COD", txt(in, "HS6_COD") + txt(in, "TAR_PR1"));
            out.add("it").tryToSetContent(t == null ? "" : t.getOrDefault(txt(in, "S3"), ""));
            return out;
        }
        default:
            return out;
        }
    }

    /**
     * 3082: the bills of lading of the manifest (MAN, office CUO) that the items
     * name (BLS: B/L -> item numbers) against what the other stored declarations
     * already wrote off: MAN when the manifest has no B/L, PST when the
     * declaration before post-entry (TYP 1) is not stored, else ERR rows
     * {error number of C_asysad.errorManifestWO2, B/L}.
     */
    private DataSet billsOfLading(Document doc, DataSet in, DataSet out) {
        String cuo = txt(in, "CUO"), man = txt(in, "MAN");
        DataSet m = un.kernel.util.AWUtil.decodeManifest(man, cuo);
        List<Record> bols = new ArrayList<>();
        for (Record b : server.records("un.asyman B_Bol")) {
            boolean same = m != null
                ? b.get("CUO.COD").equalsIgnoreCase(txt(m, "IDE.CUO.COD")) && b.get("GEN.REG.YEA").equals(txt(m, "GEN.REG.YEA")) && b.get("GEN.REG.NBR").equals(txt(m, "GEN.REG.NBR"))
                : b.get("CUO.COD").equalsIgnoreCase(cuo) && man.equalsIgnoreCase(b.get("VOY") + " " + b.get("DAT")); // "VOYAGE dd/MM/yyyy"
            if (same) bols.add(b);
        }
        if (bols.isEmpty()) {
            out.add("MAN").tryToSetContent(man);
            return out;
        }
        if ("1".equals(txt(in, "TYP")) && registered(doc.getBinderName(), txt(in, "IDE.CUO.COD"), txt(in, "IDE.REG.SER"), txt(in, "IDE.REG.NBR"), txt(in, "AST.RYR")) == null) {
            out.add("PST").tryToSetContent(txt(in, "REF"));
            return out;
        }
        ArrayList<Object[]> err = new ArrayList<>();
        Map<?, ?> bls = (Map<?, ?>) in.de("BLS").getContent();
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        for (Map.Entry<?, ?> e : bls.entrySet()) {
            String ref = String.valueOf(e.getKey()).trim();
            Record b = null;
            for (Record x : bols) if (x.get("REF").equalsIgnoreCase(ref)) b = x;
            if (b == null) { err.add(new Object[] {"1", ref}); continue; }
            if ("1".equals(b.get("BOL.BLC"))) { err.add(new Object[] {"4", ref}); continue; }
            BigDecimal usedPck = BigDecimal.ZERO, usedGrs = BigDecimal.ZERO;
            for (Record r : server.records(doc.getBinderName())) { // the other declarations registered on that B/L
                if (r.instanceId.equals(doc.getInstanceId()) || r.get("IDE.REG.NBR").isEmpty() || "Cancelled".equalsIgnoreCase(r.status)
                    || !r.get("IDE.CUO.COD").equalsIgnoreCase(b.get("CUO.COD"))) continue;
                for (DataSet itm : rows(r.data.getData("ITM"))) {
                    if (!str(itm, "LNK.TPT").equalsIgnoreCase(ref)) continue;
                    usedPck = usedPck.add(num(itm, "PCK.NBR"));
                    usedGrs = usedGrs.add(num(itm, "VIT.WGT.GRS"));
                }
            }
            BigDecimal remPck = num(b.data, "BOL.PKG.NBR").subtract(usedPck), remGrs = num(b.data, "BOL.GRO").subtract(usedGrs);
            if (remPck.signum() <= 0) { err.add(new Object[] {"3", ref}); continue; }
            BigDecimal pck = BigDecimal.ZERO, grs = BigDecimal.ZERO;
            for (Object n : (List<?>) e.getValue()) {
                DataSet itm = items.getDocument(((Number) n).intValue());
                pck = pck.add(num(itm, "PCK.NBR"));
                grs = grs.add(num(itm, "VIT.WGT.GRS"));
                String typ = str(itm, "PCK.TYP.COD");
                if (!typ.isEmpty() && !typ.equalsIgnoreCase(b.get("BOL.PKG.COD"))) err.add(new Object[] {"7", ref});
            }
            if (pck.compareTo(remPck) > 0) err.add(new Object[] {"5", ref});
            if (grs.compareTo(remGrs) > 0) err.add(new Object[] {"6", ref});
        }
        out.add("ERR").setContentSilently(err);
        return out;
    }

    /** The declaration of the store registered with these office, serial, number and year. */
    private Record registered(String binder, String cuo, String ser, String nbr, String year) {
        for (Record r : server.records(binder)) {
            String reg = r.get("IDE.REG.DAT");
            if (r.get("IDE.CUO.COD").equalsIgnoreCase(cuo) && r.get("IDE.REG.SER").equalsIgnoreCase(ser) && r.get("IDE.REG.NBR").equals(nbr)
                && reg.endsWith(year) && !year.isEmpty()) return r;
        }
        return null;
    }

    /** Packages, net mass and supplementary units of the item written off by the other stored declarations. */
    private BigDecimal[] writtenOff(Document doc, Record prv, int art) {
        BigDecimal[] used = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        String year = prv.get("IDE.REG.DAT");
        year = year.length() >= 4 ? year.substring(year.length() - 4) : year;
        for (Record r : server.records(doc.getBinderName())) {
            if (r == prv || r.instanceId.equals(doc.getInstanceId()) || "Cancelled".equalsIgnoreCase(r.status)) continue;
            for (DataSet l : rows(r.data.getData("INT"))) {
                if (str(l, "IDE.CUO.COD").equalsIgnoreCase(prv.get("IDE.CUO.COD")) && str(l, "IDE.REG.SER").equalsIgnoreCase(prv.get("IDE.REG.SER"))
                    && str(l, "IDE.REG.NBR").equals(prv.get("IDE.REG.NBR")) && str(l, "IDE.REG.DAT").equals(year) && str(l, "TAR.HSC.ART").equals(String.valueOf(art))) {
                    used[0] = used[0].add(num(l, "PCK.NBR"));
                    used[1] = used[1].add(num(l, "VIT.WGT.NET"));
                    used[2] = used[2].add(num(l, "SUP.QTY"));
                }
            }
        }
        return used;
    }

    /** The n-th row (from 1) of numbered sub-documents, or of a plain set with segments "1", "2"..., or null. */
    static DataSet row(Data set, int n) {
        if (set instanceof KNumberedSubDataSet) {
            KNumberedSubDataSet k = (KNumberedSubDataSet) set;
            return n >= 1 && n <= k.countDocuments() ? k.getDocument(n) : null;
        }
        return set instanceof DataSet ? ((DataSet) set).ds(String.valueOf(n)) : null;
    }

    static List<DataSet> rows(Data set) {
        List<DataSet> out = new ArrayList<>();
        for (int i = 1; row(set, i) != null; i++) out.add(row(set, i));
        return out;
    }

    private static String str(DataSet d, String path) {
        Data f = d == null ? null : d.getData(path);
        if (f instanceof DataField && f.getContent() != null) return ((DataField) f).getString("").trim();
        return f == null || f.getContent() == null ? "" : String.valueOf(f.getContent()).trim();
    }

    private static BigDecimal num(DataSet d, String path) {
        String s = str(d, path).replace(",", "");
        try { return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s); } catch (NumberFormatException e) { return BigDecimal.ZERO; }
    }

    private static String txt(DataSet in, String path) {
        Data d = in.getData(path);
        return d instanceof DataField ? ((DataField) d).getString("").trim() : "";
    }

    private static Date date(String s) {
        try { return s == null || s.isEmpty() ? null : new SimpleDateFormat("dd/MM/yyyy").parse(s); } catch (java.text.ParseException e) { return null; }
    }
}
