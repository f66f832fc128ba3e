/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): the client
 * side of a binder's document. It opens the document for an operation (the
 * D_ document, its DC_ rules, the VD_ screens) and runs its final actions:
 * DOCUMENT_VERIFY, FINAL_ACTION_REQUESTED (consumed = stopped), the server,
 * then OPERATION_DONE with the server's answer.
 */
package so.kernel.client;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import so.kernel.core.AbstractOperation;
import so.kernel.core.BinderShortcut;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Operation;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.kernel.core.events.ServerEvent;
import so.kernel.server.AppServer;
import so.kernel.server.Record;

public abstract class ClientDocument {

    private Document document;
    private VisualDocument visualDocument;
    private BinderShortcut binder;
    private AbstractOperation operation;
    private String lastError;

    /** Registers the rules that need no screen. */
    protected void initRules(Document doc) {
    }

    public Document getDocument() { return document; }
    public VisualDocument getVisualDocument() { return visualDocument; }
    public BinderShortcut getBinder() { return binder; }
    public AbstractOperation getOperation() { return operation; }
    /** Why the last final action stopped (null when it was done). */
    public String getLastError() { return lastError; }

    /** Thrown when a binder or its record cannot be opened. */
    public static class OpenException extends Exception {
        public OpenException(String m) { super(m); }
    }

    /**
     * Opens a binder's document for an operation. A known operation (View...)
     * reads the record with the keys from the server.
     */
    public static ClientDocument open(BinderShortcut binder, String operationName, DataSet keys,
                                      boolean withScreens, Document.Host host) throws OpenException {
        AbstractOperation op = binder.getOperation(operationName);
        if (op == null) throw new OpenException(binder.getBinderName() + ": operation \"" + operationName + "\" is not available");
        if (!binder.checkAccessRight(operationName)) throw new OpenException("You are not allowed to " + operationName + " " + binder.getTitle());
        Document doc;
        ClientDocument dc;
        try {
            doc = (Document) Class.forName(binder.getDocumentClass()).getDeclaredConstructor().newInstance();
            dc = (ClientDocument) Class.forName(binder.getClientClass()).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            throw new OpenException(binder.getBinderName() + " is not available");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        dc.document = doc;
        dc.binder = binder;
        dc.operation = op;
        doc.setParentShortcut(binder);
        doc.setStartedOperation(op);
        doc.setHost(host);
        if (!op.getFinalActions().isEmpty() && !op.getName().startsWith("View")) doc.setTransaction(new so.kernel.core.Transaction(0)); // a user transaction, open until a final action is done
        if (keys != null) {
            if (op.isKnownIED()) {
                Record r = AppServer.get().read(binder.getBinderName(), keys);
                if (r == null) throw new OpenException("Document not found");
                AppServer.get().load(r, doc);
            } else {
                doc.getKeys().copyFrom(keys);
            }
        }
        dc.callInitRules(doc, null);
        doc.fire(new KernelEvent(doc, KernelEventConstants.DOCUMENT_INIT));
        if (op.getName().startsWith("View")) doc.setEnabled(false);
        if (withScreens) {
            VisualDocument vd;
            try {
                vd = (VisualDocument) Class.forName(binder.getVisualClass()).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            dc.visualDocument = vd;
            vd.connect(doc, dc);
            dc.callInitRules(doc, vd);
            doc.fire(new KernelEvent(doc, KernelEventConstants.GUI_DOCUMENT_INIT));
            vd.formFocus();
        }
        return dc;
    }

    /** Calls the DC's initRules(doc) or initRules(doc, vd), whatever their declared types. */
    private void callInitRules(Document doc, VisualDocument vd) {
        int n = vd == null ? 1 : 2;
        for (Class<?> c = getClass(); c != ClientDocument.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (!m.getName().equals("initRules") || p.length != n || !p[0].isInstance(doc)) continue;
                if (n == 2 && !p[1].isInstance(vd)) continue;
                try {
                    m.setAccessible(true);
                    m.invoke(this, n == 1 ? new Object[] {doc} : new Object[] {doc, vd});
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw new IllegalStateException(e.getCause());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
        if (n == 1) initRules(doc);
    }

    /**
     * Runs a final action of the started operation. Answers true when the
     * server has done it.
     */
    public boolean runFinalAction(Operation fa) {
        return runFinalAction(document, fa, null);
    }

    /** Runs a final action on a document (from a finder, with the chosen result). */
    public boolean runFinalAction(Document doc, Operation fa, DataSet finderSelected) {
        lastError = null;
        if (visualDocument != null) visualDocument.commitEdits();
        doc.fire(new KernelEvent(doc, KernelEventConstants.FINAL_ACTION_STARTED));
        if (finderSelected == null) {
            // a mandatory field left empty (not by a text refused) is verified, typed in or not; the document checks, which read the mandatory data, judge it once given
            boolean missing = false;
            for (DataField f : doc.allFields()) if (f.isEmpty() && !f.isRefused() && f.getAssignableRule(so.kernel.core.rules.KR_DataMandatory.class, KernelEventConstants.DATA_VERIFY) != null) { f.verify(); missing |= f.getErrorStatus() == DataField.ERROR; }
            for (DataField f : doc.allFields()) missing |= f.isRefused(); // nor do they read a text a field refused (a word in a number field)
            KernelEvent verify = new KernelEvent(doc, KernelEventConstants.DOCUMENT_VERIFY);
            if (!missing) doc.fire(verify);
            doc.fire(new KernelEvent(doc, KernelEventConstants.DOCUMENT_ALWAYS_VERIFY));
            List<DataField> errors = doc.getErrors();
            if (verify.isConsumed() || !errors.isEmpty()) {
                List<String> msgs = new ArrayList<>();
                for (DataField f : errors) msgs.add(ErrorWindow.line(f));
                lastError = msgs.isEmpty() ? "The document is not valid" : String.join("\n", msgs);
                doc.fire(new KernelEvent(doc, KernelEventConstants.DOCUMENT_VERIFY_FAILED));
                if (!msgs.isEmpty()) DesktopMain.showError(lastError);
                return false;
            }
        }
        PrepareDocumentToSendEvent prepare = new PrepareDocumentToSendEvent(doc, fa, finderSelected);
        doc.fire(prepare);
        if (prepare.isConsumed()) {
            lastError = "Stopped";
            doc.fire(new KernelEvent(doc, KernelEventConstants.FINAL_ACTION_REFUSED));
            return false;
        }
        ServerEvent answer;
        try {
            answer = AppServer.get().finalAction(finderSelected instanceof Document ? (Document) finderSelected : doc, fa);
        } catch (Exception e) {
            lastError = e.getMessage();
            doc.fire(new KernelEvent(doc, KernelEventConstants.SERVER_EXCEPTION));
            DesktopMain.showError(lastError);
            return false;
        }
        for (DataField f : doc.allFields()) f.changeOriginalContent();
        if (doc.getTransaction() != null) doc.getTransaction().setCommited(true);
        doc.fire(new OperationDoneEvent(doc, fa, answer));
        return true;
    }
}
