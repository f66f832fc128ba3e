/*
 * Stand-in for the application server (in-process): a refusal of the server.
 */
package so.kernel.server;

public class ServerException extends Exception {

    public ServerException(String message) {
        super(message);
    }
}
