package un.broker.exitnote;

/**
 * Constants of the document D_ExitNote (exit note of whole declarations).
 */
public interface C_ExitNote {
}
