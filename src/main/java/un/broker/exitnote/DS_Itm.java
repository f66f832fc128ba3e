package un.broker.exitnote;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document of D_ExitNote: one item of a declaration that leaves.
 */
public class DS_Itm extends KNumberedSubDocument implements C_ExitNote {

    public DS_Itm() {
        // Items carry the declaration, assessment, package and weight data; the manifest and bill
        // of lading references sit at the top level.
        fields(
            "SAD.DEC.YEA",
            "SAD.DEC.NBR",
            "SAD.CUO.COD",
            "SAD.ASS.SER",
            "SAD.ASS.NBR",
            "SAD.ASS.YEA",
            "SAD.ASS.DAT",
            "SAD.ITM",
            "SAD.PCK.MK1",
            "SAD.PCK.MK2",
            "SAD.PCK.NBR",
            "SAD.PCK.TYP.COD",
            "SAD.PCK.TYP.NAM",
            "SAD.WGT.GRS",
            "MAN.REF",
            "BOL.REF");
    }

    /** Adds the fields of dotted paths, with the segments they need. */
    private void fields(String... paths) {
        for (String p : paths) {
            // For example, "SAD.PCK.TYP.COD" walks segments SAD, PCK and TYP and adds COD to TYP.
            // A path without a dot adds its field right here.
            String[] parts = p.split("\\.");
            DataSet d = this;
            for (int i = 0; i < parts.length - 1; i++) d = d.seg(parts[i]);
            d.add(parts[parts.length - 1]);
        }
    }
}
