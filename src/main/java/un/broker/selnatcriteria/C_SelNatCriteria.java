package un.broker.selnatcriteria;

/**
 * Constants of document D_SelNatCriteria (the code names its data by string, so there are none).
 */
public interface C_SelNatCriteria {
}
