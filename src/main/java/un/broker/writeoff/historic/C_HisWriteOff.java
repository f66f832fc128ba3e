package un.broker.writeoff.historic;

/**
 * Constants of the document D_HisWriteOff (historic write-off).
 */
public interface C_HisWriteOff {
}
