/*
 * Stand-in for the application server: what the selectivity criteria binders
 * (local, regional, national) share: the key check, the offices and
 * administrations of the user, and Modify (258) answering the stored record.
 */
package so.kernel.server.binders;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;

public abstract class CriteriaHandler extends ReferenceHandler {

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
