package un.broker.sharedUtils;

import java.util.Date;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;

/**
 * The date of the server, for the rules that must date a check with it
 * rather than with the clock of the desktop.
 */
public class ServerDate extends Date {

    private static final long serialVersionUID = 1L;

    public ServerDate() {
        super();
    }

    /**
     * Sets this date to the server's time. The document's server runs with
     * this desktop, on its clock.
     *
     * @param doc the document whose server is asked
     * @param e   the event the date is wanted for
     */
    public void initServerDate(Document doc, KernelEvent e) {
        setTime(System.currentTimeMillis());
    }
}
