/*
 * Lists the fields of one container line; dotted names become nested segments, so PCK.COD, PCK.NAM
 * and PCK.NBR share one PCK segment, and REM.PKA and REM.WGA share one REM segment.
 */
package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document DS_CtnLine: a container line (CTNLINE).
 */
public class DS_CtnLine extends KNumberedSubDocument {

    public DS_CtnLine() {
        D_asysad.field(this, "GDS.DSC");
        D_asysad.field(this, "GRS");
        D_asysad.field(this, "IDT");
        D_asysad.field(this, "PCK.COD");
        D_asysad.field(this, "PCK.NAM");
        D_asysad.field(this, "PCK.NBR");
        D_asysad.field(this, "REM.PKA");
        D_asysad.field(this, "REM.WGA");
    }
}
