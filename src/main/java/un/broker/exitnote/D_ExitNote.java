package un.broker.exitnote;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import un.kernel.core.HistorizedModelDelegator;
import so.kernel.core.KNumberedSubDataSet;

/**
 * Document D_ExitNote: the exit note of whole declarations of a declarant
 * (optionally of one office and transit shed) with their items.
 */
public class D_ExitNote extends KDocument implements C_ExitNote {

    public D_ExitNote() {
        // The key is office, year, serial and number, in this order.
        key("CUO");
        key("YEA");
        key("SER");
        key("NBR");
        fields(this,
            "LNG",
            "IDE.CUO.COD",
            "IDE.CUO.NAM",
            "IDE.YEA",
            "IDE.SER",
            "IDE.NBR",
            "VAL.DAT",
            "VAL.TIM",
            "VAL.USR",
            "EXT.USR",
            "EXT.DAT",
            "EXT.TIM",
            "DEC.COD",
            "DEC.NAM",
            "SHD.COD");
        // Each item is a numbered DS_Itm under ITM.
        addData(new KNumberedSubDataSet("ITM", DS_Itm.class));
    }

    /** The model of a column (by position) of a reference table. */
    public HistorizedModelDelegator htModel(String table, int column) {
        // A new delegator is made at each call; column 0 is the first.
        return new HistorizedModelDelegator(table, column);
    }

    /** Adds the fields of dotted paths, with the segments they need. */
    private static void fields(DataSet root, String... paths) {
        for (String p : paths) {
            String[] parts = p.split("\\.");
            DataSet d = root;
            // All parts but the last are segments; the last is the field, e.g. "IDE.CUO.NAM" adds
            // NAM under IDE and CUO.
            for (int i = 0; i < parts.length - 1; i++) d = d.seg(parts[i]);
            d.add(parts[parts.length - 1]);
        }
    }
}
