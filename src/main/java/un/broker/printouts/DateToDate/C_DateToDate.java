package un.broker.printouts.DateToDate;

/**
 * Constants of the document D_DateToDate (date to date report request).
 */
public interface C_DateToDate {
}
