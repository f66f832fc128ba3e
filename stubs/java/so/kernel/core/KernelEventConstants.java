/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): the ids of the
 * framework's own events. The values agree with the raw numbers the project
 * also uses (17 re-computes, 19 re-verifies a field, 49 verifies a document,
 * 81 starts and 84 ends a final action). As in the framework they are
 * events (getID() gives the number); the methods that take an event id also
 * take them.
 */
package so.kernel.core;

public interface KernelEventConstants {
    KernelEvent IMPOSSIBLE_EVENT = new KernelEvent(-1);
    KernelEvent DOCUMENT_INIT = new KernelEvent(10);
    KernelEvent GUI_DOCUMENT_INIT = new KernelEvent(11);
    KernelEvent GUI_FORM_GAIN_FOCUS = new KernelEvent(12);
    KernelEvent GUI_PAGE_GAIN_FOCUS = new KernelEvent(13);
    KernelEvent DATA_CHANGING = new KernelEvent(16);
    KernelEvent DATA_CHANGED = new KernelEvent(17);
    KernelEvent DATA_VERIFY = new KernelEvent(19);
    KernelEvent DO_CLOSE_DOCUMENT = new KernelEvent(30);
    KernelEvent DOCUMENT_CLOSED = new KernelEvent(31);
    KernelEvent DOCUMENT_ALWAYS_VERIFY = new KernelEvent(48);
    KernelEvent DOCUMENT_VERIFY = new KernelEvent(49);
    KernelEvent FINAL_ACTION_REQUESTED = new KernelEvent(52);
    KernelEvent DOCUMENT_VERIFY_FAILED = new KernelEvent(53);
    KernelEvent FINAL_ACTION_REFUSED = new KernelEvent(54);
    KernelEvent FINAL_ACTION_STARTED = new KernelEvent(81);
    KernelEvent OPERATION_DONE = new KernelEvent(84);
    KernelEvent SERVER_EXCEPTION = new KernelEvent(86);
    KernelEvent START_OPERATION = new KernelEvent(90);
}
