package un.broker.selectivitylists;

import java.util.Date;
import java.util.TimeZone;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import un.kernel.core.KDocument;

/**
 * Document D_selectivitylists: a named list of companies, declarants,
 * countries and commodity codes that selectivity criteria refer to.
 */
public class D_selectivitylists extends KDocument implements C_selectivitylists {

    public D_selectivitylists() {
        // The list is keyed by its code alone, which is mandatory.
        key("COD");
        add("LNG");
        add("COD");
        mandatory(de("COD"));
        add("DSC");
        add("ADM");
        add("WDE");
        add("TMZ");
        addData(new KNumberedSubDataSet("CMP", DS_selectivitylistsCmp.class));
        addData(new KNumberedSubDataSet("DEC", DS_selectivitylistsDec.class));
        addData(new KNumberedSubDataSet("CTY", DS_selectivitylistsCty.class));
        addData(new KNumberedSubDataSet("TAR", DS_selectivitylistsTar.class));
        DataSet tmp = seg("TMP");
        // TMP holds one working line per list. The TAR line has only a code, like
        // DS_selectivitylistsTar.
        for (String s : new String[] {"CMP", "DEC", "CTY"}) {
            tmp.seg(s).add("COD");
            tmp.seg(s).add("NAM");
        }
        tmp.seg("TAR").add("COD");
        // the working date and time zone of the look-ups
        addRule(new Rule() {
            @Override
            protected void apply(KernelEvent e) {
                // These are set on DOCUMENT_INIT from the local clock and the default zone, so
                // each opening takes the current time.
                de("WDE").setContentSilently(new Date());
                de("TMZ").setContentSilently(TimeZone.getDefault());
            }
        }, KernelEventConstants.DOCUMENT_INIT);
    }

    /** Copies a list line (code, and name when both have one) to another; no source clears it. */
    public static void fillCmp(DataSet src, DataSet dst) {
        dst.de("COD").setContentSilently(src == null ? null : src.de("COD").getContent());
        // TAR lines have no NAM on either side, so the guard lets one method copy all four kinds
        // of line.
        if (dst.de("NAM") != null) {
            dst.de("NAM").setContentSilently(src == null || src.de("NAM") == null ? null : src.de("NAM").getContent());
        }
    }
}
