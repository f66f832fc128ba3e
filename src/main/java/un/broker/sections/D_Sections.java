package un.broker.sections;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEventConstants;
import un.kernel.core.KDocument;
import un.kernel.core.rules.KR_HTConnectorFactory;

/**
 * Document D_Sections: a section of a customs office, with its type, tariff
 * ranges and goods locations.
 */
public class D_Sections extends KDocument implements C_Sections {

    public D_Sections() {
        // A section is identified by its office and its code; both are made mandatory below.
        key("CUO");
        key("COD");
        add("LNG");
        DataSet cuo = seg("CUO");
        cuo.add("COD");
        cuo.add("NAM");
        add("COD");
        mandatory(ds("CUO").de("COD"), de("COD"));
        add("TYP");
        add("DSC");
        add("COM");
        add("VEC");
        addData(new KNumberedSubDataSet("LOC", DS_SectionsLoc.class));
        // TMP holds a location line outside the numbered LOC list.
        DataSet tmp = seg("TMP");
        tmp.add("COD");
        tmp.add("NAM");
        // the name of the location line comes from the sheds table
        tmp.de("COD").addRule(KR_HTConnectorFactory.getHTConnectorRule(this, "UN_SHD_TAB", 0, "SHD_COD",
                tmp.de("NAM"), "SHD_NAM"), KernelEventConstants.DATA_VERIFY);
    }

    /** Copies a location line (code and name) to another; no source clears it. */
    public static void fillLoc(DataSet src, DataSet dst) {
        // Both src and dst need COD and NAM elements. Each field is cleared on its own when src is
        // null.
        dst.de("COD").setContentSilently(src == null ? null : src.de("COD").getContent());
        dst.de("NAM").setContentSilently(src == null ? null : src.de("NAM").getContent());
    }
}
