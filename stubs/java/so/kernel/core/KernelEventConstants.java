/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): the ids of the
 * framework's own events. The values agree with the raw numbers the project
 * also uses (17 re-computes, 19 re-verifies a field, 49 verifies a document,
 * 81 starts and 84 ends a final action).
 */
package so.kernel.core;

public interface KernelEventConstants {
    int IMPOSSIBLE_EVENT = -1;
    int DOCUMENT_INIT = 10;
    int GUI_DOCUMENT_INIT = 11;
    int GUI_FORM_GAIN_FOCUS = 12;
    int GUI_PAGE_GAIN_FOCUS = 13;
    int DATA_CHANGING = 16;
    int DATA_CHANGED = 17;
    int DATA_VERIFY = 19;
    int DO_CLOSE_DOCUMENT = 30;
    int DOCUMENT_CLOSED = 31;
    int DOCUMENT_ALWAYS_VERIFY = 48;
    int DOCUMENT_VERIFY = 49;
    int FINAL_ACTION_REQUESTED = 52;
    int DOCUMENT_VERIFY_FAILED = 53;
    int FINAL_ACTION_REFUSED = 54;
    int FINAL_ACTION_STARTED = 81;
    int OPERATION_DONE = 84;
    int SERVER_EXCEPTION = 86;
    int START_OPERATION = 90;
}
