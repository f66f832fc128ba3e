/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.events): the
 * verification event of a field (DATA_VERIFY, 19).
 */
package so.kernel.core.events;

import so.kernel.core.Data;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

public class DataVerify extends KernelEvent {
    public DataVerify(Data field) { super(field, KernelEventConstants.DATA_VERIFY); }
}
