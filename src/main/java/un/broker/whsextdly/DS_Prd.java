package un.broker.whsextdly;

import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document of D_WhsExtDly: one warehoused product (a lot) with its end date.
 */
public class DS_Prd extends KNumberedSubDocument implements C_WhsExtDly {

    /**
     * D_WhsExtDly uses this one class for both its TMP and SEL lists, so their lines have the same
     * fields.
     */
    public DS_Prd() {
        add("COD");
        add("SPC");
        add("UOM");
        add("CTY");
        add("QTY");
        add("DAT");
        add("INSTANCE_ID");
    }
}
