package un.broker.detailexitnote;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import un.kernel.core.HistorizedModelDelegator;
import so.kernel.core.KNumberedSubDataSet;

/**
 * Document D_DetailExitNote: a gate pass, the lines (items, packages or
 * containers of declarations) leaving a customs area.
 */
public class D_DetailExitNote extends KDocument implements C_DetailExitNote {

    public D_DetailExitNote() {
        // The document's keys are CUO, YEA, SER and NBR.
        key("CUO");
        key("YEA");
        key("SER");
        key("NBR");
        fields(this,
            "LNG",
            "WDE",
            "INSTANCE_ID",
            "IDE.YEA",
            "IDE.SER",
            "IDE.NBR",
            "IDE.BAR",
            "IDE.BR1",
            "IDE.CUO.COD",
            "IDE.CUO.NAM",
            "REG.YEA",
            "REG.SER",
            "REG.NBR",
            "REG.BAR",
            "VAL.DAT",
            "VAL.TIM",
            "VAL.USR",
            "SHD.COD",
            "SHD.NAM",
            "DEC.COD",
            "DEC.NAM",
            "CMP.COD",
            "CMP.NAM",
            "TPT.IDE",
            "TPT.INF",
            "TPT.NAM",
            "TPT.NAT.COD",
            "TPT.NAT.NAM",
            "EXT.PLC",
            "EXT.DAT",
            "EXT.TIM",
            "EXT.USR");
        // The lines are numbered, and each DS_Itm's rank follows its number.
        addData(new KNumberedSubDataSet("ITM", DS_Itm.class));
    }

    /** The model of a column (by position) of a reference table. */
    public HistorizedModelDelegator htModel(String table, int column) {
        // The column is given by position, not by name.
        return new HistorizedModelDelegator(table, column);
    }

    /** Adds the fields of dotted paths, with the segments they need. */
    private static void fields(DataSet root, String... paths) {
        for (String p : paths) {
            // The dot must be escaped, because split takes a regular expression.
            String[] parts = p.split("\\.");
            DataSet d = root;
            // Every part but the last is a segment; the last part is the field.
            for (int i = 0; i < parts.length - 1; i++) d = d.seg(parts[i]);
            d.add(parts[parts.length - 1]);
        }
    }
}
