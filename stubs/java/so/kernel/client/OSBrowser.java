/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): the link to
 * the system's browser. It records the file or address it is given (and says
 * so on the console); it opens nothing.
 */
package so.kernel.client;

import java.util.ArrayList;
import java.util.List;

public final class OSBrowser {

    private static final List<String> SHOWN = new ArrayList<>();

    private OSBrowser() { }

    public static synchronized void displayURL(String url) {
        SHOWN.add(url);
        System.out.println("OSBrowser: " + url);
    }

    /** The addresses given so far, oldest first. */
    public static synchronized List<String> getDisplayed() {
        return new ArrayList<>(SHOWN);
    }
}
