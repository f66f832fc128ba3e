package un.broker.admitmsel;

/**
 * Constants of the document D_AdmItmSel (item selectivity of other administrations).
 */
public interface C_AdmItmSel {
}
