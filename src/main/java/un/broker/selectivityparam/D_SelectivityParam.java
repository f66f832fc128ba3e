package un.broker.selectivityparam;

import so.kernel.core.DataSet;
import un.kernel.core.KDocument;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.rules.KR_DataMandatory;

/**
 * Document D_SelectivityParam: the selectivity parameters of a customs office
 * for its export and/or import declarations.
 */
public class D_SelectivityParam extends KDocument implements C_SelectivityParam {

    public D_SelectivityParam() {
        key("CUO");
        key("EXP");
        key("IMP");
        add("LNG");
        DataSet cuo = seg("CUO");
        cuo.add("COD");
        cuo.add("NAM");
        ds("CUO").de("COD").addRule(KR_DataMandatory.sharedInstance(), KernelEventConstants.DATA_VERIFY);
        add("EXP").setContentSilently(Boolean.FALSE);
        add("IMP").setContentSilently(Boolean.FALSE);
    }
}
