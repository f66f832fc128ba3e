/*
 * Stand-in for the ASYCUDA reference data access (un.kernel.core): finds
 * values in the historized reference tables.
 */
package un.kernel.core;

import java.util.Date;
import java.util.Iterator;

public interface ArefHTCompatible {

    /** The values of a column of the rows whose key column has the value (valid at the date). */
    Iterator find(String table, Date date, String resultColumn, String keyColumn, Object value);

    void closeIterator(Iterator it);

    /** Whether a row has all the values in the key columns. */
    default boolean contains(String table, Date date, String[] keyColumns, Object[] values) {
        for (java.util.Map<String, String> row : so.kernel.server.AppServer.get().table(table)) {
            boolean all = true;
            for (int i = 0; i < keyColumns.length; i++) {
                String v = values[i] == null ? "" : values[i].toString().trim();
                if (!v.equalsIgnoreCase(row.get(keyColumns[i]))) all = false;
            }
            if (all) return true;
        }
        return false;
    }

    /** The values of a column of the rows that have all the values in the key columns. */
    default Iterator find(String table, Date date, String resultColumn, String[] keyColumns, Object[] values) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (java.util.Map<String, String> row : so.kernel.server.AppServer.get().table(table)) {
            boolean all = true;
            for (int i = 0; i < keyColumns.length; i++) {
                String v = values[i] == null ? "" : values[i].toString().trim();
                if (!v.equalsIgnoreCase(row.get(keyColumns[i]))) all = false;
            }
            if (all && row.get(resultColumn) != null) out.add(row.get(resultColumn));
        }
        return out.iterator();
    }

    /** Whether a row has the value in the key column. */
    default boolean contains(String table, Date date, String keyColumn, Object value) {
        return contains(table, date, new String[] {keyColumn}, new Object[] {value});
    }
}
