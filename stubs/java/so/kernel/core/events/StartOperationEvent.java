/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.events): asks the
 * desktop to open a binder (by name, or by its document class) for an
 * operation, with keys.
 */
package so.kernel.core.events;

import so.kernel.core.BinderShortcut;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

public class StartOperationEvent extends KernelEvent {

    private final String binderName;
    private final String documentClassName;
    private final String operation;
    private final int operationIndex;
    private final DataSet keys;

    public StartOperationEvent(String binderName, Document doc, String operation, DataSet keys) {
        super(doc, KernelEventConstants.START_OPERATION);
        this.binderName = binderName;
        this.documentClassName = null;
        this.operation = operation;
        this.operationIndex = -1;
        this.keys = keys;
    }

    public StartOperationEvent(Object source, String documentClassName, String operation, DataSet keys) {
        super(source, KernelEventConstants.START_OPERATION);
        this.binderName = null;
        this.documentClassName = documentClassName;
        this.operation = operation;
        this.operationIndex = -1;
        this.keys = keys;
    }

    public StartOperationEvent(Object source, String documentClassName, String operation) {
        this(source, documentClassName, operation, (DataSet) null);
    }

    /** The operation given by its position (from 1) in the binder. */
    public StartOperationEvent(Object source, String documentClassName, int operationIndex, DataSet keys) {
        super(source, KernelEventConstants.START_OPERATION);
        this.binderName = null;
        this.documentClassName = documentClassName;
        this.operation = null;
        this.operationIndex = operationIndex;
        this.keys = keys;
    }

    public String getBinderName() { return binderName; }
    public String getDocumentClassName() { return documentClassName; }
    public String getOperation() { return operation; }
    public int getOperationIndex() { return operationIndex; }
    public DataSet getKeys() { return keys; }

    /** A binder's document opened for an operation from a data set of the caller. */
    public StartOperationEvent(String binderName, DataSet source, String operation, DataSet keys) {
        super(source, KernelEventConstants.START_OPERATION);
        this.binderName = binderName;
        this.documentClassName = null;
        this.operation = operation;
        this.operationIndex = -1;
        this.keys = keys;
    }
    /** A binder's document opened for an operation (its class and its name; the name is used). */
    public StartOperationEvent(String binderName, Document doc, String operationClass, Object operation) {
        this(binderName, doc, String.valueOf(operation), (DataSet) null);
    }

    /** The shortcut of the binder the event opens (by binder name or document class), or null. */
    public BinderShortcut getShortcut() {
        if (binderName != null) return BinderShortcut.get(binderName);
        for (BinderShortcut b : BinderShortcut.all().values()) if (documentClassName != null && documentClassName.equals(b.getDocumentClass())) return b;
        return null;
    }

    /** An operation of the binder of a shortcut. */
    public StartOperationEvent(Object source, String operation, BinderShortcut shortcut) {
        this(shortcut == null ? null : shortcut.getBinderName(), source instanceof DataSet ? (DataSet) source : null, operation, (DataSet) null);
    }
}
