/*
 * Describes one previous document written off by the declaration, built through D_asysad's path
 * helpers: each name is split at its dots, so the four TAR.HSC fields share one TAR then HSC
 * segment, and the IDE.REG fields share one IDE then REG segment.
 */
package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document DS_Int: a previous document written off by the declaration (INT).
 */
public class DS_Int extends KNumberedSubDocument {

    public DS_Int() {
        D_asysad.field(this, "ARC");
        D_asysad.field(this, "GDS.ORG.CTY");
        D_asysad.field(this, "IDE.CUO.COD");
        // IDE.REG.DAT is the only field here that goes through D_asysad.date and so gets the Date
        // type.
        D_asysad.date(this, "IDE.REG.DAT");
        D_asysad.field(this, "IDE.REG.NBR");
        D_asysad.field(this, "IDE.REG.SER");
        D_asysad.field(this, "PCK.NBR");
        D_asysad.field(this, "PCP.NBR");
        D_asysad.field(this, "SPP.QTY");
        D_asysad.field(this, "SUP.QTY");
        D_asysad.field(this, "TAR.HSC.ART");
        D_asysad.field(this, "TAR.HSC.NB1");
        D_asysad.field(this, "TAR.HSC.NB2");
        D_asysad.field(this, "TAR.HSC.NB5");
        D_asysad.field(this, "VAL.CUR");
        D_asysad.field(this, "VAL.PRC");
        D_asysad.field(this, "VIP.WGT.NET");
        D_asysad.field(this, "VIT.WGT.NET");
    }
}
