/*
 * Stand-in for the application server: the binder "un.asybrk B_WhsExtDelay"
 * (extension of the warehouse delay of a declaration). The declaration is the
 * registered one (office, serial, number, year of registration) in the store
 * of "un.asybrk B_asysad"; its maximum delay is the warehousing delay of its
 * procedure in UN_CPR_TAB. Storing an extension adds it to WHS.TIM.
 */
package so.kernel.server.binders;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;
import so.kernel.server.AppServer;
import so.kernel.server.BinderHandler;
import so.kernel.server.Record;
import so.kernel.server.ServerException;

public class H_WhsExtDelay extends BinderHandler {

    @Override
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        if (id != 2026) return super.middleEvent(doc, id, in);
        DataSet out = new DataSet();
        Record r = declaration(in.ds("DEC"));
        if (r == null) {
            out.add("ERROR").tryToSetContent("Declaration inexistent");
            return out;
        }
        if (r.get("WHS.COD").isEmpty()) {
            out.add("ERROR").tryToSetContent("Declaration not in warehouse");
            return out;
        }
        DataSet dec = out.seg("INFO").seg("DEC");
        dec.add("MOD").tryToSetContent(r.get("IDE.TYP.SAD") + " " + r.get("IDE.TYP.PRC"));
        dec.seg("REG").add("DAT").tryToSetContent(WhsStock.fmt(WhsStock.date(r, "IDE.REG.DAT")));
        dec.seg("EXP").add("DAT").tryToSetContent(WhsStock.fmt(expiry(r)));
        out.ds("INFO").seg("DLY").add("MAX").tryToSetContent(String.valueOf(maxDelay(r)));
        return out;
    }

    @Override
    public DataSet finalAction(Document doc, Operation fa) throws Exception {
        Record r = declaration(doc.ds("DEC"));
        if (r == null || r.get("WHS.COD").isEmpty()) throw new ServerException("Declaration inexistent");
        int ext = WhsStock.days(doc.ds("DLY").de("EXT").getString(""));
        if (ext <= 0) throw new ServerException("Warehouse time delay must be more than 0");
        int total = WhsStock.days(r.get("WHS.TIM")) + ext;
        if (total > maxDelay(r)) throw new ServerException("Warehouse delay is greater than that authorised by the requested procedure");
        AppServer.setPath(r.data, "WHS.TIM", String.valueOf(total));
        return super.finalAction(doc, fa);
    }

    /** The registered declaration: office, serial, number and year of registration. */
    private Record declaration(DataSet dec) {
        if (dec == null) return null;
        for (Record r : server.records(WhsStock.SAD)) {
            Date reg = WhsStock.date(r, "IDE.REG.DAT");
            if (reg != null && new SimpleDateFormat("yyyy").format(reg).equals(WhsStock.str(dec, "YER"))
                && r.get("IDE.CUO.COD").equalsIgnoreCase(WhsStock.str(dec, "CUO"))
                && r.get("IDE.REG.SER").equalsIgnoreCase(WhsStock.str(dec, "SER"))
                && r.get("IDE.REG.NBR").equals(WhsStock.str(dec, "NBR").replaceFirst("^0+(?=.)", ""))) return r;
        }
        return null;
    }

    private static Date expiry(Record r) {
        return WhsStock.plusDays(WhsStock.date(r, "IDE.REG.DAT"), WhsStock.days(r.get("WHS.TIM")));
    }

    /** The warehousing delay of the declaration's procedure (of warehousing, activity 07, when it has none). */
    private int maxDelay(Record r) {
        Map<String, String> row = server.lookup("UN_CPR_TAB", "CPR_COD", r.get("ITM.1.TAR.PRC.EXT"));
        if (row == null || row.get("CPR_DEL:N").isEmpty()) row = server.lookup("UN_CPR_TAB", "ACT_COD", "07");
        return row == null ? 0 : (int) Double.parseDouble(row.get("CPR_DEL:N"));
    }
}
