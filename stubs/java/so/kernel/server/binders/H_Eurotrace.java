/*
 * Stand-in for the application server: the binder "un.asybrk B_Eurotrace"
 * (monthly statistics extractions): the extraction final action makes the
 * file of the period from the declarations the server holds (those of
 * "un.asybrk B_asysad" registered in that month), one line per declaration,
 * zipped, and stores it with the document.
 */
package so.kernel.server.binders;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;
import so.kernel.server.BinderHandler;
import so.kernel.server.Record;
import so.kernel.server.ServerException;

public class H_Eurotrace extends BinderHandler {

    private static final String SAD = "un.asybrk B_asysad";

    @Override
    public DataSet finalAction(Document doc, Operation fa) throws Exception {
        String prd = doc.ds("EXT").de("PRD").getString("").trim();
        if (!prd.matches("\\d{6}")) throw new ServerException("Invalid extraction period " + prd);
        String month = prd.substring(4) + "/" + prd.substring(0, 4);
        StringBuilder sb = new StringBuilder("OFFICE;SERIAL;NUMBER;DATE;DECLARANT;TYPE\n");
        int n = 0;
        for (Record r : server.records(SAD)) {
            if (!r.get("IDE.REG.DAT").endsWith(month) || r.get("IDE.REG.NBR").isEmpty()) continue;
            sb.append(String.join(";", r.get("IDE.CUO.COD"), r.get("IDE.REG.SER"), r.get("IDE.REG.NBR"),
                    r.get("IDE.REG.DAT"), r.get("DEC.COD"), r.get("IDE.TYP.SAD") + r.get("IDE.TYP.PRC"))).append('\n');
            n++;
        }
        String name = "EXT" + prd;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry(name + ".txt"));
            z.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        doc.ds("EXT").de("NAM").setContentSilently(name + ".zip");
        doc.ds("EXT").de("FLE").setContentSilently(b.toByteArray());
        doc.getKeys().ds("EXT").de("PRD").setContentSilently(prd);
        DataSet res = super.finalAction(doc, fa);
        res.ds("RES").add("LINES").tryToSetContent(Integer.valueOf(n));
        return res;
    }
}
