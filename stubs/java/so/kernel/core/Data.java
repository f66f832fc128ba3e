/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): the base of the
 * document data tree. Written from the callers in this project.
 */
package so.kernel.core;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Data implements Cloneable, Serializable, MessageDestination {

    public static final int CORRECT = 0;
    public static final int WARNING = 1;
    public static final int ERROR = 2;

    protected String name;
    protected DataSet parent;
    private String humanName;
    private boolean enabled = true;
    private boolean readOnly = false;
    protected int errorStatus = CORRECT;
    protected String errorMessage;
    private transient Map<Integer, List<RuleInterface>> rules;
    private transient PropertyChangeSupport pcs;

    protected Data(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public DataSet getParent() { return parent; }
    void setParent(DataSet parent) { this.parent = parent; }

    /** Dotted path from the document. */
    public String getPath() {
        if (parent == null || parent instanceof Document) return name == null ? "" : name;
        String p = parent.getPath();
        return p.isEmpty() ? name : p + "." + name;
    }

    public String getHumanName() { return humanName != null ? humanName : getPath(); }
    public void setHumanName(String humanName) { this.humanName = humanName; }
    /** A data with no human name of its own takes the label (tooltip) of the control that shows it. */
    void nameAfter(String label) { if (humanName == null) humanName = label; }

    /** The document this data belongs to (null when detached). */
    public Document getDocument() {
        Data d = this;
        while (d != null && !(d instanceof Document)) d = d.parent;
        return (Document) d;
    }

    /** The nearest ancestor that is an instance of the given class. */
    public DataSet getAncestor(Class<?> c) {
        DataSet d = parent;
        while (d != null && !c.isInstance(d)) d = d.parent;
        return d;
    }

    // ---- content (DataField holds it; DataSet may carry an answer object) ---
    public Object getContent() { return plainContent; }
    public boolean tryToSetContent(Object value) {
        Object old = plainContent;
        plainContent = value;
        firePropertyChange("Content", old, value);
        return true;
    }
    public void setContent(Object value) { tryToSetContent(value); }

    // ---- state ------------------------------------------------------------
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) {
        boolean old = this.enabled;
        this.enabled = enabled;
        firePropertyChange("Enabled", old, enabled);
    }
    public boolean isReadOnly() { return readOnly; }
    public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }

    public int getErrorStatus() { return errorStatus; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorStatus(int status) { setError(status, status == CORRECT ? null : errorMessage); }
    public void setError(int status, String message) {
        this.errorStatus = status;
        this.errorMessage = message;
        firePropertyChange("Error", null, message);
        Document doc = getDocument();
        if (doc != null) so.kernel.client.ErrorWindow.errorsChanged(doc); // its error window follows
    }
    private String refused; // the message of the text last refused
    /** Refuses a text typed for the data, which its facet reads as none (a number field holds it, a digits-only one not): an error on it ("two is not a number"). */
    public void refuse(String message) { Rule.setError(this, refused = message); }
    /** Whether the data holds a text its facet refused (a word in a number field): no document check reads it, the document is not sent. */
    public boolean isRefused() { return errorStatus == ERROR && errorMessage != null && errorMessage.equals(refused); }
    public void resetError() {
        if (errorStatus != CORRECT) setError(CORRECT, null);
        Document doc = getDocument();
        if (doc != null) doc.getMessageContainer().remove(this);
    }

    // ---- message destination ------------------------------------------------
    public Data getShadowSource() { return this; }
    public Data shadow() { return this; }
    public Data[] getDestinations() { return new Data[] {this}; }
    public MessageDestination attach(MessageDestination other) { return new MessageDestinationList(this, other); }

    // ---- rules ------------------------------------------------------------
    private Map<Integer, List<RuleInterface>> rules() {
        if (rules == null) rules = new LinkedHashMap<>();
        return rules;
    }
    public void addRule(RuleInterface rule, int eventId) {
        rules().computeIfAbsent(eventId, k -> new ArrayList<>()).add(rule);
    }
    public void addRule(RuleInterface rule, KernelEvent e) { addRule(rule, e.getID()); }
    public void addRule(RuleInterface rule, int eventId, int priority) {
        List<RuleInterface> l = rules().computeIfAbsent(eventId, k -> new ArrayList<>());
        if (priority <= 0) l.add(0, rule); else l.add(rule);
    }
    public void removeRule(RuleInterface rule) {
        if (rules != null) for (List<RuleInterface> l : rules.values()) l.remove(rule);
    }
    public void removeRule(RuleInterface rule, int eventId) {
        if (rules != null && rules.get(eventId) != null) rules.get(eventId).remove(rule);
    }
    /** Removes the rules of the given class on an event. */
    public void removeRule(Class<?> ruleClass, int eventId) {
        if (rules != null && rules.get(eventId) != null) rules.get(eventId).removeIf(ruleClass::isInstance);
    }
    public Enumeration getRules(int eventId) {
        List<RuleInterface> l = rules == null ? null : rules.get(eventId);
        return new Vector<>(l == null ? new ArrayList<>() : l).elements();
    }
    public RuleInterface getAssignableRule(Class<?> c, int eventId) {
        List<RuleInterface> l = rules == null ? null : rules.get(eventId);
        if (l != null) for (RuleInterface r : l) if (c.isInstance(r)) return r;
        return null;
    }
    protected Map<Integer, List<RuleInterface>> getRuleMap() { return rules; }

    /** Runs the rules registered here for the event, until one consumes it. */
    public void fire(KernelEvent e) {
        List<RuleInterface> l = rules == null ? null : rules.get(e.getID());
        if (l != null) {
            for (RuleInterface r : new ArrayList<>(l)) {
                r.execute(e);
                if (e.isConsumed()) break;
            }
        }
    }

    // ---- listeners --------------------------------------------------------
    private PropertyChangeSupport pcs() {
        if (pcs == null) pcs = new PropertyChangeSupport(this);
        return pcs;
    }
    public void addPropertyChangeListener(PropertyChangeListener l) { pcs().addPropertyChangeListener(l); }
    public void removePropertyChangeListener(PropertyChangeListener l) { if (pcs != null) pcs.removePropertyChangeListener(l); }
    protected void firePropertyChange(String prop, Object oldValue, Object newValue) {
        if (pcs != null) pcs.firePropertyChange(new java.beans.PropertyChangeEvent(this, prop, oldValue, newValue));
        if (("Content".equals(prop) || "ModifySubDataSet".equals(prop)) && parent != null) parent.childChanged(this);
    }

    /** Copies the content (and structure) of another data. */
    public void copyFrom(Data other) { if (other != null) plainContent = other.getContent(); }

    @Override
    public Object clone() {
        try {
            Data d = (Data) super.clone();
            d.parent = null;
            d.pcs = null;
            if (rules != null) {
                d.rules = new LinkedHashMap<>();
                for (Map.Entry<Integer, List<RuleInterface>> en : rules.entrySet()) d.rules.put(en.getKey(), new ArrayList<>(en.getValue()));
            }
            return d;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() { return getPath() + "=" + getContent(); }

    // ---- a plain data holding a value (e.g. a list of codes) -----------------
    private Object plainContent;

    public Data() {
        this(null);
    }

    /** All the rules of this data, whatever their event. */
    public Enumeration getRules() {
        List<RuleInterface> all = new ArrayList<>();
        if (rules != null) for (List<RuleInterface> l : rules.values()) all.addAll(l);
        return new Vector<>(all).elements();
    }

    /** The error states, as named constants. */
    public static final int UNKNOWN = -1;
    public interface ErrorStatus { int CORRECT = Data.CORRECT; int WARNING = Data.WARNING; int ERROR = Data.ERROR; int UNKNOWN = Data.UNKNOWN; }
    /** Whether the field is linked to an attached finder. */
    public boolean isLinkedField() { return this instanceof DataField && ((DataField) this).getAttachedFinder() != null; }
    /** Whether the content was pasted by the user (an import marks it so). */
    public boolean isPasteManually() { return pastedManually; }
    public void setPasteManually(boolean b) { pastedManually = b; }
    private boolean pastedManually;

    public void addRule(RuleInterface rule, KernelEvent e, int priority) { addRule(rule, e.getID(), priority); }
    public RuleInterface getAssignableRule(Class<?> c, KernelEvent e) { return getAssignableRule(c, e.getID()); }
    public void removeRule(RuleInterface rule, KernelEvent e) { removeRule(rule, e.getID()); }
}
