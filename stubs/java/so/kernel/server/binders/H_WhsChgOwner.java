/*
 * Stand-in for the application server: the binder "un.asybrk B_WhsChgOwner"
 * (change of the owner of goods in a warehouse). Storing a change moves the
 * quantity from the owner's lots (oldest first) to a new lot of the new owner.
 */
package so.kernel.server.binders;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;
import so.kernel.server.BinderHandler;
import so.kernel.server.ServerException;
import so.kernel.server.binders.WhsStock.Lot;

public class H_WhsChgOwner extends BinderHandler {

    @Override
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        switch (id) {
        case 2030: // the company of a code
            return WhsStock.company(server, in);
        case 2026: { // the goods an owner holds in a warehouse, one row per product
            DataSet out = new DataSet();
            String whs = WhsStock.str(in, "COD");
            if (!WhsStock.knownWarehouse(server, whs)) {
                out.add("ERROR").tryToSetContent("Warehouse code incorrect");
                return out;
            }
            Map<String, String[]> rows = new LinkedHashMap<>();
            for (Lot l : WhsStock.lotsOf(server, whs, WhsStock.str(in, "OWN"))) {
                String[] r = l.row();
                String k = r[0] + "|" + r[1] + "|" + r[2] + "|" + r[4];
                String[] had = rows.get(k);
                if (had != null) had[3] = new BigDecimal(had[3]).add(l.qty()).toPlainString();
                else rows.put(k, r);
            }
            out.add("PRODUCTS").tryToSetContent(rows.values().toArray(new String[0][]));
            return out;
        }
        default:
            return super.middleEvent(doc, id, in);
        }
    }

    @Override
    public DataSet finalAction(Document doc, Operation fa) throws Exception {
        String whs = doc.de("COD").getString("");
        String own = doc.ds("OWN").de("COD").getString("");
        String now = doc.ds("NOW").de("COD").getString("");
        DataSet itm = doc.ds("ITM");
        BigDecimal mvt = itm.de("MVT").getBigDecimal(BigDecimal.ZERO);
        if (now.isEmpty() || now.equalsIgnoreCase(own)) throw new ServerException("The new owner must be another company");
        if (WhsStock.company(server, doc.ds("NOW")).de("NAM") == null) throw new ServerException("Company code incorrect");
        if (mvt.signum() <= 0) throw new ServerException("Movement must be more than 0");
        List<Lot> from = new ArrayList<>();
        BigDecimal held = BigDecimal.ZERO;
        for (Lot l : WhsStock.lotsOf(server, whs, own)) {
            if (!l.sameGoods(itm.de("HSC").getString(""), itm.de("SPC").getString(""), itm.de("UOM").getString(""), itm.de("CTY").getString(""))) continue;
            from.add(l);
            held = held.add(l.qty());
        }
        if (held.compareTo(mvt) < 0) throw new ServerException("Mouvement cannot exceed available quantities");
        Date day = server.now(); // the server dates the change of owner by its clock
        doc.de("WDE").setContentSilently(day);
        BigDecimal left = mvt;
        for (Lot l : from) {
            BigDecimal take = left.min(l.qty());
            l.moveOut(take, day);
            left = left.subtract(take);
            if (left.signum() == 0) break;
        }
        return super.finalAction(doc, fa); // the stored change is the new owner's lot
    }
}
