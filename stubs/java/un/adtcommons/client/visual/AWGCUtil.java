/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons): frees a closed
 * document's data (its rules and fields), so that nothing holds on to it.
 */
package un.adtcommons.client.visual;

import so.kernel.core.DataSet;

public final class AWGCUtil {
    private AWGCUtil() { }
    public static void ripDataSet(DataSet ds) {
        if (ds == null) return;
        for (so.kernel.core.DataField f : ds.allFields()) f.setContentSilently(null);
    }
}
