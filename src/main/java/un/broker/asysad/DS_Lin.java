/*
 * Defines one line-transaction row: CUO.COD nests under a CUO segment, AUT.REF under AUT, and DAT
 * is the only date-typed field.
 */
package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document DS_Lin: a line transaction (LIN).
 */
public class DS_Lin extends KNumberedSubDocument {

    public DS_Lin() {
        D_asysad.field(this, "AUT.REF");
        D_asysad.field(this, "CUO.COD");
        D_asysad.date(this, "DAT");
        D_asysad.field(this, "LIN");
        D_asysad.field(this, "SFT");
        D_asysad.field(this, "TIM");
    }
}
