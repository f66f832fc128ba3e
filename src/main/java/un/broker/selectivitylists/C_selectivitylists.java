package un.broker.selectivitylists;

/**
 * Constants of document D_selectivitylists (the code names its data by string, so there are none).
 */
public interface C_selectivitylists {
}
