package un.broker.admitmsel;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;

/**
 * Document D_AdmItmSel: the selectivity hit of another administration on a
 * declaration item, with its lane and documentation.
 */
public class D_AdmItmSel extends KDocument implements C_AdmItmSel {

    public D_AdmItmSel() {
        // The key is office, year, declaration, number, item and administration, in this order;
        // the SAD segment repeats the declaration's reference with its date.
        key("CUO");
        key("YEA");
        key("DEC");
        key("NBR");
        key("ITM");
        key("ADM");
        add("LNG");
        DataSet sad = seg("SAD");
        sad.add("CUO");
        sad.add("YEA");
        sad.add("DEC");
        sad.add("NBR");
        sad.add("DAT");
        add("ITM");
        add("ADM");
        add("HSC");
        add("GDSC");
        add("DSC1");
        add("DSC2");
        DataSet col = seg("PTY").seg("COL");
        col.add("IND");
        col.add("DSC");
    }
}
