package un.broker.valctlfile;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;

/**
 * Document D_valctlfile: the valuation control of a commodity (HS code,
 * tariff specification, countries of origin and export): its formula, the
 * manual limits and the statistics calculated on the declared items, and the
 * picture of the matching valuation (TSC) when flagged.
 */
public class D_valctlfile extends KDocument implements C_valctlfile {

    /**
     * The key is COD, SPC, CTY.COD and EPT.COD, so the same commodity may have one record per
     * origin and export country pair. No field is declared mandatory.
     */
    public D_valctlfile() {
        key("COD");
        key("SPC");
        getKeys().seg("CTY").add("COD");
        getKeys().seg("EPT").add("COD");
        add("COD");
        add("SPC");
        add("DSC");
        add("LNG");
        add("ITM");
        add("MMI");
        add("MMA");
        add("CMI");
        add("CMA");
        add("CAV");
        add("CVV");
        // CTY, EPT and FOR each get COD and NAM; only CTY and EPT are part of the key.
        for (String s : new String[] {"CTY", "EPT", "FOR"}) {
            DataSet d = seg(s);
            d.add("COD");
            d.add("NAM");
        }
        DataSet tsc = seg("TSC");
        tsc.add("FLG");
        tsc.add("IMG");
        tsc.add("INS");
    }
}
