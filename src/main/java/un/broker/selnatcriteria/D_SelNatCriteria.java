package un.broker.selnatcriteria;

import so.kernel.core.DataSet;
import un.kernel.core.KDocument;

/**
 * Document D_SelNatCriteria: a national selectivity criteria: code, administration,
 * validity period, export/import flags, documentation and the criteria text.
 */
public class D_SelNatCriteria extends KDocument implements C_SelNatCriteria {

    public D_SelNatCriteria() {

        // Keyed by code and begin date. Unlike D_SelLocCriteria, no office is part of the key.
        key("COD");
        key("BEG");
        add("LNG");
        add("COD");
        add("ADM");
        DataSet dat = seg("DAT");
        dat.add("BEG");
        dat.add("END");
        mandatory(de("COD"), dat.de("BEG"));
        add("EXP").setContentSilently(Boolean.FALSE);
        add("IMP").setContentSilently(Boolean.FALSE);
        add("DOC");
        add("CRI");
    }
}
