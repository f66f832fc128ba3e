/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.persistence): the
 * stream a window reads its saved state from.
 */
package so.kernel.core.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class DesktopInputStream extends ObjectInputStream {
    public DesktopInputStream(InputStream in) throws IOException { super(in); }
}
