package un.broker.sharedUtils;

import java.util.Date;

import so.kernel.core.KernelEvent;
import so.kernel.server.AppServer;

/**
 * The server's date and time: a Date set from the server's clock.
 */
public class ServerTime extends Date {

    public ServerTime() {
        super();
    }

    /** Sets this date to the server's current time. */
    public void initServerDate(Object doc, KernelEvent e) {
        // Unlike ServerDate, this keeps the time of day, though the method keeps the same name.
        setTime(AppServer.get().now().getTime());
    }
}
