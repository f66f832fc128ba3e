package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document DS_Veh: a vehicle of the declaration (VEH).
 */
public class DS_Veh extends KNumberedSubDocument {

    public DS_Veh() {
        D_asysad.field(this, "CHA");
        D_asysad.field(this, "ITM");
        // keys.RNK puts RNK in a keys segment, as DS_Itm does.
        D_asysad.field(this, "keys.RNK");
    }
}
