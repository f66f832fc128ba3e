package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document DS_Sup: a supplementary unit of an item (ITM.TAR.SUP).
 */
public class DS_Sup extends KNumberedSubDocument {

    public DS_Sup() {
        // DS_Itm asks for rows 1 to 3 of these units on each new item.
        D_asysad.field(this, "COD");
        D_asysad.field(this, "NAM");
        D_asysad.field(this, "QTY");
    }
}
