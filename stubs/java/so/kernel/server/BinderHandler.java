/*
 * Stand-in for the application server (in-process): what the server does for
 * one binder: its middle events and final actions. The default final action
 * stores the document.
 */
package so.kernel.server;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;

public class BinderHandler {

    protected AppServer server;

    void setServer(AppServer s) { server = s; }

    /** Answers a middle event; an id it does not serve is an error. */
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        throw new ServerException("Event " + id + " is not served for " + doc.getBinderName());
    }

    /** Runs a final action: by default the document is stored with the action's name as its status. */
    public DataSet finalAction(Document doc, Operation fa) throws Exception {
        Record r = server.save(doc, fa.getHumanName());
        DataSet res = new DataSet();
        res.seg("RES").add("INSTANCE_ID").tryToSetContent(r.instanceId);
        return res;
    }

    /** The records a finder of the binder lists: its stored documents by default. */
    public java.util.List<Record> found(String binder) { return server.records(binder); }

    /** The binder whose stored documents this binder reads (itself by default). */
    public String storeOf(String binder) { return binder; }

    /** The record a known operation (View...) reads with these keys (the instance they name, if any); by default the binder's own. */
    public Record read(String binder, DataSet keys) {
        so.kernel.core.DataField id = keys.de("instanceId");
        return id != null && !id.isEmpty() ? server.findByInstance(binder, id.getString("").trim()) : server.find(binder, keys);
    }
}
