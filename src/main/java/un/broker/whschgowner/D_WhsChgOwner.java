package un.broker.whschgowner;

import java.util.Date;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import so.kernel.core.KNumberedSubDataSet;
import un.adtcommons.client.visual.DHMMapManager;
import un.kernel.core.HistorizedModelDelegator;

/**
 * Document D_WhsChgOwner: a quantity of a product held in a warehouse that
 * moves from its owner to a new owner, with a new warehouse delay.
 */
public class D_WhsChgOwner extends KDocument implements C_WhsChgOwner {

    public D_WhsChgOwner() {
        add("COD");
        // WDE starts with the time the document is built, set silently rather than as an entry.
        add("WDE").setContentSilently(new Date());
        add("LNG");
        DataSet own = seg("OWN");
        own.add("COD");
        own.add("NAM");
        DataSet now = seg("NOW");
        now.add("COD");
        now.add("NAM");
        DataSet itm = seg("ITM");
        itm.add("HSC");
        itm.add("SPC");
        itm.add("UOM");
        itm.add("CTY");
        itm.add("QTY");
        itm.add("MVT");
        itm.add("DLY");
        // Only QTY, MVT and DLY of the ITM segment are mandatory; no field of OWN or NOW is.
        mandatory(itm.de("QTY"), itm.de("MVT"), itm.de("DLY"));
        // TMP is a numbered list of DS_Prd product lines.
        addData(new KNumberedSubDataSet("TMP", DS_Prd.class));
    }

    /** The historized model of a reference table, keyed on a column. */
    public HistorizedModelDelegator htModel(String table, int col) {
        // Delegates to DHMMapManager with this document as the owner of the model.
        return DHMMapManager.getModel(this, table, col);
    }
}
