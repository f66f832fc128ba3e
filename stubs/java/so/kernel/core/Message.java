/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): an error or
 * warning message of a document.
 */
package so.kernel.core;

public class Message {

    private final String message;
    private final int status;

    public Message(String message) {
        this(message, Data.ERROR);
    }

    public Message(String message, int status) {
        this.message = message;
        this.status = status;
    }

    public String getMessage() { return message; }
    public int getStatus() { return status; }
    @Override
    public String toString() { return message; }
}
