package un.broker.serial.sto;

/**
 * Constants of the document D_Sto (SAD validation numbering series, per declarant).
 */
public interface C_Sto {
}
