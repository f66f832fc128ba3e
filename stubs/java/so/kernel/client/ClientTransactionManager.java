/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): starts a
 * search of a binder's documents on the server; the answer is a "wild card"
 * whose results are then read through a result channel (see
 * DesktopMain.registerWildCard).
 */
package so.kernel.client;

import java.util.ArrayList;
import java.util.List;

import so.kernel.core.search.ResultItem;
import so.kernel.core.search.SearchCriteria;
import so.kernel.server.AppServer;
import so.kernel.server.Record;

public final class ClientTransactionManager {
    private ClientTransactionManager() { }

    /** The found documents of a search, waiting to be read. */
    public static final class WildCard {
        final List<ResultItem> results;
        WildCard(List<ResultItem> r) { results = r; }
    }

    /** Searches the binder's stored documents meeting the criteria. */
    public static Object find(String binderName, int shortcutId, SearchCriteria criteria, Object options) {
        List<ResultItem> out = new ArrayList<>();
        for (Record r : AppServer.get().records(binderName)) {
            if (r.data == null || !criteria.matches(r.data)) continue;
            so.kernel.core.DataSet doc = new so.kernel.core.DataSet();
            so.kernel.core.DataSet normal = (so.kernel.core.DataSet) r.data.clone();
            normal.setName("normal");
            doc.addData(normal);
            so.kernel.core.DataSet keys = r.keys == null ? new so.kernel.core.DataSet("keys") : (so.kernel.core.DataSet) r.keys.clone();
            keys.setName("keys");
            doc.addData(keys);
            out.add(new ResultItem(doc, keys));
        }
        return new WildCard(out);
    }
}
