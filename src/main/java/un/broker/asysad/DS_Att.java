/*
 * Defines one attached document of an item; D_asysad.field and D_asysad.date add each field, and
 * DAT is the only field given the Date type.
 */
package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document DS_Att: an attached document of an item (ITM.ATD.DOC).
 */
public class DS_Att extends KNumberedSubDocument {

    public DS_Att() {
        D_asysad.field(this, "AUT");
        D_asysad.field(this, "COD");
        D_asysad.date(this, "DAT");
        D_asysad.field(this, "NAM");
        D_asysad.field(this, "REF");
        D_asysad.field(this, "RUL");
        D_asysad.field(this, "IMG");
        D_asysad.field(this, "SCAN_EDOC");
        D_asysad.field(this, "RNK");
    }
}
