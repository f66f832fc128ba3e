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
}
