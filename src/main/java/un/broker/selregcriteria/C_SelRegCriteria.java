package un.broker.selregcriteria;

/**
 * Constants of document D_SelRegCriteria (the code names its data by string, so there are none).
 */
public interface C_SelRegCriteria {
}
