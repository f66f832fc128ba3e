/*
 * Stand-in for the application server: the binder "un.asybrk B_Sections"
 * (sections of the customs offices).
 */
package so.kernel.server.binders;

import so.kernel.core.DataSet;
import so.kernel.core.Document;

public class H_Sections extends ReferenceHandler {

    @Override
    protected String[] keyPaths() { return new String[] {"CUO", "CUO.COD", "COD", "COD"}; }

    @Override
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        switch (id) {
        case 1047: return answer("User authorized customs offices", offices());
        case 1048: return keyCheck(doc, in);
        default: return super.middleEvent(doc, id, in);
        }
    }
}
