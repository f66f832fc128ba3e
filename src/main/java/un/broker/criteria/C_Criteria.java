package un.broker.criteria;

/**
 * Constants of the document D_Criteria (selectivity criteria of a hit).
 */
public interface C_Criteria {
}
