/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): a document of a
 * binder. Its fields are its "normal" view; its key fields form the "keys" set.
 * Server calls go to the in-process server stand-in (so.kernel.server).
 */
package so.kernel.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.kernel.server.AppServer;

public class Document extends DataSet {

    /** The desktop (or a test) that handles the events a document hands on. */
    public interface Host {
        void handle(Document doc, KernelEvent e);
        void setOperationEvent(Document doc, int id, Boolean enabled, Boolean visible);
    }

    private static Host defaultHost;
    private transient Host host;
    private DataSet keys = new DataSet("keys");
    private AbstractOperation startedOperation;
    private BinderShortcut parentShortcut;
    private String instanceId;
    private String documentStatus;
    private Transaction transaction;
    private final MessageContainer messageContainer = new MessageContainer();
    private final Map<Integer, Boolean> operationEventsEnabled = new HashMap<>();

    public Document() {
        super("document");
        keys.setParent(this);
    }

    public static void setDefaultHost(Host h) { defaultHost = h; }
    public void setHost(Host h) { host = h; }
    public Host getHost() { return host != null ? host : defaultHost; }

    @Override
    protected Data child(String name) {
        if ("keys".equals(name)) return keys;
        if ("normal".equals(name)) return getNormal();
        return super.child(name);
    }

    /** The document's own data (all but the keys), as a view. */
    public DataSet getNormal() {
        return view("normal");
    }

    public DataSet getKeys() { return keys; }

    /** Declares a key field: it is stored in the keys set. */
    protected DataField key(String name) { return keys.add(name); }

    // ---- operation ----------------------------------------------------------
    public AbstractOperation getStartedOperation() { return startedOperation; }
    public void setStartedOperation(AbstractOperation op) { startedOperation = op; }
    public String getOperationClassName() { return startedOperation == null ? "" : startedOperation.getName(); }
    public BinderShortcut getParentShortcut() { return parentShortcut; }
    public void setParentShortcut(BinderShortcut b) { parentShortcut = b; }
    public String getBinderName() { return parentShortcut == null ? null : parentShortcut.getBinderName(); }
    public String getInstanceId() { return instanceId; }
    /** Sets the server's id of the stored instance; the document's own field "instanceId", where it has one, holds it too. */
    public void setInstanceId(String id) {
        instanceId = id;
        DataField f = de("instanceId");
        if (f != null) { f.setContentSilently(id); f.changeOriginalContent(); }
    }

    /** A stored document's content is its instance id: what a print of the stored document names to the server. */
    @Override
    public Object getContent() { return instanceId != null ? instanceId : super.getContent(); }
    public String getDocumentStatus() { return documentStatus; }
    public void setDocumentStatus(String s) { documentStatus = s; }
    public Transaction getTransaction() { return transaction; }
    public void setTransaction(Transaction t) { transaction = t; }
    public boolean isDocumentCommited() { return transaction != null && transaction.isCommited(); }
    public MessageContainer getMessageContainer() { return messageContainer; }

    /** A synchronous call of a server "middle event" of this document's binder. */
    public TransactionEvent applyMiddleEvent(int id, DataSet data) {
        return AppServer.get().applyMiddleEvent(this, id, data);
    }

    // ---- events -----------------------------------------------------------
    @Override
    public void fire(KernelEvent e) {
        super.fire(e);
        Host h = getHost();
        if (!e.isConsumed() && h != null) h.handle(this, e);
    }

    public void setEnabledOperationEvent(int id, boolean enabled) {
        operationEventsEnabled.put(id, enabled);
        if (getHost() != null) getHost().setOperationEvent(this, id, enabled, null);
    }

    public void setVisibleOperationEvent(int id, boolean visible) {
        operationEventsVisible.put(id, visible);
        if (getHost() != null) getHost().setOperationEvent(this, id, null, visible);
    }

    public boolean isOperationEventEnabled(int id) {
        return operationEventsEnabled.getOrDefault(id, Boolean.TRUE);
    }

    /** The fields in error under this document. */
    public List<DataField> getErrors() {
        List<DataField> out = new ArrayList<>();
        for (DataField f : allFields()) if (f.getErrorStatus() == ERROR) out.add(f);
        return out;
    }

    /** Shows (or hides) the window listing the document's current errors. */
    public void setErrorWindowVisible(boolean visible) { so.kernel.client.ErrorWindow.setVisible(this, visible); }

    @Override
    public Object clone() {
        Document d = (Document) super.clone();
        d.keys = (DataSet) keys.clone();
        d.keys.setParent(d);
        return d;
    }

    @Override
    public void copyFrom(Data other) {
        super.copyFrom(other);
        if (other instanceof Document) keys.copyFrom(((Document) other).keys);
    }

    private boolean doNotAskUser;

    /** Closes without asking the user (e.g. to save changes). */
    public void donotAskUser(boolean b) { doNotAskUser = b; }
    public boolean isDonotAskUser() { return doNotAskUser; }

    /** A client setting (as GlobalConfigUtilities reads it). */
    public static String getClientProperty(String key) { return un.globalConfig.util.GlobalConfigUtilities.getProperty(key); }

    /** Writes the document's data as XML (see Document2XML). */
    public void exportDocumentToXML(java.io.OutputStream out, so.kernel.core.xml.Document2XMLSpec spec) throws java.io.IOException {
        so.kernel.core.xml.Document2XML.writeXml(this, out, spec);
    }

    /** The title of the document's binder. */
    public String getDescription() { return parentShortcut == null ? getClass().getSimpleName() : parentShortcut.getTitle(); }

    /** The model of a column of a reference table, for lookup fields. */
    public un.kernel.core.HistorizedModelDelegator htModel(String table, int column) {
        return new un.kernel.core.HistorizedModelDelegator(table, column);
    }

    private final java.util.Map<Integer, Boolean> operationEventsVisible = new java.util.HashMap<>();
    /** Whether a menu event is shown (hidden ones stay hidden when the menus are made later). */
    public boolean isOperationEventVisible(int id) { return operationEventsVisible.getOrDefault(id, Boolean.TRUE); }
}
