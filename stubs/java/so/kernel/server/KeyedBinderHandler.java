/*
 * Stand-in for the application server (in-process): the handler of a binder
 * of reference records kept by their keys (numbering series, valuation
 * files and formulas): 2084 reads a record by its keys; the delete final
 * actions remove the chosen record; the others store the document with its
 * keys taken from its data.
 */
package so.kernel.server;

import java.util.Arrays;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;
import so.kernel.core.rules.DocumentRead_Item;

public class KeyedBinderHandler extends BinderHandler {

    private final int[] deleteIds;

    protected KeyedBinderHandler(int... deleteIds) {
        this.deleteIds = deleteIds;
    }

    @Override
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        if (id != 2084) return super.middleEvent(doc, id, in);
        Record r = findByData(doc.getBinderName(), in);
        DataSet out = new DataSet();
        out.tryToSetContent(r == null ? new DocumentRead_Item(DocumentRead_Item.NOT_FOUND, null)
                                      : new DocumentRead_Item(DocumentRead_Item.FOUND, (DataSet) r.keys.clone()));
        return out;
    }

    /** The first record whose data agree with all the given fields (case and blanks aside). */
    protected Record findByData(String binder, DataSet in) {
        for (Record r : server.records(binder)) {
            boolean all = true;
            for (DataField f : in.allFields()) {
                if (!r.get(AppServer.relativePath(in, f)).equalsIgnoreCase(f.getString("").trim())) all = false;
            }
            if (all) return r;
        }
        return null;
    }

    @Override
    public DataSet finalAction(Document doc, Operation fa) throws Exception {
        final int id = fa.getID();
        if (Arrays.stream(deleteIds).anyMatch(d -> d == id)) {
            Record r = doc.getInstanceId() == null ? null : server.findByInstance(doc.getBinderName(), doc.getInstanceId());
            if (r == null) throw new ServerException("Document not found");
            server.delete(r);
            DataSet res = new DataSet();
            res.seg("RES").add("INSTANCE_ID").tryToSetContent(r.instanceId);
            return res;
        }
        for (DataField k : doc.getKeys().allFields()) {
            DataField d = doc.findDataField(AppServer.relativePath(doc.getKeys(), k));
            if (d != null) k.setContentSilently(d.getContent());
        }
        if (doc.getInstanceId() == null && server.find(doc.getBinderName(), doc.getKeys()) != null) {
            throw new ServerException("Document keys are not unique");
        }
        return super.finalAction(doc, fa);
    }
}
