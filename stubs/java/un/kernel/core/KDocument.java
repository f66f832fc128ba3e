/*
 * Stand-in for the ASYCUDA kernel (un.kernel.core): the document class of the
 * AW modules; its reference tables come from the server stand-in.
 */
package un.kernel.core;

import so.kernel.core.ht.DefaultHistorizeModel;
import so.kernel.server.AppServer;

public class KDocument extends so.kernel.core.KDocument {

    /** Whether the document reads its reference tables through the ASYCUDA reference service. */
    public static boolean isUsingAref(Object doc) { return false; }

    /** The reference table through the reference service (null when it is not used). */
    public Object getArefHistorizeSO(String table) { return null; }

    /** The table as loaded on the client (null when it has no rows). */
    public DefaultHistorizeModel getHistorizeSnapshot(String table) {
        return AppServer.get().table(table).isEmpty() ? null : new DefaultHistorizeModel(table);
    }
}
