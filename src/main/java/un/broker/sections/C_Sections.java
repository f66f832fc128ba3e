package un.broker.sections;

/**
 * Constants of document D_Sections (the code names its data by string, so there are none).
 */
public interface C_Sections {
}
