/*
 * Stand-in for the application server: the binder "un.asybrk B_selectivitylists"
 * (selectivity lists of companies, declarants, countries and commodities).
 */
package so.kernel.server.binders;

import java.util.Map;

import so.kernel.core.DataSet;
import so.kernel.core.Document;

public class H_selectivitylists extends ReferenceHandler {

    @Override
    protected String[] keyPaths() { return new String[] {"COD", "COD"}; }

    @Override
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        switch (id) {
        case 2079: return answer("USR_AUTHORIZED_ADM", administrations());
        case 1048: return keyCheck(doc, in);
        case 2026: return name("UN_CMP_TAB", "CMP_COD", "CMP_NAM", in);
        case 2027: return name("UN_DEC_TAB", "DEC_COD", "DEC_NAM", in);
        default: return super.middleEvent(doc, id, in);
        }
    }

    /** The name of a company or declarant by its code (none when unknown). */
    private DataSet name(String table, String col, String nameCol, DataSet in) {
        Map<String, String> row = server.lookup(table, col, in.de("COD").getString(""));
        return answer("NAM", row == null ? null : row.get(nameCol));
    }
}
