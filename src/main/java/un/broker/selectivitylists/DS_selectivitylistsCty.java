package un.broker.selectivitylists;

import so.kernel.core.KNumberedSubDocument;

/**
 * A line of the Cty list of a selectivity list.
 */
public class DS_selectivitylistsCty extends KNumberedSubDocument implements C_selectivitylists {

    /**
     * Holds COD and NAM, the two fields fillCmp copies.
     */
    public DS_selectivitylistsCty() {
        add("COD");
        add("NAM");
    }
}
