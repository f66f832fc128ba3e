/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.search): the
 * reading end of a result channel (commands and results).
 */
package so.kernel.core.search;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class SearchResultInputStream extends ObjectInputStream {
    public SearchResultInputStream(InputStream in) throws IOException { super(in); }
    public ResultItem readResult() throws IOException {
        try { return (ResultItem) readObject(); } catch (ClassNotFoundException e) { throw new IOException(e); }
    }
}
