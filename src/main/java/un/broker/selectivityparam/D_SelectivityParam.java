package un.broker.selectivityparam;

import so.kernel.core.DataSet;
import un.kernel.core.KDocument;

/**
 * Document D_SelectivityParam: the selectivity parameters of a customs office
 * for its export and/or import declarations.
 */
public class D_SelectivityParam extends KDocument implements C_SelectivityParam {

    public D_SelectivityParam() {
        // There is one record per office and flow pair. EXP and IMP are keys, and both start
        // false.
        key("CUO");
        key("EXP");
        key("IMP");
        add("LNG");
        DataSet cuo = seg("CUO");
        cuo.add("COD");
        cuo.add("NAM");
        mandatory(ds("CUO").de("COD"));
        add("EXP").setContentSilently(Boolean.FALSE);
        add("IMP").setContentSilently(Boolean.FALSE);
    }
}
