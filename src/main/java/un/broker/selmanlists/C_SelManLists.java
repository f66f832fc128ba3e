package un.broker.selmanlists;

/**
 * Constants of document D_SelManLists (the code names its data by string, so there are none).
 */
public interface C_SelManLists {
}
