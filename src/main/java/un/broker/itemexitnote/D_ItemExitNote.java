/*
 * Declares the data layout of the item exit note. It sets four keys, adds header fields from
 * dotted paths that create their nested segments, and adds a numbered ITM sub-data set whose
 * entries are DS_Itm sub-documents. htModel hands out a reference-table column model on request.
 */
package un.broker.itemexitnote;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import un.kernel.core.HistorizedModelDelegator;
import so.kernel.core.KNumberedSubDataSet;

/**
 * Document D_ItemExitNote: the exit note of chosen items of one declaration.
 */
public class D_ItemExitNote extends KDocument implements C_ItemExitNote {

    public D_ItemExitNote() {
        key("CUO");
        key("YEA");
        key("SER");
        key("NBR");
        // A dotted path builds nested segments: "DEC.REF.YEA" goes into segment DEC, then its
        // segment REF, and adds field YEA there; "LNG" is added directly to the root.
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
            "STA",
            "MAN.REF",
            "DEC.COD",
            "DEC.NAM",
            "DEC.REF.YEA",
            "DEC.REF.NBR",
            "REG.YEA",
            "REG.SER",
            "REG.NBR",
            "REG.DAT",
            "ASS.YEA",
            "ASS.SER",
            "ASS.NBR",
            "ASS.DAT",
            "SHD.COD",
            "TPT.IDE",
            "TPT.INF",
            "TPT.NAT.COD",
            "TPT.NAT.NAM",
            "EXT.PLC",
            "EXT.DAT",
            "EXT.TIM",
            "EXT.USR");
        // Each entry in ITM is a numbered DS_Itm holding one chosen item.
        addData(new KNumberedSubDataSet("ITM", DS_Itm.class));
    }

    /** The model of a column (by position) of a reference table. */
    public HistorizedModelDelegator htModel(String table, int column) {
        // A new delegator is created on every call; nothing is cached.
        return new HistorizedModelDelegator(table, column);
    }

    /** Adds the fields of dotted paths, with the segments they need. */
    private static void fields(DataSet root, String... paths) {
        for (String p : paths) {
            // The dot is escaped because split takes a regular expression, in which a bare "."
            // matches any character.
            String[] parts = p.split("\\.");
            DataSet d = root;
            // The loop stops one part short, so the last part becomes the field. For "IDE.CUO.COD"
            // it steps into IDE and then CUO and adds COD; a path with no dot skips the loop.
            for (int i = 0; i < parts.length - 1; i++) d = d.seg(parts[i]);
            d.add(parts[parts.length - 1]);
        }
    }
}
