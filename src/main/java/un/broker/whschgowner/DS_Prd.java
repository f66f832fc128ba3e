package un.broker.whschgowner;

import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document of D_WhsChgOwner: one product an owner holds in the warehouse.
 */
public class DS_Prd extends KNumberedSubDocument implements C_WhsChgOwner {

    /**
     * The fields of one product line of the numbered TMP list of D_WhsChgOwner.
     */
    public DS_Prd() {
        add("COD");
        add("SPC");
        add("CTY");
        add("QTY");
        add("UOM");
    }
}
