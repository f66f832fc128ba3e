package un.broker.asysad;

import java.util.HashMap;
import java.util.Map;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.server.AppServer;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Helpers of the declaration: its flow, the language columns of the
 * reference tables, and the procedure (CPC) and currency checks.
 */
public final class sadUtil {

    private sadUtil() { }

    /** The flow of the declaration: 0 export, 1 import (PTY.FLW, else the SAD type), -1 unknown. */
    public static int getSADFlow(DataSet sad) {
        String flw = sad.ds("PTY").de("FLW").getString("").trim();
        // PTY.FLW decides when it is E or I, in either case; any other value falls back to the SAD
        // type.
        if (flw.equalsIgnoreCase("E")) return 0;
        if (flw.equalsIgnoreCase("I")) return 1;
        String typ = sad.ds("IDE").ds("TYP").de("SAD").getString("").trim().toUpperCase();
        if (typ.isEmpty()) return -1;
        // Types starting with EX or CO are export; every other non-empty type is import.
        return typ.startsWith("EX") || typ.startsWith("CO") ? 0 : 1;
    }

    /**
     * The language's place among the configured languages (.AW.Languages, the
     * first is the default) and the column suffix of its reference-table columns.
     */
    public static Object[] getLngIndexes(DataSet sad, String lng) {
        String list = GlobalConfigUtilities.getProperty(".AW.Languages");
        int index = 0;
        if (list != null && lng != null) {
            String[] l = list.split(",");
            // A later match overrides an earlier one, and an unknown language keeps index 0, the
            // default.
            for (int i = 0; i < l.length; i++) if (l[i].trim().equalsIgnoreCase(lng)) index = i;
        }
        // Index 0 has no suffix; e.g. with "en,fr,es" and "es" the result is {2, "_3"}.
        return new Object[] {Integer.valueOf(index), index == 0 ? "" : "_" + (index + 1)};
    }

    /** The name of a code in a reference table (null when unknown). */
    public static String getName(Document doc, String table, String codColumn, String namColumn, String code) {
        if (code == null) return null;
        // The code is trimmed before the lookup; a null code gives null without one.
        Map<String, String> row = AppServer.get().lookup(table, codColumn, code.trim());
        return row == null ? null : row.get(namColumn);
    }

    /** The currency code is in the currency table. */
    public static boolean isCurCodValid(DataSet sad, String code) {
        // A null or empty code is invalid without any lookup.
        return code != null && !code.isEmpty() && AppServer.get().lookup("UN_CUR_TAB", "CUR_COD", code) != null;
    }

    private static String[] actions(String ext) {
        // Only the first 4 characters key UN_CP4_TAB; null, short or unknown codes give two empty
        // actions.
        if (ext == null || ext.trim().length() < 4) return new String[] {"", ""};
        Map<String, String> row = AppServer.get().lookup("UN_CP4_TAB", "CP4_COD", ext.trim().substring(0, 4));
        if (row == null) return new String[] {"", ""};
        return new String[] {row.getOrDefault("ACT_OUT", "").trim(), row.getOrDefault("ACT_IN", "").trim()};
    }

    /**
     * The procedure's actions on suspense: {ends a suspense procedure, puts the
     * goods under a suspense procedure} (UN_CP4_TAB ACT_OUT / ACT_IN).
     */
    public static Object[] isSusProcActCodeServer(String ext, DataSet sad) {
        String[] a = actions(ext);
        return new Object[] {Boolean.valueOf(!a[0].isEmpty()), Boolean.valueOf(!a[1].isEmpty())};
    }

    /** The procedure's warehouse actions: {takes goods out of a warehouse, puts goods into one}. */
    public static Object[] isWhsActCodeServer(String ext, DataSet sad) {
        String[] a = actions(ext);
        // Only actions starting with "WHS" count as warehouse actions.
        return new Object[] {Boolean.valueOf(a[0].startsWith("WHS")), Boolean.valueOf(a[1].startsWith("WHS"))};
    }

    /** The items (number to item) that put goods into (in) or take them out of a warehouse. */
    public static HashMap getItems(KNumberedSubDataSet sds_itm, DataSet sad, boolean in, boolean transfer) {
        HashMap<Integer, DataSet> out = new HashMap<>();
        for (int i = 1; i <= sds_itm.countDocuments(); i++) {
            DataSet itm = sds_itm.getDocument(i);
            Object[] f = isWhsActCodeServer(itm.ds("TAR").ds("PRC").de("EXT").getString(""), sad);
            // The map keys are item numbers from 1; in selects ACT_IN, otherwise ACT_OUT.
            if (((Boolean) f[in ? 1 : 0]).booleanValue()) out.put(Integer.valueOf(i), itm);
        }
        return out;
    }
}
