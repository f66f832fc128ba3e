package un.broker.valctlfile;

/**
 * Constants of the document D_valctlfile (valuation control file).
 */
public interface C_valctlfile {
}
