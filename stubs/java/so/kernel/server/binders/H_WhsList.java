/*
 * Stand-in for the application server: the binder "un.asybrk B_WhsList"
 * (list of the goods in a warehouse): the request final action makes the
 * list of the declarations of "un.asybrk B_asysad" that put goods in the
 * warehouse up to the date, and mails it as a PDF to the user (the outbox).
 */
package so.kernel.server.binders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;
import so.kernel.server.AppServer;
import so.kernel.server.BinderHandler;
import so.kernel.server.Outbox;
import so.kernel.server.Pdf;
import so.kernel.server.Record;
import so.kernel.server.ServerException;

public class H_WhsList extends BinderHandler {

    private static final String SAD = "un.asybrk B_asysad";

    @Override
    public DataSet finalAction(Document doc, Operation fa) throws Exception {
        String whs = doc.ds("WHS").de("COD").getString("").trim();
        if (whs.isEmpty()) throw new ServerException("The warehouse is required");
        Date at = doc.de("DAT").getDate(new Date());
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
        List<String> lines = new ArrayList<>();
        lines.add("Warehouse " + whs + " " + doc.ds("WHS").de("NAM").getString("") + " at " + f.format(at));
        int n = 0;
        for (Record r : server.records(SAD)) {
            Date reg = new DataField("D", r.get("IDE.REG.DAT")).getDate();
            if (!whs.equalsIgnoreCase(r.get("WHS.COD")) || reg == null || reg.after(at)) continue;
            lines.add(r.get("IDE.CUO.COD") + " " + r.get("IDE.REG.SER") + " " + r.get("IDE.REG.NBR") + " of " + f.format(reg)
                      + " - declarant " + r.get("DEC.COD") + ", delay " + r.get("WHS.TIM") + " days");
            n++;
        }
        lines.add(n + " declaration(s)");
        Map<String, byte[]> att = new LinkedHashMap<>();
        att.put("WarehouseList.pdf", Pdf.of("Warehouse - List of goods", lines));
        Outbox.send(AppServer.user(), "Warehouse list " + whs, "The list you requested is attached.", att);
        return super.finalAction(doc, fa);
    }
}
