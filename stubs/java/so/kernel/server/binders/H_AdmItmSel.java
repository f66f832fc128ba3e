/*
 * Stand-in for the application server: the binder "un.asybrk B_AdmItmSel"
 * (item selectivity hits of other administrations).
 */
package so.kernel.server.binders;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;
import so.kernel.core.rules.DocumentRead_Item;
import so.kernel.server.BinderHandler;
import so.kernel.server.Pdf;
import so.kernel.server.Record;

public class H_AdmItmSel extends BinderHandler {

    private static final String SAD = "un.asybrk B_asysad";

    @Override
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        DataSet out = new DataSet();
        switch (id) {
        case 2032: { // the declaration of a hit, by office, declarant, reference and registration date
            Record r = findSad(in.getData("IDE.CUO.COD"), in.getData("DEC.COD"), in.getData("DEC.REF.NBR"), in.getData("IDE.REG.DAT"));
            out.tryToSetContent(r == null ? new DocumentRead_Item(DocumentRead_Item.NOT_FOUND, null)
                                          : new DocumentRead_Item(DocumentRead_Item.FOUND, (DataSet) r.keys.clone()));
            return out;
        }
        case 2024: { // examiner and administration details of a hit (its normal and keys sets), as PDF
            if (in.ds("normal") != null) in = in.ds("normal");
            Record r = findSad(in.getData("SAD.CUO"), in.getData("SAD.DEC"), in.getData("SAD.NBR"), in.getData("SAD.DAT"));
            out.add("PDF");
            out.add("ERR");
            if (r == null || r.get("IDE.REG.NBR").isEmpty()) {
                out.de("ERR").tryToSetContent("NOT_REGISTERED");
                return out;
            }
            java.util.List<String> lines = new java.util.ArrayList<>();
            lines.add("Declaration " + r.get("IDE.CUO.COD") + " " + r.get("IDE.REG.SER") + " " + r.get("IDE.REG.NBR")
                      + " of " + r.get("IDE.REG.DAT"));
            lines.add("Declarant " + r.get("DEC.COD") + ", reference " + r.get("DEC.REF.NBR"));
            lines.add("Item " + str(in, "ITM") + ": " + str(in, "HSC") + " " + str(in, "GDSC"));
            lines.add("Administration " + str(in, "ADM") + ", lane " + str(in, "PTY.COL.DSC"));
            lines.add("Examiner: " + (r.get("EXA.NAM").isEmpty() ? "not assigned" : r.get("EXA.NAM")));
            lines.add("Documentation: " + str(in, "DSC1"));
            lines.add("Documentation 2: " + str(in, "DSC2"));
            out.de("PDF").tryToSetContent(Pdf.of("Examiner and administration details", lines));
            return out;
        }
        default:
            return super.middleEvent(doc, id, in);
        }
    }

    private static String str(DataSet in, String path) {
        so.kernel.core.Data d = in.getData(path);
        return d == null || d.getContent() == null ? "" : d.getContent().toString();
    }

    /** The declaration with these keys registered on that date (dd/MM/yyyy). */
    private Record findSad(Object cuo, Object dec, Object nbr, Object dat) {
        DataSet keys = new DataSet("keys");
        keys.add("CUO").tryToSetContent(content(cuo));
        keys.add("DEC").tryToSetContent(content(dec));
        keys.add("NBR").tryToSetContent(content(nbr));
        String day = dat instanceof so.kernel.core.DataField ? ((so.kernel.core.DataField) dat).getString("").trim() : "";
        for (Record r : server.records(SAD)) if (so.kernel.server.AppServer.matches(r, keys) && r.get("IDE.REG.DAT").equals(day)) return r;
        return null;
    }

    private static Object content(Object d) {
        return d instanceof so.kernel.core.Data ? ((so.kernel.core.Data) d).getContent() : null;
    }

    /** 264 (view criteria) is the finder's; the lane actions set the hit's lane. */
    @Override
    public DataSet finalAction(Document doc, Operation fa) throws Exception {
        if (fa.getID() == 264) return new DataSet();
        String[][] lanes = {{"1258", "0", "Green"}, {"1259", "1", "Blue"}, {"1260", "2", "Yellow"},
                            {"1261", "3", "Red"}, {"1262", "Query", "Query"}};
        for (String[] l : lanes) {
            if (Integer.parseInt(l[0]) == fa.getID()) {
                doc.ds("PTY").ds("COL").de("IND").tryToSetContent(l[1]);
                doc.ds("PTY").ds("COL").de("DSC").tryToSetContent(l[2]);
            }
        }
        return super.finalAction(doc, fa);
    }
}
