/*
 * Stand-in for the application server: the binder "un.asybrk B_WhsExtDly"
 * (extension of the warehouse delay of products). Storing an extension moves
 * the end date of each selected lot by the delay.
 */
package so.kernel.server.binders;

import java.util.ArrayList;
import java.util.List;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.Operation;
import so.kernel.server.BinderHandler;
import so.kernel.server.Record;
import so.kernel.server.ServerException;
import so.kernel.server.binders.WhsStock.Lot;

public class H_WhsExtDly extends BinderHandler {

    @Override
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        switch (id) {
        case 2030: // the company of a code
            return WhsStock.company(server, in);
        case 2026: { // the lots of a declaration (SEL true) or the changes of ownership to an owner in a warehouse
            DataSet out = new DataSet();
            List<String[]> rows = new ArrayList<>();
            if (Boolean.parseBoolean(WhsStock.str(in, "SEL"))) {
                Record sad = null;
                for (Record r : server.records(WhsStock.SAD)) {
                    if (r.get("IDE.CUO.COD").equalsIgnoreCase(WhsStock.str(in, "CUO")) && r.get("DEC.REF.YER").equals(WhsStock.str(in, "YER"))
                        && r.get("DEC.COD").equalsIgnoreCase(WhsStock.str(in, "DEC")) && r.get("DEC.REF.NBR").equalsIgnoreCase(WhsStock.str(in, "REF"))) sad = r;
                }
                if (sad == null) {
                    out.add("ERROR").tryToSetContent("Declaration inexistent");
                    return out;
                }
                for (Lot l : WhsStock.lots(server)) if (l.sad && l.r == sad) rows.add(l.rowWithDate());
            } else {
                if (!WhsStock.knownWarehouse(server, WhsStock.str(in, "COD"))) {
                    out.add("ERROR").tryToSetContent("Warehouse code incorrect");
                    return out;
                }
                for (Lot l : WhsStock.lotsOf(server, WhsStock.str(in, "COD"), WhsStock.str(in, "OWN"))) if (!l.sad) rows.add(l.rowWithDate());
            }
            out.add("PRODUCTS").tryToSetContent(rows.toArray(new String[0][]));
            return out;
        }
        default:
            return super.middleEvent(doc, id, in);
        }
    }

    @Override
    public DataSet finalAction(Document doc, Operation fa) throws Exception {
        int days = doc.de("DLY").getInt(0);
        if (days <= 0) throw new ServerException("Warehouse time delay must be more than 0");
        KNumberedSubDataSet sel = (KNumberedSubDataSet) doc.ds("SEL");
        List<Lot> lots = new ArrayList<>();
        for (int i = 1; i <= sel.countDocuments(); i++) {
            String id = sel.at(i).de("INSTANCE_ID").getString("");
            Lot l = WhsStock.lot(server, id);
            if (l == null) throw new ServerException("Product " + id + " is no longer in the warehouse");
            lots.add(l);
        }
        for (Lot l : lots) l.setExpiry(WhsStock.plusDays(l.expiry(), days));
        return super.finalAction(doc, fa);
    }
}
