package un.broker.selmanlists;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import un.kernel.core.KDocument;

/**
 * Document D_SelManLists: a manual selectivity list (code, description) and
 * its numbered items; event 1028 adds an item.
 */
public class D_SelManLists extends KDocument implements C_SelManLists {

    public D_SelManLists() {
        key("COD");
        add("LNG");
        add("COD");
        add("DSC");
        mandatory(de("COD"));
        addData(new KNumberedSubDataSet("ITM", Item.class));
        // Event 1028 appends an empty numbered item. R_Itm_New is registered on 1027 in the
        // client.
        addRule(new Rule() {
            @Override
            protected void apply(KernelEvent e) {
                KNumberedSubDataSet itm = (KNumberedSubDataSet) ds("ITM");
                itm.addDocument();
            }
        }, 1028);
    }

    /** An item of the list: the value and its description. */
    public static class Item extends KNumberedSubDocument {
        /**
         * COD and DSC match the two fields that VP_Item shows.
         */
        public Item() {
            add("COD");
            add("DSC");
        }
    }
}
