/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): a rule reacts
 * to the events it is registered for; setError puts a message on data.
 */
package so.kernel.core;

import java.io.Serializable;

public abstract class Rule implements RuleInterface, Serializable {

    protected abstract void apply(KernelEvent e);

    public void execute(KernelEvent e) {
        apply(e);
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
    }

    // ---- issue 9 (warehouse modules) ----------------------------------------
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
