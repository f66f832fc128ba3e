/*
 * Stand-in for the ASYCUDA tax engine (un.asytax): the link between a tax
 * formula and a declaration: its variables, and the tax lines it writes
 * (item TAX.LIN[1..8] or global GTX.GLT[1..5]: COD, BSE, RAT, AMT, MOP, TYP).
 */
package un.asytax.taxation;

import java.util.ArrayList;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;

public class TaxationParserInterface {
    private final ArrayList tokenList;
    protected final DataSet parserDoc;
    protected final DataSet parserItm;
    private final DataSet parserRes1;

    public TaxationParserInterface(ArrayList tokenList, DataSet doc, DataSet itm, int ruleRnk, DataSet res1, DataSet res2, Object env, String side) {
        this.tokenList = tokenList == null ? new ArrayList() : tokenList;
        this.parserDoc = doc;
        this.parserItm = itm;
        this.parserRes1 = res1;
    }

    public TaxationParserInterface(ArrayList tokenList, DataSet doc, DataSet itm, int ruleRnk, Object env, String side) {
        this(tokenList, doc, itm, ruleRnk, null, null, env, side);
    }

    public ArrayList getTokenList() { return tokenList; }

    public String getVarSValue(int varID) { return null; }
    public int setVarSValue(int varID, String value) { return 2; }
    public Double getVarDValue(int varID) { return null; }
    public int setVarDValue(int varID, Double value) { return 2; }

    /** The tax lines written to: the item's TAX.LIN, or the global GTX.GLT. */
    protected KNumberedSubDataSet taxLines() {
        DataSet ds = parserItm != null ? parserItm.ds("TAX") : parserDoc == null ? null : parserDoc.ds("GTX");
        if (ds == null) return null;
        return (KNumberedSubDataSet) ds.getData(parserItm != null ? "LIN" : "GLT");
    }

    /** Clears the tax line of a code; answers 0 when done, -1 when there is none. */
    public Double delTax(String taxCode) {
        KNumberedSubDataSet lines = taxLines();
        if (lines == null) return -1d;
        for (int i = 1; i <= lines.countDocuments(); i++) {
            DataSet l = lines.getDocument(i);
            if (l.de("COD") != null && taxCode.trim().equals(l.de("COD").getString("").trim())) {
                for (so.kernel.core.DataField f : l.allFields()) f.tryToSetContent(null);
                return 0d;
            }
        }
        return -1d;
    }

    /** Writes a tax line (code, mode of payment, base, rate, amount) into the first empty line; -2 when the code is there. */
    public Double doTax(String taxCode, String mop, Double base, Double rate, Double amount) {
        KNumberedSubDataSet lines = taxLines();
        if (lines == null) return -1d;
        so.kernel.core.DataSet free = null;
        for (int i = 1; i <= lines.countDocuments(); i++) {
            so.kernel.core.DataSet l = lines.getDocument(i);
            String cod = l.de("COD").getString("").trim();
            if (cod.equals(taxCode.trim())) return -2d;
            if (cod.isEmpty() && free == null) free = l;
        }
        if (free == null) free = lines.at(lines.countDocuments() + 1);
        free.de("COD").tryToSetContent(taxCode);
        free.de("BSE").tryToSetContent(java.math.BigDecimal.valueOf(base).setScale(2, java.math.RoundingMode.HALF_UP));
        free.de("RAT").tryToSetContent(rate);
        free.de("AMT").tryToSetContent(java.math.BigDecimal.valueOf(amount).setScale(2, java.math.RoundingMode.HALF_UP));
        free.de("MOP").tryToSetContent(mop);
        return 0d;
    }

    /**
     * Before askTax("000"): the manual taxes given so far (MOP "*") where the caller reads them, an item's in the
     * result set's LIN, the global ones in the document's TMP.GTX.GLT.
     */
    void showManualTaxes() {
        DataSet to = parserItm != null ? parserRes1 : parserDoc.ds("TMP") == null ? null : parserDoc.ds("TMP").ds("GTX");
        KNumberedSubDataSet from = taxLines();
        if (to == null || from == null) return;
        KNumberedSubDataSet shown = (KNumberedSubDataSet) to.getData(parserItm != null ? "LIN" : "GLT");
        shown.deleteAll();
        for (int i = 1; i <= from.countDocuments(); i++)
            if ("*".equals(from.getDocument(i).de("MOP").getString("").trim())) shown.addDocument().copyFrom(from.getDocument(i));
    }

    /** A manual tax: on the server the line the declarant gave stays as it is. */
    public Double askTax(String taxCode, String mop, Double base, Double rate, Double amount) {
        return 0d;
    }
}
