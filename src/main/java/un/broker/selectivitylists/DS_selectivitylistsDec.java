package un.broker.selectivitylists;

import so.kernel.core.KNumberedSubDocument;

/**
 * A line of the Dec list of a selectivity list.
 */
public class DS_selectivitylistsDec extends KNumberedSubDocument implements C_selectivitylists {

    /**
     * Holds COD and NAM, the two fields fillCmp copies.
     */
    public DS_selectivitylistsDec() {
        add("COD");
        add("NAM");
    }
}
