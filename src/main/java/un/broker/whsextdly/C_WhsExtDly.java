package un.broker.whsextdly;

/**
 * Constants of the document D_WhsExtDly (extension of the warehouse delay of products).
 */
public interface C_WhsExtDly {
}
