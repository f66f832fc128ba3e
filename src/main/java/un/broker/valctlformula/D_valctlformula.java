package un.broker.valctlformula;

import so.kernel.core.KDocument;

/**
 * Document D_valctlformula: a valuation formula (code, description and the
 * formula text) that the valuation control files refer to.
 */
public class D_valctlformula extends KDocument implements C_valctlformula {

    /**
     * Identified by COD alone; no field is declared mandatory.
     */
    public D_valctlformula() {
        key("COD");
        add("COD");
        add("NAM");
        add("FOR");
        add("LNG");
    }
}
