package un.broker.criteria;

import so.kernel.core.KDocument;
import so.kernel.core.KNumberedSubDataSet;

/**
 * Document D_Criteria: the selectivity criteria that selected a declaration
 * (or one of its items), and the details of the chosen criterion.
 */
public class D_Criteria extends KDocument implements C_Criteria {

    public D_Criteria() {
        // The keys reach down to an item (ITM) of the declaration.
        key("YER");
        key("CUO");
        key("DEC");
        key("NBR");
        key("ITM");
        key("ADM");
        add("LNG");
        add("IMP");
        add("EXP");
        add("COD");
        add("TXT");
        // CRI holds one numbered DS_Itm per criterion.
        addData(new KNumberedSubDataSet("CRI", DS_Itm.class));
    }
}
