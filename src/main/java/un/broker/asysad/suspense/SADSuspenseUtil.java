package un.broker.asysad.suspense;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.server.AppServer;
import un.asyref.UNACTTAB.C_UNACTTAB;
import un.kernel.core.ArefHTCompatible;

/**
 * Suspense procedures of a declaration: the items whose previous procedure
 * (the 3rd and 4th digits of the extended procedure code TAR.PRC.EXT) ended a
 * suspense of the given kinds (UN_CPP_TAB: CPP_COD, ACT_COD), and the
 * previous documents (INT lines) written off for an item (ARC = its number).
 */
public final class SADSuspenseUtil {

    private SADSuspenseUtil() { }

    /** The action of a previous procedure code (2 digits), or null. */
    public static C_UNACTTAB.ACTIONS getPreviousCPCAction(String cpc2, Date date, ArefHTCompatible verifier) {
        if (cpc2 == null) return null;
        // The code is trimmed before the lookup, and an unknown code gives null.
        Map<String, String> row = AppServer.get().lookup("UN_CPP_TAB", "CPP_COD", cpc2.trim());
        return row == null ? null : C_UNACTTAB.ACTIONS.ofCode(row.get("ACT_COD"));
    }

    /** The items whose previous procedure is one of the actions. */
    public static List<DataSet> getSADItemsWithSuspensePreviousProcedure(DataSet doc, ArefHTCompatible verifier, Date date, List<C_UNACTTAB.ACTIONS> actions) {
        List<DataSet> out = new ArrayList<>();
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        for (int i = 1; i <= items.countDocuments(); i++) {
            String ext = items.getDocument(i).ds("TAR").ds("PRC").de("EXT").getString("").trim();
            // Codes shorter than 4 characters have no previous procedure and are skipped.
            if (ext.length() < 4) continue;
            // The characters at positions 2 and 3 are the previous procedure; e.g. EXT "4071"
            // gives "71".
            C_UNACTTAB.ACTIONS a = getPreviousCPCAction(ext.substring(2, 4), date, verifier);
            if (a != null && actions.contains(a)) out.add(items.getDocument(i));
        }
        return out;
    }

    /** The previous documents (INT lines) written off by an item. */
    public static List<DataSet> getPreviousDocument(DataSet doc, DataSet item) {
        List<DataSet> out = new ArrayList<>();
        // RNK when set, otherwise the item's name read as its number; a non-numeric name throws
        // NumberFormatException.
        int rank = item.de("RNK") != null && !item.de("RNK").isEmpty() ? item.de("RNK").getInt(0) : Integer.parseInt(item.getName());
        KNumberedSubDataSet prv = (KNumberedSubDataSet) doc.ds("INT");
        // INT lines without ARC read as -1 and so match no positive rank.
        for (int i = 1; i <= prv.countDocuments(); i++) if (prv.getDocument(i).de("ARC").getInt(-1) == rank) out.add(prv.getDocument(i));
        return out;
    }

    /** The previous documents (INT lines) that are not in the list. */
    public static List<DataSet> getPreviousDocumentNotListed(DataSet doc, List<DataSet> listed) {
        List<DataSet> out = new ArrayList<>();
        KNumberedSubDataSet prv = (KNumberedSubDataSet) doc.ds("INT");
        // Empty INT lines are left out; listed lines are found with contains, that is, by equals.
        for (int i = 1; i <= prv.countDocuments(); i++) if (!listed.contains(prv.getDocument(i)) && !prv.getDocument(i).isEmpty()) out.add(prv.getDocument(i));
        return out;
    }

    /** The item's quantity in the first supplementary unit (TAR.SUP[1].QTY), zero when none. */
    public static BigDecimal getSupplementaryUnit(DataSet item) {
        KNumberedSubDataSet sup = (KNumberedSubDataSet) item.ds("TAR").getData("SUP");
        // No SUP or no lines gives zero; only the first line is read.
        if (sup == null || sup.countDocuments() == 0) return BigDecimal.ZERO;
        DataField q = sup.getDocument(1).de("QTY");
        return q == null ? BigDecimal.ZERO : q.getBigDecimal(BigDecimal.ZERO);
    }

    /** The length of the full (national) tariff code: Client.AW.TariffLength, 10 when unset. */
    public static int getTariffLength() {
        // A missing or non-numeric setting gives 10.
        try { return Integer.parseInt(un.globalConfig.util.GlobalConfigUtilities.getProperty(".AW.TariffLength", "10").trim()); } catch (NumberFormatException e) { return 10; }
    }
}
