/*
 * Stand-in for the ASYCUDA tax engine (un.asytax): asks the client whether a
 * scanned document of a code is attached (to the declaration or an item).
 */
package un.asytax.services.spi;

import so.kernel.core.DataSet;

public interface ScanVerifier {
    Boolean exists(DataSet doc, String code, Number itemNumber);
    Boolean exists(DataSet doc, String code);
}
