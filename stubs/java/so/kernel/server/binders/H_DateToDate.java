/*
 * Stand-in for the application server: the binder "un.asybrk B_DateToDate"
 * (SAD date to date report): 2044 makes the report of the declarations of
 * "un.asybrk B_asysad" of the office that were registered, assessed or
 * post-entered (as flagged) between the two dates, and mails it as a PDF to
 * the user (the outbox). The final action stores the request.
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
import so.kernel.server.AppServer;
import so.kernel.server.BinderHandler;
import so.kernel.server.Outbox;
import so.kernel.server.Pdf;
import so.kernel.server.Record;
import so.kernel.server.ServerException;

public class H_DateToDate extends BinderHandler {

    private static final String SAD = "un.asybrk B_asysad";

    @Override
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        if (id != 2044) return super.middleEvent(doc, id, in);
        String cuo = in.ds("CUO").de("COD").getString("").trim();
        Date beg = in.ds("DAT").de("BEG").getDate(), end = in.ds("DAT").de("END").getDate();
        if (cuo.isEmpty() || beg == null || end == null) throw new ServerException("Office and dates are required");
        String[][] kinds = {{"REG", "Registered", "IDE.REG"}, {"ASS", "Assessed", "IDE.AST"}, {"POS", "Post entry", "IDE.PST"}};
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
        List<String> lines = new ArrayList<>();
        lines.add("Office " + cuo + " " + in.ds("CUO").de("NAM").getString("") + ", from " + f.format(beg) + " to " + f.format(end));
        int n = 0;
        for (String[] k : kinds) {
            if (!in.ds("NBR").de(k[0]).getBoolean(false)) continue;
            lines.add(k[1] + " declarations:");
            for (Record r : server.records(SAD)) {
                Date d = new DataField("D", r.get(k[2] + ".DAT")).getDate();
                if (!cuo.equalsIgnoreCase(r.get("IDE.CUO.COD")) || d == null || d.before(beg) || d.after(end)) continue;
                lines.add("  " + r.get(k[2] + ".SER") + " " + r.get(k[2] + ".NBR") + " of " + f.format(d)
                          + " - declarant " + r.get("DEC.COD") + ", reference " + r.get("DEC.REF.NBR"));
                n++;
            }
        }
        lines.add(n + " declaration(s)");
        Map<String, byte[]> att = new LinkedHashMap<>();
        att.put("DateToDate.pdf", Pdf.of("SAD - Date to Date Report", lines));
        Outbox.send(AppServer.user(), "SAD - Date to Date Report", "The report you requested is attached.", att);
        DataSet out = new DataSet();
        out.add("NBR").tryToSetContent(Integer.valueOf(n));
        return out;
    }
}
