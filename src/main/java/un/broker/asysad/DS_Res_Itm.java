package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document DS_Res_Itm: an item of the server's remote-check answer: its
 * taxes (TAX.AMT, TAX.MOP, tax lines) and attached-document flag TAR.ATT.
 */
public class DS_Res_Itm extends KNumberedSubDocument {

    public DS_Res_Itm() {
        D_asysad.field(this, "TAX.AMT");
        D_asysad.field(this, "TAX.MOP");
        // Tax lines reuse DS_Tax, so an answer's tax line has the same fields as an item's.
        D_asysad.numbered(this, "TAX.LIN", DS_Tax.class);
        D_asysad.field(this, "TAR.ATT");
    }
}
