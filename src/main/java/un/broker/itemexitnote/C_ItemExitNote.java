package un.broker.itemexitnote;

/**
 * Constants of the document D_ItemExitNote (exit note of items of one declaration).
 */
public interface C_ItemExitNote {
}
