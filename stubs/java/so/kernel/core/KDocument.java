/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): the document
 * class the project's D_ documents extend.
 */
package so.kernel.core;

public class KDocument extends Document {

    /** Declares fields mandatory: the framework's mandatory rule verifies them (DATA_VERIFY). */
    protected static void mandatory(DataField... fields) {
        for (DataField f : fields) f.addRule(so.kernel.core.rules.KR_DataMandatory.sharedInstance(), KernelEventConstants.DATA_VERIFY);
    }
}
