package un.broker.sections;

import so.kernel.core.KNumberedSubDocument;

/**
 * A goods location (shed) of a section: code and name.
 */
public class DS_SectionsLoc extends KNumberedSubDocument implements C_Sections {

    /**
     * COD and NAM must match the fields that D_Sections.fillLoc copies.
     */
    public DS_SectionsLoc() {
        add("COD");
        add("NAM");
    }
}
