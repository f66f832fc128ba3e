package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document DS_AstTax: a line of the item-tax summary of the assessment notice (AST.ITX).
 */
public class DS_AstTax extends KNumberedSubDocument {

    public DS_AstTax() {
        // Fields go through D_asysad.field, where a dotted name would create segments; these names
        // have no dots.
        D_asysad.field(this, "AMT");
        D_asysad.field(this, "BSE").setFormat("NMU"); // the tax base, shown on no page, reads in the decimals of its amount
        D_asysad.field(this, "COD");
        D_asysad.field(this, "DSC");
        D_asysad.field(this, "MOP");
        D_asysad.field(this, "RAT");
    }
}
