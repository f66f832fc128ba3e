/*
 * Stand-in for the ASYCUDA kernel (un.kernel.util): the texts of the errors
 * the server answers, by number.
 */
package un.kernel.util;

public interface AWError {

    String[] genErrorFromServer2 = {
        "Unknown error", "Document not found", "Document already exists", "Document is locked",
        "Operation not allowed", "Invalid status", "Invalid keys", "Access denied", "Invalid date",
        "Document has been modified", "Server not available", "Database error", "Invalid office",
        "Invalid user", "Invalid operation", "Record expired", "Record not yet valid", "Invalid period",
        "Deletion only permitted on records with a begin date in the future",
    };

    /** The messages of the server's error numbers (from 1000). */
    String[] genErrorFromServer = genErrorFromServer2;
}
