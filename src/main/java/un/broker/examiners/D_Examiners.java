package un.broker.examiners;

import so.kernel.core.DataSet;
import un.kernel.core.KDocument;

/**
 * Document D_Examiners: an examiner (or chief examiner) of a section of a
 * customs office, with his status and workload.
 */
public class D_Examiners extends KDocument implements C_Examiners {

    public D_Examiners() {
        // The key is office, section and code; the same three are mandatory below.
        key("CUO");
        key("SEC");
        key("COD");
        add("LNG");
        DataSet cuo = seg("CUO");
        cuo.add("COD");
        cuo.add("NAM");
        add("SEC");
        add("COD");
        // An examiner cannot be stored without an office code, a section and a code.
        mandatory(ds("CUO").de("COD"), de("SEC"), de("COD"));
        add("NAM");
        add("STA");
        add("DCL");
        add("WLD");
        add("WRN");
        add("CHF");
    }
}
