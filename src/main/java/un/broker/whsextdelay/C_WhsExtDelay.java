package un.broker.whsextdelay;

/**
 * Constants of the document D_WhsExtDelay (extension of the warehouse delay of a declaration).
 */
public interface C_WhsExtDelay {
}
