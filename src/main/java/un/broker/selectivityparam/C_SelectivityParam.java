package un.broker.selectivityparam;

/**
 * Constants of document D_SelectivityParam (the code names its data by string, so there are none).
 */
public interface C_SelectivityParam {
}
