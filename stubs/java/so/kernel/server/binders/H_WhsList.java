/*
 * Stand-in for the application server: the binder "un.asybrk B_WhsList"
 * (list of the goods in a warehouse): the request final action makes the
 * list of the goods held in the warehouse at the date (WhsStock: the lots of
 * the declarations and of the changes of owner that entered it up to the
 * date, with the quantities they held then and their end dates), one line
 * per lot with its owner, and mails it as a PDF to the user (the outbox).
 */
package so.kernel.server.binders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;
import so.kernel.server.AppServer;
import so.kernel.server.BinderHandler;
import so.kernel.server.Outbox;
import so.kernel.server.Pdf;
import so.kernel.server.ServerException;
import so.kernel.server.binders.WhsStock.Lot;

public class H_WhsList extends BinderHandler {

    @Override
    public DataSet finalAction(Document doc, Operation fa) throws Exception {
        String whs = doc.ds("WHS").de("COD").getString("").trim();
        if (whs.isEmpty()) throw new ServerException("The warehouse is required");
        Date at = doc.de("DAT").getDate(server.now());
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
        List<String> lines = new ArrayList<>();
        lines.add("Warehouse " + whs + " " + doc.ds("WHS").de("NAM").getString("") + " at " + f.format(at));
        int n = 0;
        for (Lot l : WhsStock.lots(server, at)) {
            Date in = WhsStock.date(l.r, l.sad ? "IDE.REG.DAT" : "WDE");
            if (!whs.equalsIgnoreCase(l.whs()) || in == null || !in.before(WhsStock.plusDays(at, 1))) continue;
            String[] g = l.row();
            g[3] = l.qtyAt(at).stripTrailingZeros().toPlainString(); // without trailing zeros: a whole quantity prints whole
            g[4] = WhsStock.or(g[4], "KG"); // a lot measured by its net mass
            lines.add("Owner " + l.owner() + ": " + String.join(" ", g) + " until " + WhsStock.fmt(l.expiry()) + " - "
                      + (l.sad ? "declaration " + l.r.get("IDE.CUO.COD") + " " + l.r.get("IDE.REG.SER") + " " + l.r.get("IDE.REG.NBR") : "change of owner")
                      + " of " + f.format(in));
            n++;
        }
        lines.add(n + " lot(s)");
        Map<String, byte[]> att = new LinkedHashMap<>();
        att.put("WarehouseList.pdf", Pdf.of("Warehouse - List of goods", lines));
        Outbox.send(AppServer.user(), "Warehouse list " + whs, "The list you requested is attached.", att);
        return super.finalAction(doc, fa);
    }
}
