package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document DS_Err: an error row of the server's remote check: table,
 * field, occurrence, control, label and indicator.
 */
public class DS_Err extends KNumberedSubDocument {

    public DS_Err() {
        // Plain add is used here; these names have no dots and need no segments.
        add("TAB");
        add("FLD");
        add("OCC");
        add("CTL");
        add("LBL");
        add("IND");
    }
}
