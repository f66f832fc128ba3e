package un.broker.inspact;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import un.kernel.core.HistorizedModelDelegator;

/**
 * Document D_InspAct: the inspection act of a registered declaration: fraud
 * codes, conformity, revenue, penalty, dispute and criteria.
 */
public class D_InspAct extends KDocument implements C_InspAct {

    public D_InspAct() {
        // The key is office, serial, number and date, which differ from the field paths below.
        key("CUO");
        key("SER");
        key("NBR");
        key("DAT");
        // FRD has six slots, FR1 to FR6, each a code with its name; the verify rule walks exactly
        // these six.
        fields(this,
            "LNG",
            "WDE",
            "IDE.CUO.COD",
            "IDE.CUO.NAM",
            "SAD.DEC.COD",
            "SAD.DEC.NAM",
            "SAD.DEC.REF.YEA",
            "SAD.DEC.REF.NBR",
            "SAD.REG.SER",
            "SAD.REG.NBR",
            "SAD.REG.DAT",
            "SAD.AST.SER",
            "SAD.AST.NBR",
            "SAD.AST.DAT",
            "SAD.MOD",
            "SAD.ITM",
            "SAD.AMT.RFD",
            "SAD.AMT.REV",
            "SAD.LCK",
            "SAD.SID",
            "SAD.FLW",
            "TMP.FLG",
            "TMP.COL",
            "FRD.FR1.COD",
            "FRD.FR1.NAM",
            "FRD.FR2.COD",
            "FRD.FR2.NAM",
            "FRD.FR3.COD",
            "FRD.FR3.NAM",
            "FRD.FR4.COD",
            "FRD.FR4.NAM",
            "FRD.FR5.COD",
            "FRD.FR5.NAM",
            "FRD.FR6.COD",
            "FRD.FR6.NAM",
            "CFM",
            "PEN.AMT",
            "PEN.REF",
            "PEN.DAT",
            "DIS.REF",
            "DIS.DAT",
            "CRI.CR1",
            "CRI.CR2",
            "CRI.CR3",
            "INF");
        // the declaration is not locked yet (R_ChkKeys locks it, R_CloseDocument unlocks it)
        ds("SAD").de("LCK").setContentSilently("0");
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
            // All parts but the last are segments; the last is the field, e.g. "SAD.DEC.REF.YEA"
            // adds YEA under SAD, DEC and REF.
            for (int i = 0; i < parts.length - 1; i++) d = d.seg(parts[i]);
            d.add(parts[parts.length - 1]);
        }
    }
}
