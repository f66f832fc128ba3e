/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): a rule reacts
 * to the events it is registered for; setError puts a message on data. The
 * messages a rule set on some data are withdrawn when the rule runs again
 * for an event of that data (or of the document holding it).
 */
package so.kernel.core;

import java.io.Serializable;

public abstract class Rule implements RuleInterface, Serializable {

    /** What the rule does (nothing by default). */
    protected void apply(KernelEvent e) { }

    private static final ThreadLocal<Rule> RUNNING = new ThreadLocal<>();
    /** The messages this rule set, with the data they are on. */
    private transient java.util.List<java.util.Map.Entry<String, Data[]>> messages;

    /** Withdraws the messages this rule set on the event's data (or under it), then applies the rule. */
    public void execute(KernelEvent e) {
        withdrawMessages(e.getSource());
        running(() -> apply(e));
    }

    /** Runs work of this rule: the messages it sets are the rule's. */
    void running(Runnable work) {
        Rule outer = RUNNING.get();
        RUNNING.set(this);
        try { work.run(); } finally { RUNNING.set(outer); }
    }

    private synchronized void withdrawMessages(Object source) {
        if (messages == null) return;
        for (java.util.Iterator<java.util.Map.Entry<String, Data[]>> i = messages.iterator(); i.hasNext(); ) {
            java.util.Map.Entry<String, Data[]> m = i.next();
            if (!covers(source, m.getValue())) continue;
            for (Data d : m.getValue()) if (m.getKey().equals(d.getErrorMessage())) d.resetError(); // from all its data
            i.remove();
        }
    }

    private static boolean covers(Object source, Data[] data) {
        if (!(source instanceof Data)) return true;
        for (Data d : data) for (Data x = d; x != null; x = x.getParent()) if (x == source) return true;
        return false;
    }

    public static MessageDestination getList(MessageDestination[] list) {
        return new MessageDestinationList(list);
    }

    public static void setError(MessageDestination md, String message) {
        setMessage(md, message, Data.ERROR);
    }

    public static void setError(MessageDestination md, String message, int eventId) {
        setMessage(md, message, Data.ERROR);
    }

    public static void setError(MessageDestination md, String message, Throwable t) {
        setMessage(md, message + (t == null ? "" : ": " + t), Data.ERROR);
    }

    public static void setWarning(MessageDestination md, String message) {
        setMessage(md, message, Data.WARNING);
    }

    private static void setMessage(MessageDestination md, String message, int status) {
        if (md == null) return;
        Document doc = null;
        for (Data d : md.getDestinations()) {
            d.setError(status, message);
            if (doc == null) doc = d.getDocument();
        }
        if (doc != null) doc.getMessageContainer().add(new Message(message, status), md);
        Rule r = RUNNING.get();
        if (r != null) synchronized (r) {
            if (r.messages == null) r.messages = new java.util.ArrayList<>();
            r.messages.add(new java.util.AbstractMap.SimpleEntry<>(message, md.getDestinations()));
        }
    }

    /** An error on data, found while handling an event. */
    public static void setError(MessageDestination md, String message, KernelEvent e) {
        setMessage(md, message, Data.ERROR);
    }

    /** An error on data, shown on another (its shadow) as well. */
    public static void setError(MessageDestination md, String message, MessageDestination shadow) {
        setMessage(md, message, Data.ERROR);
    }

    public static void setError(MessageDestination md, String message, MessageDestination shadow, int eventId) {
        setMessage(shadow == null || shadow == md ? md : md.attach(shadow), message, Data.ERROR);
    }

    public static void setError(MessageDestination md, String message, MessageDestination shadow, KernelEvent e) {
        setMessage(md, message, Data.ERROR);
    }

    public static void setWarning(MessageDestination md, String message, KernelEvent e) {
        setMessage(md, message, Data.WARNING);
    }
}
