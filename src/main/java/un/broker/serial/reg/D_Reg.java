package un.broker.serial.reg;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;

/**
 * Document D_Reg: a numbering series of the SAD registrations: the year, the
 * customs office and the serial letter, with the first and current number.
 */
public class D_Reg extends KDocument implements C_Reg {

    /**
     * There is one series per year, office code and serial character. All three are key and
     * mandatory, while INI and CUR are optional.
     */
    public D_Reg() {
        key("YER");
        getKeys().seg("SIT").add("COD");
        key("CHR");
        add("YER");
        add("CHR");
        add("LNG");
        DataSet sit = seg("SIT");
        sit.add("COD");
        sit.add("NAM");
        mandatory(de("YER"), sit.de("COD"), de("CHR"));
        DataSet ser = seg("SER");
        ser.add("INI");
        ser.add("CUR");
    }
}
