package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document DS_Rel: a relief line of an item (REL).
 */
public class DS_Rel extends KNumberedSubDocument {

    public DS_Rel() {
        // Each relief line holds a single field, ITM, and no segments.
        D_asysad.field(this, "ITM");
    }
}
