/*
 * Walks every item and, within each, every attached document under ATD.DOC, using 1-based indices.
 * Each non-null DAT date is replaced with the value returned by AWUtil.getUTCDate, and null dates
 * are left untouched.
 */
package un.broker.asysad.client.rules;

import java.util.Date;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.DS_Att;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.kernel.util.AWUtil;

/**
 * @brief : Convert local date to UTC date */
public class R_ChkAttDocDate extends Rule {

    /**
     *
     * @param e KernelEvent
     */
    public void apply(KernelEvent e) {
        D_asysad doc =
            (D_asysad)e.getSource();
        KNumberedSubDataSet itm_sds =
            (KNumberedSubDataSet)doc.ds("ITM");
        for (int i = 1; i <= itm_sds.countDocuments(); i++) {
            DS_Itm itm =
                (DS_Itm)(Object)itm_sds.at(i);
            KNumberedSubDataSet att_sds = (KNumberedSubDataSet)itm.ds("ATD").ds("DOC");
            for (int j = 1; j <= att_sds.countDocuments();j++) {
                DS_Att att = (DS_Att)att_sds.at(j);
                // Null dates are skipped, so the conversion is only given an actual Date.
                if (att.de("DAT").getContent() != null){
                Date attDate = AWUtil.getUTCDate((Date)att.de("DAT").getContent());
                att.de("DAT").tryToSetContent(attDate);}

            }

        }
    }

}
