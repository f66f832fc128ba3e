package un.broker.printouts.DateToDate;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;

/**
 * Document D_DateToDate: the request of the "SAD - Date to Date" report: the
 * declarations (registered, assessed or post entry) of a customs office
 * between two daybook dates.
 */
public class D_DateToDate extends KDocument implements C_DateToDate {

    /**
     * The request holds the office (CUO), the daybook dates DAT BEG and END, the REG, ASS and POS
     * entries of NBR, and the report language LNG.
     */
    public D_DateToDate() {
        DataSet cuo = seg("CUO");
        cuo.add("COD");
        cuo.add("NAM");
        DataSet dat = seg("DAT");
        dat.add("BEG");
        dat.add("END");
        DataSet nbr = seg("NBR");
        nbr.add("REG");
        nbr.add("ASS");
        nbr.add("POS");
        add("LNG");
    }
}
