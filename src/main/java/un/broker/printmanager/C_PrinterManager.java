package un.broker.printmanager;

/**
 * Constants of the document D_PrinterManager (print jobs of declarations and exit notes).
 */
public interface C_PrinterManager {
}
