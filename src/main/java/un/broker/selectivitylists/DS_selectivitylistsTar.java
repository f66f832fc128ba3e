package un.broker.selectivitylists;

import so.kernel.core.KNumberedSubDocument;

/**
 * A line of the Tar list of a selectivity list.
 */
public class DS_selectivitylistsTar extends KNumberedSubDocument implements C_selectivitylists {

    /**
     * Holds only a code, so fillCmp copies only COD into it.
     */
    public DS_selectivitylistsTar() {
        add("COD");
    }
}
