/*
 * Defines one numbered line of the criteria document: flat fields, plus BEG and END segments
 * holding a date and a CUO segment holding a code and a name.
 */
package un.broker.criteria;

import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document of D_Criteria: one criterion of the hit.
 */
public class DS_Itm extends KNumberedSubDocument implements C_Criteria {

    public DS_Itm() {
        add("COD");
        add("LVL");
        add("RDM");
        add("ITM");
        add("IMP");
        add("EXP");
        add("TXT");
        seg("BEG").add("DAT");
        seg("END").add("DAT");
        seg("CUO").add("COD");
        seg("CUO").add("NAM");
    }
}
