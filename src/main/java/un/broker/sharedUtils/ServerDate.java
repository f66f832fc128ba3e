package un.broker.sharedUtils;

import java.util.Date;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.server.AppServer;

/**
 * The date and time of the server (not of this desktop's clock): a Date set
 * by initServerDate.
 */
public class ServerDate extends Date {

    private static final long serialVersionUID = 1L;

    public ServerDate() {
        super();
    }

    /** Sets this date to the server's current time. */
    public void initServerDate(Document doc, KernelEvent e) {
        setTime(AppServer.get().currentTimeMillis());
    }
}
