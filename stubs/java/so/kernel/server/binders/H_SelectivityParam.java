/*
 * Stand-in for the application server: the binder "un.asybrk B_SelectivityParam"
 * (selectivity parameters of an office): key check, offices, and the
 * validations (257/258) that answer the state of the selectivity job.
 */
package so.kernel.server.binders;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;
import un.globalConfig.util.GlobalConfigUtilities;

public class H_SelectivityParam extends ReferenceHandler {

    @Override
    protected String[] keyPaths() { return new String[] {"CUO", "CUO.COD", "EXP", "EXP", "IMP", "IMP"}; }

    @Override
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        switch (id) {
        case 1074: return keyCheck(doc, in);
        case 1075: return answer("User authorized customs offices", offices());
        default: return super.middleEvent(doc, id, in);
        }
    }

    /**
     * A validation answers 0 when done, 1155 when the office has no selectivity
     * job (no flow chosen), 1154 when the office's selectivity timer is not
     * running (setting Client.selectivity.timer.offices: the offices where it runs).
     */
    @Override
    public DataSet finalAction(Document doc, Operation fa) throws Exception {
        DataSet res = super.finalAction(doc, fa);
        if (fa.getID() == 257 || fa.getID() == 258) {
            boolean flow = doc.de("EXP").getBoolean(false) || doc.de("IMP").getBoolean(false);
            String office = doc.ds("CUO").de("COD").getString("").trim();
            boolean timer = false;
            for (String o : GlobalConfigUtilities.getProperty("Client.selectivity.timer.offices", "").split(",")) {
                if (o.trim().equalsIgnoreCase(office)) timer = true;
            }
            res.add("COD").setContentSilently(!flow ? 1155 : timer ? 0 : 1154);
        }
        return res;
    }
}
