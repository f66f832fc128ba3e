/*
 * Defines one supplier entry of SUPL: the INV.SPL fields fill a nested INV then SPL segment, SCAN1
 * holds a code and a name, and VDF.REF holds a number with a date-typed DAT, all added through
 * D_asysad's path helpers.
 */
package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document DS_Invoice: a supplier with its invoice data and scanned invoices (SUPL).
 */
public class DS_Invoice extends KNumberedSubDocument {

    public DS_Invoice() {
        D_asysad.field(this, "FLP11");
        D_asysad.field(this, "INV.SPL.AD2");
        D_asysad.field(this, "INV.SPL.ADD");
        D_asysad.field(this, "INV.SPL.CIT");
        D_asysad.field(this, "INV.SPL.CTY");
        D_asysad.field(this, "INV.SPL.FAX");
        D_asysad.field(this, "INV.SPL.NAM");
        D_asysad.field(this, "INV.SPL.TEL");
        D_asysad.field(this, "INV.SPL.ZIP");
        D_asysad.field(this, "SCAN1.COD");
        D_asysad.field(this, "SCAN1.NAM");
        D_asysad.date(this, "VDF.REF.DAT");
        D_asysad.field(this, "VDF.REF.NBR");
    }
}
