package un.broker.examiners;

/**
 * Constants of document D_Examiners (the code names its data by string, so there are none).
 */
public interface C_Examiners {
}
