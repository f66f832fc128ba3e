package un.broker.printouts.whs.List;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;

/**
 * Document D_List: the request of the list of the goods held in a
 * warehouse at a date.
 */
public class D_List extends KDocument implements C_List {

    /**
     * The request holds the warehouse (code and name), the date DAT of the list and the language
     * LNG.
     */
    public D_List() {
        DataSet whs = seg("WHS");
        whs.add("COD");
        whs.add("NAM");
        add("DAT");
        add("LNG");
    }
}
