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

    public TaxationParserInterface(ArrayList tokenList, DataSet doc, DataSet itm, int ruleRnk, DataSet res1, DataSet res2, Object env, String side) {
        this.tokenList = tokenList == null ? new ArrayList() : tokenList;
        this.parserDoc = doc;
        this.parserItm = itm;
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
}
