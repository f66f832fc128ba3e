package un.broker.detailexitnote;

/**
 * Constants of the document D_DetailExitNote (gate pass).
 */
public interface C_DetailExitNote {
}
