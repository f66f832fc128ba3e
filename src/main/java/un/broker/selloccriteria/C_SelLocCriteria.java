package un.broker.selloccriteria;

/**
 * Constants of document D_SelLocCriteria (the code names its data by string, so there are none).
 */
public interface C_SelLocCriteria {
}
