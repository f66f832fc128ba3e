package un.broker.whsextdly;

import java.util.Date;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import so.kernel.core.KNumberedSubDataSet;
import un.adtcommons.client.visual.DHMMapManager;
import un.kernel.core.HistorizedModelDelegator;

/**
 * Document D_WhsExtDly: the extension (in days) of the warehouse delay of the
 * selected products of a declaration or of an owner in a warehouse.
 */
public class D_WhsExtDly extends KDocument implements C_WhsExtDly {

    public D_WhsExtDly() {
        add("COD");
        // WDE starts with the time the document is built, set silently rather than as an entry.
        add("WDE").setContentSilently(new Date());
        add("LNG");
        add("DLY");
        DataSet own = seg("OWN");
        own.add("COD");
        own.add("NAM");
        // Nested segment IDE.CUO with a single COD field.
        seg("IDE").seg("CUO").add("COD");
        DataSet dec = seg("DEC");
        dec.add("COD");
        // DEC.REF is a sub-segment holding YER and NBR.
        dec.seg("REF").add("YER");
        dec.seg("REF").add("NBR");
        // TMP and SEL are two numbered lists of the same DS_Prd type, so a line of one has every
        // field of the other.
        addData(new KNumberedSubDataSet("TMP", DS_Prd.class));
        addData(new KNumberedSubDataSet("SEL", DS_Prd.class));
    }

    /** The historized model of a reference table, keyed on a column. */
    public HistorizedModelDelegator htModel(String table, int col) {
        return DHMMapManager.getModel(this, table, col);
    }
}
