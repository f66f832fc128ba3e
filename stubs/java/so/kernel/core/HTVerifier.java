/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): checks that a
 * historized reference table has a row with the given values (the server
 * stand-in's tables; the date is not used: the tables hold the valid rows).
 */
package so.kernel.core;

import java.util.Map;

import so.kernel.server.AppServer;

public class HTVerifier {
    public boolean contains(String table, Object date, String[] columns, Object[] values) {
        for (Map<String, String> row : AppServer.get().table(table)) {
            boolean all = true;
            for (int i = 0; i < columns.length && all; i++) {
                String v = row.get(columns[i]);
                all = v != null && values[i] != null && v.trim().equalsIgnoreCase(values[i].toString().trim());
            }
            if (all) return true;
        }
        return false;
    }
}
