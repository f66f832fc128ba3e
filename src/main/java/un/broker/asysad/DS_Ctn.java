/*
 * Declares the fields of one container row; D_asysad.field splits dotted names such as ITM.NBR and
 * PKG.TYP into nested segments ITM and PKG before adding the last part.
 */
package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document DS_Ctn: a container of the declaration (CTN).
 */
public class DS_Ctn extends KNumberedSubDocument {

    public DS_Ctn() {
        D_asysad.field(this, "FUL");
        D_asysad.field(this, "GDS");
        D_asysad.field(this, "IDT");
        D_asysad.field(this, "ITM.NBR");
        D_asysad.field(this, "PKG.NBR");
        D_asysad.field(this, "PKG.TYP");
        D_asysad.field(this, "PKG.WGT");
        D_asysad.field(this, "TYP");
        D_asysad.field(this, "WTC");
    }
}
