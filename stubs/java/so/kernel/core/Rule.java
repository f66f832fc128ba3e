/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): a rule reacts
 * to the events it is registered for; setError puts a message on data. The
 * messages a rule set are withdrawn when the rule runs again for an event of
 * their data, or of the data it judged (or of the document holding them); a
 * message a field check set is judged again when any of its data is verified,
 * one a document check set goes from all its data (from all the keys when
 * any key is verified).
 */
package so.kernel.core;

import java.io.Serializable;

public abstract class Rule implements RuleInterface, Serializable {

    /** What the rule does (nothing by default). */
    protected void apply(KernelEvent e) { }

    /** A message a rule set: its text, the data it is on, the event whose data it judged. */
    private static final class Verdict {
        final Rule rule; final KernelEvent event; final String message; final Data[] data;
        Verdict(Rule rule, KernelEvent event, String message, Data[] data) { this.rule = rule; this.event = event; this.message = message; this.data = data; }
        boolean shown() { for (Data d : data) if (message.equals(d.getErrorMessage())) return true; return false; }
        /** Whether an event of the source concerns the message: its data, the data it judged, or what holds them. */
        boolean of(Object source) { return covers(source, data) || event.getSource() instanceof Data && covers(source, new Data[] {(Data) event.getSource()}); }
    }

    private static final ThreadLocal<Verdict> RUNNING = new ThreadLocal<>();
    /** The messages the rules set and have not withdrawn. */
    private static final java.util.List<Verdict> VERDICTS = new java.util.ArrayList<>();

    /** Withdraws the messages this rule set on the event's data (or under it, or judging it), then applies the rule. */
    public void execute(KernelEvent e) {
        withdrawMessages(e.getSource());
        running(e, () -> apply(e));
    }

    /** Runs work of this rule for an event: the messages it sets are the rule's. */
    void running(KernelEvent e, Runnable work) {
        Verdict outer = RUNNING.get();
        RUNNING.set(new Verdict(this, e, null, null));
        try { work.run(); } finally { RUNNING.set(outer); }
    }

    private void withdrawMessages(Object source) {
        java.util.List<Verdict> out = new java.util.ArrayList<>();
        synchronized (VERDICTS) {
            for (Verdict v : VERDICTS) if (v.rule == this && v.of(source)) out.add(v);
            VERDICTS.removeAll(out);
        }
        for (Verdict v : out) for (Data d : v.data) if (v.message.equals(d.getErrorMessage())) d.resetError(); // from all its data
    }

    private static boolean covers(Object source, Data[] data) {
        if (!(source instanceof Data)) return true;
        for (Data d : data) for (Data x = d; x != null; x = x.getParent()) if (x == source) return true;
        return false;
    }

    /**
     * The checks to run again when the field is verified: those of the messages shown on it (or judging it) that a
     * field check not run by the field's verification set (a duplicate key judged on the code, corrected through the
     * office). A document check's message goes from all the fields it was put on when one of them is verified, or when
     * any key of the document is if it is on keys; the next final action judges it again.
     */
    static java.util.List<Runnable> rejudging(DataField f) {
        java.util.List<RuleInterface> own = java.util.Collections.list(f.getRules(KernelEventConstants.DATA_VERIFY.getID()));
        if (f.getDocument() != null) own.addAll(java.util.Collections.list(f.getDocument().getRules(KernelEventConstants.DATA_VERIFY.getID())));
        java.util.List<Runnable> out = new java.util.ArrayList<>();
        synchronized (VERDICTS) {
            VERDICTS.removeIf(v -> !v.shown());
            for (Verdict v : VERDICTS) {
                if (v.event.getID() == KernelEventConstants.DATA_VERIFY.getID() && v.of(f) && !own.contains(v.rule))
                    out.add(() -> { if (isPending(v)) v.rule.execute(v.event); }); // once per rule and event
                else if (v.event.getID() == KernelEventConstants.DOCUMENT_VERIFY.getID() && v.of(f))
                    out.add(() -> v.rule.withdrawMessages(f));
                else if (v.event.getID() == KernelEventConstants.DOCUMENT_VERIFY.getID() && isKey(f))
                    for (Data d : v.data) if (isKey(d) && d.getDocument() == f.getDocument()) { out.add(() -> v.rule.withdrawMessages(d)); break; } // another key corrected: as a marked one
            }
        }
        return out;
    }

    /** Whether the data is one of its document's keys (a field of its keys view). */
    private static boolean isKey(Data d) { return d.getDocument() != null && d.getDocument().getKeys().getData(d.getPath()) != null; }

    private static boolean isPending(Verdict v) { synchronized (VERDICTS) { return VERDICTS.contains(v); } }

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
        Verdict r = RUNNING.get();
        if (r != null) synchronized (VERDICTS) { VERDICTS.add(new Verdict(r.rule, r.event, message, md.getDestinations())); }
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
