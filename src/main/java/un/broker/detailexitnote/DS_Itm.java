package un.broker.detailexitnote;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document of D_DetailExitNote: one line of the gate pass (an item, or
 * its packages in a container); keys.RNK is its rank in the gate pass.
 */
public class DS_Itm extends KNumberedSubDocument implements C_DetailExitNote {

    public DS_Itm() {
        // keys.RNK is added with the other fields, so it exists only once this call has run.
        fields(
            "keys.RNK",
            "SAD.ITM",
            "SAD.ASS.INS",
            "SAD.ASS.YEA",
            "SAD.ASS.SER",
            "SAD.ASS.NBR",
            "SAD.ASS.ALL",
            "SAD.ASS.DAT",
            "SAD.DEC.YEA",
            "SAD.DEC.NBR",
            "SAD.CUO.COD",
            "SAD.CUO.NAM",
            "SAD.REG.SER",
            "SAD.REG.NBR",
            "SAD.REG.DAT",
            "SAD.PCK.MK1",
            "SAD.PCK.MK2",
            "SAD.PCK.NBR",
            "SAD.PCK.TYP.COD",
            "SAD.PCK.TYP.NAM",
            "SAD.PCK.EXT.NBR",
            "SAD.PCK.EXT.GRS",
            "SAD.PCK.EXT.SEL",
            "SAD.PCK.EXT.CTN.IDE",
            "SAD.WGT.GRS",
            "MAN.REF",
            "BOL.REF",
            "TAR.NB1",
            "TAR.GDS",
            "RCP.NBR",
            "RCP.SER");
    }

    /** The rank follows the line's number. */
    @Override
    public void setName(String name) {
        super.setName(name);
        // keys is null until the constructor has added the fields, so an earlier call only sets
        // the name; the silent setting keeps the rank in step with renumbering.
        if (ds("keys") != null) ds("keys").de("RNK").setContentSilently(Integer.valueOf(getNumber()));
    }

    /** A line is empty when its data are: its rank (keys.RNK) alone does not count. */
    @Override
    public boolean isEmpty() {
        for (so.kernel.core.Data d : getChildren()) {
            // keys is skipped, so a numbered but blank line still counts as empty.
            if (d.getName().equals("keys")) continue;
            // Segments are checked through their own isEmpty, and fields by their content.
            if (d instanceof DataSet ? !((DataSet) d).isEmpty() : !((so.kernel.core.DataField) d).isEmpty()) return false;
        }
        return true;
    }

    /** Adds the fields of dotted paths, with the segments they need. */
    private void fields(String... paths) {
        for (String p : paths) {
            String[] parts = p.split("\\.");
            DataSet d = this;
            for (int i = 0; i < parts.length - 1; i++) d = d.seg(parts[i]);
            d.add(parts[parts.length - 1]);
        }
    }
}
