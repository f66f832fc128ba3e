package un.broker.selectivitylists;

import so.kernel.core.KNumberedSubDocument;

/**
 * A line of the Cmp list of a selectivity list.
 */
public class DS_selectivitylistsCmp extends KNumberedSubDocument implements C_selectivitylists {

    /**
     * Holds COD and NAM, the two fields fillCmp copies.
     */
    public DS_selectivitylistsCmp() {
        add("COD");
        add("NAM");
    }
}
