/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): the client end
 * of a result channel opened by the server (see DesktopMain.registerWildCard):
 * implRun reads the results from the socket, on its own thread.
 */
package so.kernel.core;

import java.net.Socket;

public abstract class KTLHandler {
    private volatile boolean finished;

    protected abstract void implRun(Socket socket);
    protected abstract void implReject();

    /** Runs the handler on the socket; finished when it returns. */
    public void run(Socket socket) {
        try { implRun(socket); } finally { finished = true; try { socket.close(); } catch (Exception e) { /* closed */ } }
    }

    public void reject() { implReject(); finished = true; }
    public boolean isFinished() { return finished; }
}
