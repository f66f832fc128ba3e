package un.broker.inspact;

/**
 * Constants of the document D_InspAct (inspection act of a declaration).
 */
public interface C_InspAct {
}
