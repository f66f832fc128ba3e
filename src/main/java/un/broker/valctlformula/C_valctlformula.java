package un.broker.valctlformula;

/**
 * Constants of the document D_valctlformula (valuation formula).
 */
public interface C_valctlformula {
}
