package un.broker.serial.ast;

/**
 * Constants of the document D_Ast (assessment numbering series).
 */
public interface C_Ast {
}
