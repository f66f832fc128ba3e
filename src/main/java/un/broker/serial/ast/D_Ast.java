package un.broker.serial.ast;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;

/**
 * Document D_Ast: a numbering series of the assessments: the year, the type
 * of document (DTI), the customs office and the serial letter, with the
 * first and current number.
 */
public class D_Ast extends KDocument implements C_Ast {

    /**
     * There is one series per year, document type, office code and serial character. All four are
     * key and mandatory, while INI and CUR are optional.
     */
    public D_Ast() {
        key("YER");
        key("DTI");
        getKeys().seg("SIT").add("COD");
        key("CHR");
        add("YER");
        add("DTI");
        add("CHR");
        add("LNG");
        DataSet sit = seg("SIT");
        sit.add("COD");
        sit.add("NAM");
        mandatory(de("YER"), de("DTI"), sit.de("COD"), de("CHR"));
        DataSet ser = seg("SER");
        ser.add("INI");
        ser.add("CUR");
    }
}
