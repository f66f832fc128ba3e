package un.broker.sharedUtils;

import java.util.Calendar;
import java.util.Date;

import so.kernel.core.KernelEvent;
import so.kernel.server.AppServer;

/**
 * The server's date (today, without the time): a Date set from the server's
 * clock by initServerDate.
 */
public class ServerDate extends Date {

    public ServerDate() {
        super();
    }

    /** Sets this date to the server's day. */
    public void initServerDate(Object doc, KernelEvent e) {
        Calendar c = Calendar.getInstance();
        c.setTime(AppServer.get().now());
        // Clearing hour through millisecond gives midnight in the JVM's default time zone; for
        // example, 14:32:05.120 becomes 00:00:00.000 of the same day.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        setTime(c.getTimeInMillis());
    }
}
