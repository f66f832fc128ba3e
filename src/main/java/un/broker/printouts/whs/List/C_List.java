package un.broker.printouts.whs.List;

/**
 * Constants of the document D_List (warehouse list request).
 */
public interface C_List {
}
