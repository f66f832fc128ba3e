package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document DS_Gtx: a global tax line (GTX.GLT).
 */
public class DS_Gtx extends KNumberedSubDocument {

    public DS_Gtx() {
        D_asysad.field(this, "AMT");
        D_asysad.field(this, "BSE").setFormat("NMU"); // the tax base, shown on no page, reads in the decimals of its amount
        D_asysad.field(this, "COD");
        D_asysad.field(this, "DSC");
        D_asysad.field(this, "MOP");
        D_asysad.field(this, "RAT");
        // TYP is the one field DS_AstTax lacks; otherwise both lines share names and the BSE
        // format.
        D_asysad.field(this, "TYP");
    }
}
