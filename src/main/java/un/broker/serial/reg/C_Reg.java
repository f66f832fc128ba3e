package un.broker.serial.reg;

/**
 * Constants of the document D_Reg (SAD registration numbering series).
 */
public interface C_Reg {
}
