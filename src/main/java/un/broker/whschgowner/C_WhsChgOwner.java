package un.broker.whschgowner;

/**
 * Constants of the document D_WhsChgOwner (change of the owner of goods in a warehouse).
 */
public interface C_WhsChgOwner {
}
