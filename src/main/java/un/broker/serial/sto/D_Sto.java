package un.broker.serial.sto;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;

/**
 * Document D_Sto: a numbering series of the SAD validations of one
 * declarant: the year, the customs office, the declarant and the serial
 * letter, with the first and current number.
 */
public class D_Sto extends KDocument implements C_Sto {

    /**
     * There is one series per year, office, declarant and serial character. SIT.COD and DEC.COD
     * are both key and mandatory; names, INI and CUR are optional.
     */
    public D_Sto() {
        key("YER");
        getKeys().seg("SIT").add("COD");
        getKeys().seg("DEC").add("COD");
        key("CHR");
        add("YER");
        add("CHR");
        add("LNG");
        DataSet sit = seg("SIT");
        sit.add("COD");
        sit.add("NAM");
        DataSet dec = seg("DEC");
        dec.add("COD");
        dec.add("NAM");
        mandatory(de("YER"), sit.de("COD"), dec.de("COD"), de("CHR"));
        DataSet ser = seg("SER");
        ser.add("INI");
        ser.add("CUR");
    }
}
