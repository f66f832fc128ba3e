/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.exceptions): the
 * server cannot be reached for the moment.
 */
package so.kernel.core.exceptions;

public class ServerTemporaryOutException extends Exception {
    public ServerTemporaryOutException(String m) { super(m); }
}
