package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document DS_Tax: a tax line of an item (ITM.TAX.LIN).
 */
public class DS_Tax extends KNumberedSubDocument {

    public DS_Tax() {
        D_asysad.field(this, "AMT");
        // BSE gets no format here, unlike in DS_AstTax and DS_Gtx, so it keeps the default.
        D_asysad.field(this, "BSE");
        D_asysad.field(this, "COD");
        D_asysad.field(this, "DSC");
        D_asysad.field(this, "MOP");
        D_asysad.field(this, "RAT");
        D_asysad.field(this, "TYP");
    }
}
