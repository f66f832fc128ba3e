package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.util.Arrays;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import un.broker.asysad.D_asysad;

/**
 * The business checks of the loading list (LDL): a line names an existing
 * item, a vehicle and a container (3 letters + U + 7 digits with its ISO 6346
 * check digit); the same item/vehicle/container may be used once; the
 * packages and weight of the lines must match the declaration's.
 */
public class LoadingListManager {

    public enum BusinessCheckResult {
        SUCCESS, EMPTY_FIELD, NO_ITEM, KEY_COMBINATION_USED, CONTAINER_SYNTAX_INCORRECT, BIC_CHECK_ERROR, NO_PACKAGE_OR_WEIGHT_MATCH
    }

    /**
     * FIELDS is everything copied into a line. Only the REQUIRED subset must be filled, so GDS.DSC
     * and T1.NBR may stay empty.
     */
    private static final String[] FIELDS = {"ITM.NBR", "TPT.NBR", "CTN.NBR", "PCK.NBR", "GDS.WGT", "GDS.DSC", "T1.NBR"};
    private static final String[] REQUIRED = {"ITM.NBR", "TPT.NBR", "CTN.NBR", "PCK.NBR", "GDS.WGT"};

    /**
     * Set only on BIC_CHECK_ERROR and never cleared, so it keeps the message of the last such
     * error.
     */
    private String bicCheckErrorMsg;

    private static String lng(String s) { return IntlObj.createMessage("un.asybrk", s); }

    /** The fields of a line, copied between the entry area and the lines. */
    public static Iterable<String> getFieldsToCopy() { return Arrays.asList(FIELDS); }

    public String getBicCheckErrorMsg() { return bicCheckErrorMsg; }

    /** Checks the entry area and adds it as a new line (the entry area is then cleared). */
    public BusinessCheckResult addLoadingListLine(KNumberedSubDataSet entry, KNumberedSubDataSet lines) {
        // Row -1 matches no line number (lines count from 1), so the new entry is compared with
        // every line.
        BusinessCheckResult r = checkLoadingList(entry, lines, -1);
        if (r != BusinessCheckResult.SUCCESS) return r;
        DataSet line = lines.addDocument();
        for (String f : FIELDS) {
            // Each field is copied and then cleared. The entry is only cleared when the checks
            // passed.
            line.findDataField(f).tryToSetContent(entry.findDataField(f).getContent());
            entry.findDataField(f).tryToSetContent(null);
        }
        return BusinessCheckResult.SUCCESS;
    }

    /** Checks the entry area against the lines (the line being updated, from 1, is left out; -1: none). */
    public BusinessCheckResult checkLoadingList(KNumberedSubDataSet entry, KNumberedSubDataSet lines, int row) {
        // A field that does not exist counts as empty.
        for (String f : REQUIRED) if (entry.findDataField(f) == null || entry.findDataField(f).isEmpty()) return BusinessCheckResult.EMPTY_FIELD;
        int item = entry.findDataField("ITM.NBR").getInt(-1);
        KNumberedSubDataSet items = entry.getDocument() == null ? null : (KNumberedSubDataSet) entry.getDocument().ds("ITM");
        // A non-numeric item number reads as -1 and gives NO_ITEM. So does a number outside
        // 1..count or an empty item.
        if (items == null || item < 1 || item > items.countDocuments() || items.getDocument(item).isEmpty()) return BusinessCheckResult.NO_ITEM;
        String ctn = entry.findDataField("CTN.NBR").getString("").trim().toUpperCase();
        // The syntax is checked on the trimmed, upper-cased number, so " abcu1234567" passes. The
        // check digit is verified only after the syntax matches.
        if (!ctn.matches("[A-Z]{3}U\\d{7}")) return BusinessCheckResult.CONTAINER_SYNTAX_INCORRECT;
        if (un.kernel.util.AWUtil.checkCtnFull(ctn, null) != un.kernel.util.AWUtil.CTN_RESULT.OK) {
            bicCheckErrorMsg = lng("The check digit of the container reference is wrong") + ": " + ctn;
            return BusinessCheckResult.BIC_CHECK_ERROR;
        }
        // Item is compared as a number and transport as trimmed text with its case kept. Container
        // is upper-cased on both sides, so case alone never makes two lines distinct.
        String key = item + "|" + entry.findDataField("TPT.NBR").getString("").trim() + "|" + ctn;
        for (int i = 1; i <= lines.countDocuments(); i++) {
            if (i == row) continue;
            DataSet l = lines.getDocument(i);
            String k = l.findDataField("ITM.NBR").getInt(-1) + "|" + l.findDataField("TPT.NBR").getString("").trim() + "|" + l.findDataField("CTN.NBR").getString("").trim().toUpperCase();
            if (k.equals(key)) return BusinessCheckResult.KEY_COMBINATION_USED;
        }
        return BusinessCheckResult.SUCCESS;
    }

    /** The lines' packages and weight against the declaration's total packages (PTY.NBR.PCK) and items' gross weights. */
    public BusinessCheckResult crossCheckLoadingListInfo(KNumberedSubDataSet lines, D_asysad sad) {
        // With no lines there is nothing to cross-check.
        if (lines.countDocuments() == 0) return BusinessCheckResult.SUCCESS;
        BigDecimal pck = BigDecimal.ZERO, wgt = BigDecimal.ZERO;
        for (int i = 1; i <= lines.countDocuments(); i++) {
            DataSet l = lines.getDocument(i);
            // Empty packages or weights count as zero in the sums.
            pck = pck.add(l.findDataField("PCK.NBR").getBigDecimal(BigDecimal.ZERO));
            wgt = wgt.add(l.findDataField("GDS.WGT").getBigDecimal(BigDecimal.ZERO));
        }
        BigDecimal sadPck = sad.ds("PTY").ds("NBR").de("PCK").getBigDecimal(BigDecimal.ZERO);
        BigDecimal sadWgt = BigDecimal.ZERO;
        KNumberedSubDataSet items = (KNumberedSubDataSet) sad.ds("ITM");
        for (int i = 1; i <= items.countDocuments(); i++) {
            DataField g = items.getDocument(i).findDataField("VIT.WGT.GRS");
            if (g != null) sadWgt = sadWgt.add(g.getBigDecimal(BigDecimal.ZERO));
        }
        // compareTo ignores scale, so line totals of 10.0 match a declared 10.
        return pck.compareTo(sadPck) == 0 && wgt.compareTo(sadWgt) == 0 ? BusinessCheckResult.SUCCESS : BusinessCheckResult.NO_PACKAGE_OR_WEIGHT_MATCH;
    }
}
