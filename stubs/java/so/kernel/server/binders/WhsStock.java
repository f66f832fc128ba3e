/*
 * Stand-in for the application server: the goods held in the warehouses, for
 * the warehouse binders (change of owner, extensions of delay). A lot is an
 * item of a registered declaration with a warehouse (store of
 * "un.asybrk B_asysad": WHS.COD, WHS.TIM days from IDE.REG.DAT, owner
 * CMP.CON.COD, ITM.n.TAR.HSC.NB1/NB2, GDS.ORG.CTY, TAR.SUP.1.COD/QTY or
 * VIT.WGT.NET when there is no unit) or a stored change of owner (store of
 * "un.asybrk B_WhsChgOwner": the moved quantity, owned by NOW.COD). What
 * moves and extends is written on the lot: WHS.OWN, WHS.QTY, WHS.EXP, and
 * WHS.OUT, the quantities that left it with their days ("dd/MM/yyyy=qty ...").
 */
package so.kernel.server.binders;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.server.AppServer;
import so.kernel.server.Record;

final class WhsStock {

    static final String SAD = "un.asybrk B_asysad";
    static final String CHG = "un.asybrk B_WhsChgOwner";

    private WhsStock() { }

    /** One lot of goods in a warehouse. */
    static final class Lot {
        final Record r;
        final String p; // the lot's path prefix in the record: "ITM.n." (declaration) or "ITM." (change)
        final boolean sad;

        Lot(Record r, String p, boolean sad) { this.r = r; this.p = p; this.sad = sad; }

        String id() { return sad ? r.instanceId + "/" + p.split("\\.")[1] : r.instanceId; }
        String whs() { return r.get(sad ? "WHS.COD" : "COD"); }
        String owner() { return sad ? or(r.get(p + "WHS.OWN"), r.get("CMP.CON.COD")) : r.get("NOW.COD"); }
        String hsc() { return r.get(p + (sad ? "TAR.HSC.NB1" : "HSC")); }
        String spc() { return r.get(p + (sad ? "TAR.HSC.NB2" : "SPC")); }
        String cty() { return r.get(p + (sad ? "GDS.ORG.CTY" : "CTY")); }
        String uom() { return r.get(p + (sad ? "TAR.SUP.1.COD" : "UOM")); }
        BigDecimal qty() {
            String q = or(r.get(p + "WHS.QTY"), sad ? r.get(p + (uom().isEmpty() ? "VIT.WGT.NET" : "TAR.SUP.1.QTY")) : r.get(p + "MVT"));
            return q.isEmpty() ? BigDecimal.ZERO : new BigDecimal(q);
        }
        Date expiry() {
            Date d = date(r, p + "WHS.EXP");
            if (d != null) return d;
            return sad ? plusDays(date(r, "IDE.REG.DAT"), days(r.get("WHS.TIM"))) : plusDays(date(r, "WDE"), days(r.get(p + "DLY")));
        }
        void setQty(BigDecimal q) { AppServer.setPath(r.data, p + "WHS.QTY", q.toPlainString()); }
        /** Takes a quantity out of the lot on a day. */
        void moveOut(BigDecimal q, Date d) {
            setQty(qty().subtract(q));
            AppServer.setPath(r.data, p + "WHS.OUT", (r.get(p + "WHS.OUT") + " " + fmt(d) + "=" + q.toPlainString()).trim());
        }
        /** The quantity held at the end of a day (now when null): what is left and what left after that day. */
        BigDecimal qtyAt(Date at) {
            BigDecimal q = qty();
            for (String m : r.get(p + "WHS.OUT").split(" ")) {
                String[] dq = m.split("=");
                if (at != null && dq.length == 2 && !parse(dq[0]).before(plusDays(at, 1))) q = q.add(new BigDecimal(dq[1]));
            }
            return q;
        }
        void setExpiry(Date d) { AppServer.setPath(r.data, p + "WHS.EXP", fmt(d)); }
        boolean sameGoods(String h, String s, String u, String c) {
            return hsc().equalsIgnoreCase(h) && spc().equalsIgnoreCase(s) && uom().equalsIgnoreCase(u) && cty().equalsIgnoreCase(c);
        }
        /** [cod, spc, cty, qty, uom] */
        String[] row() { return new String[] {hsc(), spc(), cty(), qty().toPlainString(), uom()}; }
        /** [cod, spc, cty, qty, uom, end date, instance id] */
        String[] rowWithDate() { return new String[] {hsc(), spc(), cty(), qty().toPlainString(), uom(), fmt(expiry()), id()}; }
    }

    static List<Lot> lots(AppServer s) { return lots(s, null); }

    /** The lots with goods left at the end of a day (now when null), oldest end date first. */
    static List<Lot> lots(AppServer s, Date at) {
        List<Lot> out = new ArrayList<>();
        for (Record r : s.records(SAD)) {
            if (r.get("WHS.COD").isEmpty() || r.get("IDE.REG.NBR").isEmpty()) continue;
            for (int n = 1; r.data.getData("ITM." + n) != null; n++) out.add(new Lot(r, "ITM." + n + ".", true));
        }
        for (Record r : s.records(CHG)) out.add(new Lot(r, "ITM.", false));
        out.removeIf(l -> l.qtyAt(at).signum() <= 0);
        out.sort(Comparator.comparing(Lot::expiry, Comparator.nullsLast(Comparator.naturalOrder())));
        return out;
    }

    static List<Lot> lotsOf(AppServer s, String whs, String owner) {
        List<Lot> out = new ArrayList<>();
        for (Lot l : lots(s)) if (l.whs().equalsIgnoreCase(whs) && l.owner().equalsIgnoreCase(owner)) out.add(l);
        return out;
    }

    static Lot lot(AppServer s, String id) {
        for (Lot l : lots(s)) if (l.id().equals(id)) return l;
        return null;
    }

    /** ME 2030: the company of a code (UN_CMP_TAB) at a date: NAM and STA (not suspended); no NAM when unknown. */
    static DataSet company(AppServer s, DataSet in) {
        DataSet out = new DataSet();
        Map<String, String> row = s.lookup("UN_CMP_TAB", "CMP_COD", str(in, "COD"));
        if (row != null) {
            out.add("NAM").tryToSetContent(row.get("CMP_NAM"));
            out.add("STA").tryToSetContent(Boolean.valueOf(!"S".equalsIgnoreCase(row.get("CMP_STA"))));
        }
        return out;
    }

    static boolean knownWarehouse(AppServer s, String whs) {
        return s.lookup("UN_WHS_TAB", "WHS_COD", whs) != null;
    }

    // ---- helpers ------------------------------------------------------------
    static String str(DataSet in, String path) {
        so.kernel.core.Data d = in == null ? null : in.getData(path);
        return d == null || d.getContent() == null ? "" : d.getContent().toString().trim();
    }

    static String or(String a, String b) { return a.isEmpty() ? b : a; }

    static int days(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
    }

    static Date date(Record r, String path) {
        so.kernel.core.Data d = path.startsWith("keys.") ? r.keys.getData(path.substring(5)) : r.data.getData(path);
        return d instanceof DataField ? ((DataField) d).getDate(null) : null;
    }

    static Date plusDays(Date d, int days) {
        if (d == null) return null;
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    static String fmt(Date d) { return d == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(d); }

    static Date parse(String s) {
        try { return new SimpleDateFormat("dd/MM/yyyy").parse(s); } catch (java.text.ParseException e) { throw new IllegalStateException(e); }
    }
}
