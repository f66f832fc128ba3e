package un.broker.bol;

/**
 * Constants of the document D_Bol (bill of lading of a manifest).
 */
public interface C_Bol {
}
