package un.broker.serial.exi;

/**
 * Constants of the document D_Exi (exit note numbering series).
 */
public interface C_Exi {
}
