/*
 * Stand-in for the ASYCUDA reference data access (un.kernel.core): the
 * reference tables of the server stand-in, read as a verifier.
 */
package un.kernel.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import so.kernel.server.AppServer;

public final class VerifierDelegator {

    private VerifierDelegator() { }

    public static ArefHTCompatible getVerifier(Object doc) {
        return new ArefHTCompatible() {
            public Iterator find(String table, Date date, String resultColumn, String keyColumn, Object value) {
                List<Object> out = new ArrayList<>();
                String v = value == null ? "" : value.toString().trim();
                for (Map<String, String> row : AppServer.get().table(table)) {
                    if (v.equalsIgnoreCase(row.get(keyColumn)) && row.get(resultColumn) != null) out.add(row.get(resultColumn));
                    // a number column (header "NAME:N") answers Doubles
                    if (v.equalsIgnoreCase(row.get(keyColumn)) && !row.getOrDefault(resultColumn + ":N", "").isEmpty()) out.add(Double.valueOf(row.get(resultColumn + ":N")));
                }
                return out.iterator();
            }

            public void closeIterator(Iterator it) { }
        };
    }
}
