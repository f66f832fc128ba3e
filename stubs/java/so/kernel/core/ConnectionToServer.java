/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): the connection
 * to the application server: a server event sent to a binder by name is
 * answered by that binder's handler of the in-process server stand-in.
 */
package so.kernel.core;

import so.kernel.core.events.ServerEvent;
import so.kernel.server.AppServer;

public class ConnectionToServer {
    private static final ConnectionToServer INSTANCE = new ConnectionToServer();
    public static ConnectionToServer getConnection() { return INSTANCE; }

    /** Sends the event (its data set and id) to the binder; answers the server's data set as a server event. */
    public ServerEvent applyEvent(String binderName, int shortcutId, ServerEvent e)
            throws so.kernel.core.exceptions.ServerTemporaryOutException, java.rmi.RemoteException {
        Document doc = new Document();
        doc.setParentShortcut(BinderShortcut.get(binderName));
        DataSet res;
        try {
            res = AppServer.get().handler(binderName).middleEvent(doc, e.getID(), e.getDataSet());
        } catch (Exception x) {
            throw new java.rmi.RemoteException(x.getMessage(), x);
        }
        ServerEvent answer = new ServerEvent(res, e.getID());
        answer.setDestination(binderName);
        return answer;
    }
}
