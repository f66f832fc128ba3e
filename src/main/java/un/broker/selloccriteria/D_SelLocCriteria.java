package un.broker.selloccriteria;

import so.kernel.core.DataSet;
import un.kernel.core.KDocument;

/**
 * Document D_SelLocCriteria: a local (customs office) selectivity criteria: code, administration,
 * validity period, export/import flags, documentation and the criteria text.
 */
public class D_SelLocCriteria extends KDocument implements C_SelLocCriteria {

    public D_SelLocCriteria() {
        // Keyed by office, code and begin date, so each begin date starts a separate record for
        // the same office and code.
        key("CUO");
        DataSet cuo = seg("CUO");
        cuo.add("COD");
        cuo.add("NAM");
        key("COD");
        key("BEG");
        add("LNG");
        add("COD");
        add("ADM");
        DataSet dat = seg("DAT");
        dat.add("BEG");
        dat.add("END");
        mandatory(ds("CUO").de("COD"), de("COD"), dat.de("BEG"));
        add("EXP").setContentSilently(Boolean.FALSE);
        add("IMP").setContentSilently(Boolean.FALSE);
        add("DOC");
        add("CRI");
    }
}
