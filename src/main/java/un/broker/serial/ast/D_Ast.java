package un.broker.serial.ast;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import so.kernel.core.DataField;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.rules.KR_DataMandatory;

/**
 * Document D_Ast: a numbering series of the assessments: the year, the type
 * of document (DTI), the customs office and the serial letter, with the
 * first and current number.
 */
public class D_Ast extends KDocument implements C_Ast {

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
        for (DataField k : new DataField[] {de("YER"), de("DTI"), sit.de("COD"), de("CHR")}) k.addRule(KR_DataMandatory.sharedInstance(), KernelEventConstants.DATA_VERIFY);
        DataSet ser = seg("SER");
        ser.add("INI");
        ser.add("CUR");
    }
}
