/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.persistence): the
 * stream a window saves its state to when the desktop is saved.
 */
package so.kernel.core.persistence;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class DesktopOutputStream extends ObjectOutputStream {
    public DesktopOutputStream(OutputStream out) throws IOException { super(out); }
}
