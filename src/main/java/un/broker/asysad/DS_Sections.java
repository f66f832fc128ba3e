package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document DS_Sections: a selectivity-control section (SEC).
 */
public class DS_Sections extends KNumberedSubDocument {

    /**
     * Adds no fields, so a section line carries only what KNumberedSubDocument gives it.
     */
    public DS_Sections() {

    }
}
