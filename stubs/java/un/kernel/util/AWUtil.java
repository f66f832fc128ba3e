/*
 * Stand-in for the ASYCUDA AW utilities (un.kernel.util): number and date
 * conversions of the engine, the manifest reference of a declaration, and
 * the container number check.
 */
package un.kernel.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;

public final class AWUtil {
    private AWUtil() { }

    public enum CTN_RESULT { OK, ERROR_EMPTY, ERROR_WHITESPACE, ERROR_SYNTAX, ERROR_CHECK_DIGIT }

    public static String removeCommas(String s) { return s == null ? null : s.replace(",", ""); }

    /** A number in the named format of the format dictionary. */
    public static String getFormatNumber(Number n, String format) {
        if (n == null) return "";
        return un.kernel.client.FormatDictionary.getInstance().getNumericFormat(format).format(n);
    }

    public static String formatDoubleAndTruncate(double d, DecimalFormat f) {
        return f.format(BigDecimal.valueOf(d).setScale(Math.max(0, f.getMaximumFractionDigits()), BigDecimal.ROUND_DOWN));
    }

    /** The date as the engine keeps it (the day, yyyyMMdd). */
    public static String dateToEngine(Date d) { return d == null ? null : new SimpleDateFormat("yyyyMMdd").format(d); }

    /** "hh:mm" or "hhmm" as a time of day; null when it is no time. */
    public static Date timeFromEngine(String s) {
        if (s == null) return null;
        String t = s.trim().replace(":", "");
        if (!t.matches("\\d{4}")) return null;
        int h = Integer.parseInt(t.substring(0, 2)), m = Integer.parseInt(t.substring(2));
        if (h > 23 || m > 59) return null;
        try { return new SimpleDateFormat("HHmm").parse(t); } catch (java.text.ParseException e) { return null; }
    }

    public static String timeToEngine(Date d) { return d == null ? null : new SimpleDateFormat("HH:mm").format(d); }

    /** The same day at 00:00 UTC. */
    public static Date getUTCDate(Date d) {
        if (d == null) return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try { return f.parse(new SimpleDateFormat("yyyyMMdd").format(d)); } catch (java.text.ParseException e) { return d; }
    }

    /**
     * The keys of a manifest from its reference "year number" or "office year
     * number" (the declaration's office when not given): IDE.CUO.COD,
     * GEN.REG.YEA/NBR. Null when the reference is not of that form.
     */
    public static DataSet decodeManifest(String reference, String office) {
        if (reference == null || reference.trim().isEmpty()) return null;
        String[] p = reference.trim().split("[\\s/]+");
        String cuo = office, yea, nbr;
        if (p.length == 2) { yea = p[0]; nbr = p[1]; }
        else if (p.length == 3) { cuo = p[0]; yea = p[1]; nbr = p[2]; }
        else return null;
        if (!yea.matches("\\d{4}")) return null;
        DataSet c = new DataSet();
        c.seg("IDE").seg("CUO").add("COD").tryToSetContent(cuo);
        c.seg("GEN").seg("REG").add("YEA").tryToSetContent(yea);
        c.seg("GEN").seg("REG").add("NBR").tryToSetContent(nbr);
        return c;
    }

    /** The transport documents (LNK.TPT) of the items, with the numbers of the items that name them. */
    public static Map<String, java.util.List<Integer>> getListOfBLs(KNumberedSubDataSet items, KernelEvent e) {
        Map<String, java.util.List<Integer>> out = new LinkedHashMap<>();
        for (int i = 1; i <= items.countDocuments(); i++) {
            so.kernel.core.DataField f = items.getDocument(i).findDataField("LNK.TPT");
            String bl = f == null ? "" : f.getString("").trim();
            if (!bl.isEmpty()) out.computeIfAbsent(bl, k -> new java.util.ArrayList<>()).add(i);
        }
        return out;
    }

    /** Checks a container number (ISO 6346: 4 letters, 6 digits, check digit). */
    public static CTN_RESULT checkCtnFull(String id, String office) {
        if (id == null || id.trim().isEmpty()) return CTN_RESULT.ERROR_EMPTY;
        if (id.trim().contains(" ")) return CTN_RESULT.ERROR_WHITESPACE;
        String s = id.trim().toUpperCase();
        if (!s.matches("[A-Z]{3}[UJZ]\\d{7}")) return CTN_RESULT.ERROR_SYNTAX;
        int sum = 0;
        for (int i = 0; i < 10; i++) {
            char c = s.charAt(i);
            int v;
            if (Character.isDigit(c)) v = c - '0';
            else { v = 10 + (c - 'A'); v += (v - 1) / 10; if (v >= 11 && c > 'A') { /* skip multiples of 11 */ } }
            sum += v << i;
        }
        int check = sum % 11 % 10;
        return check == s.charAt(10) - '0' ? CTN_RESULT.OK : CTN_RESULT.ERROR_CHECK_DIGIT;
    }
}
