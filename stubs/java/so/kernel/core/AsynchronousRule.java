/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): a rule whose
 * work (perform) runs on its own thread when it supports it. A document that
 * closes (the wait events) waits for the running work to end.
 */
package so.kernel.core;

import java.util.ArrayList;
import java.util.List;

public abstract class AsynchronousRule extends Rule {

    private static final List<Thread> RUNNING = new ArrayList<>();
    private boolean multiThread;

    protected abstract void perform(KernelEvent e);

    public void supportMultiThread(boolean b) { multiThread = b; }

    /** Waits for this rule's running work when the document fires the event. */
    public void addWaitEvent(Document doc, int eventId) {
        if (doc != null) doc.addRule(new Rule() {
            public void apply(KernelEvent e) { awaitAll(); }
        }, eventId);
    }

    @Override
    public void apply(KernelEvent e) {
        if (!multiThread) {
            perform(e);
            return;
        }
        Thread t = new Thread(() -> running(e, () -> perform(e)), getClass().getSimpleName());
        synchronized (RUNNING) { RUNNING.add(t); }
        t.start();
    }

    /** Waits until the rules started on their own thread have ended. */
    public static void awaitAll() {
        while (true) {
            Thread t;
            synchronized (RUNNING) {
                RUNNING.removeIf(x -> !x.isAlive());
                if (RUNNING.isEmpty() || RUNNING.contains(Thread.currentThread())) return;
                t = RUNNING.get(0);
            }
            try { t.join(); } catch (InterruptedException ie) { return; }
        }
    }

    public void addWaitEvent(Document doc, KernelEvent e) { addWaitEvent(doc, e.getID()); }
}
