/*
 * Defines one row of the LDL set. D_asysad also adds the fields named by
 * LoadingListManager.getFieldsToCopy directly to the LDL set itself.
 */
package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * Sub-document DS_LoadingList: a loading-list line (LDL).
 */
public class DS_LoadingList extends KNumberedSubDocument {

    public DS_LoadingList() {
        D_asysad.field(this, "CTN.NBR");
        D_asysad.field(this, "GDS.DSC");
        D_asysad.field(this, "GDS.WGT");
        D_asysad.field(this, "ITM.NBR");
        D_asysad.field(this, "PCK.NBR");
        D_asysad.field(this, "T1.NBR");
        D_asysad.field(this, "T1.instanceId");
        D_asysad.field(this, "TPT.NBR");
    }
}
