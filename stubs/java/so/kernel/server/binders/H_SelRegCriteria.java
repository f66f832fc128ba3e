/*
 * Stand-in for the application server: the binder "un.asybrk B_SelRegCriteria"
 * (selectivity criteria): the key check, the offices and administrations of
 * the user, and the criteria's operations (258 answers the stored record).
 */
package so.kernel.server.binders;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;

public class H_SelRegCriteria extends ReferenceHandler {

    @Override
    protected String[] keyPaths() { return new String[] {"COD", "COD", "BEG", "DAT.BEG"}; }

    @Override
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        switch (id) {
        case 1029: return answer("User authorized customs offices", offices());
        case 2079: return answer("USR_AUTHORIZED_ADM", administrations());
        case 1074: return keyCheck(doc, in);
        default: return super.middleEvent(doc, id, in);
        }
    }

    @Override
    public DataSet finalAction(Document doc, Operation fa) throws Exception {
        DataSet res = super.finalAction(doc, fa);
        if (fa.getID() == 258) res.seg("RES").addData((DataSet) doc.getNormal().clone());
        return res;
    }
}
