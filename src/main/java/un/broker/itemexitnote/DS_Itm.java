package un.broker.itemexitnote;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document of D_ItemExitNote: one chosen item of the declaration.
 */
public class DS_Itm extends KNumberedSubDocument implements C_ItemExitNote {

    public DS_Itm() {
        // Item fields hang under this item; BOL.REF is kept per item here.
        fields(
            "NBR",
            "GDS.DS1",
            "GDS.DS2",
            "PCK.NBR",
            "PCK.MK1",
            "PCK.MK2",
            "PCK.TYP.COD",
            "PCK.TYP.NAM",
            "WGT.GRS",
            "CTN.NB1",
            "CTN.NB2",
            "CTN.NB3",
            "CTN.NB4",
            "BOL.REF");
    }

    /** Adds the fields of dotted paths, with the segments they need. */
    private void fields(String... paths) {
        for (String p : paths) {
            String[] parts = p.split("\\.");
            DataSet d = this;
            // All parts but the last are segments; the last is the field, e.g. "PCK.TYP.NAM" adds
            // NAM under PCK and TYP.
            for (int i = 0; i < parts.length - 1; i++) d = d.seg(parts[i]);
            d.add(parts[parts.length - 1]);
        }
    }
}
