/*
 * Stand-in for the application server: the binder "un.asybrk B_Exit_Note_Detail"
 * (gate pass: the lines of declarations leaving a customs area, found by office,
 * declarant and shed, by registration or by the declaration's bar code).
 */
package so.kernel.server.binders;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.Operation;
import so.kernel.core.rules.DocumentRead_Item;
import so.kernel.server.BinderHandler;
import so.kernel.server.Pdf;
import so.kernel.server.Record;
import so.kernel.server.ServerException;

import static so.kernel.server.binders.ExitNoteSupport.set;
import static so.kernel.server.binders.ExitNoteSupport.str;

public class H_Exit_Note_Detail extends BinderHandler {

    @Override
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        DataSet out = new DataSet();
        switch (id) {
        case 2030: // the offices of the user
            out.add("User authorized customs offices").setContentSilently(ExitNoteSupport.offices());
            return out;
        case 2027: // a declarant's name
            return ExitNoteSupport.declarant(server, in);
        case 2026: { // else a company (trader) of that code
            Map<String, String> row = server.lookup("UN_CMP_TAB", "CMP_COD", str(in, "COD"));
            DataSet d = new DataSet();
            if (row != null) d.add("NAM").setContentSilently(row.get("CMP_NAM"));
            out.tryToSetContent(new DocumentRead_Item(row == null ? DocumentRead_Item.NOT_FOUND : DocumentRead_Item.FOUND, row == null ? null : d));
            return out;
        }
        case 2028: return lines(doc, in, out);
        case 2029: return generate(doc, in, out);
        case 2033: { // a validated gate pass by its bar code
            DataSet res = out.seg("X").seg("RES");
            for (Record r : server.records(doc.getBinderName())) {
                if (!r.get("IDE.BAR").equals(str(in, "IDE.BR1"))) continue;
                res.seg("keys").add("INSTANCE_ID").setContentSilently(r.instanceId);
                DataSet normal = (DataSet) r.data.clone();
                normal.setName("normal");
                res.addData(normal);
            }
            return out;
        }
        case 2035: // the gate pass printed
            out.add("PDF").setContentSilently(ExitNoteSupport.pdf(doc, "Gate pass"));
            return out;
        case 3055: { // the release order of a line's declaration
            Record r = declaration(str(in, "CUO.COD"), "", str(in, "DEC.YEA"), str(in, "DEC.NBR"));
            if (r == null) throw new ServerException("Declaration does not exist");
            if (r.get("RLO.NBR").isEmpty() || r.get("RLO.NBR").equals("0")) throw new ServerException("The declaration has not been released");
            out.add("PDF").setContentSilently(Pdf.zipped("release.pdf", Pdf.of("Release order " + r.get("RLO.NBR"), r.data)));
            return out;
        }
        default:
            return super.middleEvent(doc, id, in);
        }
    }

    /** 2028: the item lines that may leave: of one registered declaration, or of the declarant, office and shed. */
    private DataSet lines(Document doc, DataSet in, DataSet out) {
        List<Record> decs = new ArrayList<>();
        String bar = str(in, "REG.BAR"), ser = str(in, "REG.SER"), nbr = str(in, "REG.NBR"), cuo = str(in, "IDE.CUO.COD");
        if (!bar.isEmpty() || !nbr.isEmpty()) {
            for (Record r : server.records(ExitNoteSupport.SAD)) {
                boolean byBar = !bar.isEmpty() && bar.equals(r.get("IDE.BAR"));
                boolean byReg = bar.isEmpty() && r.get("IDE.CUO.COD").equalsIgnoreCase(cuo) && r.get("IDE.REG.SER").equalsIgnoreCase(ser)
                        && r.get("IDE.REG.NBR").equals(nbr) && r.get("IDE.REG.DAT").endsWith(str(in, "REG.YEA"));
                if (byBar || byReg) decs.add(r);
            }
        } else {
            decs = ExitNoteSupport.declarations(server, str(in, "DEC.COD"), cuo, str(in, "TPT.LOC"));
        }
        List<Object[]> rows = new ArrayList<>();
        for (Record r : decs) {
            int n = 0;
            for (DataSet s : ExitNoteSupport.items(r)) {
                n++;
                if (exited(doc.getBinderName(), r, n)) continue;
                rows.add(new Object[] {r.get("IDE.CUO.COD"), r.get("DEC.COD"), r.get("TPT.LOC"), r.get("DEC.REF.YER"), r.get("DEC.REF.NBR"),
                    String.valueOf(n), str(s, "PCK.NBR"), str(s, "PCK.TYP.COD"), str(s, "PCK.TYP.NAM"), str(s, "VIT.WGT.GRS"),
                    str(s, "GDS.CTN.CT1"), r.get("IDE.REG.SER") + " " + r.get("IDE.REG.NBR")});
            }
        }
        if (rows.isEmpty()) return out;
        out.add("table").setContentSilently(rows.toArray(new Object[0][]));
        Record first = decs.get(0);
        out.add("CMP_COD").setContentSilently(first.get("CMP.CON.COD"));
        out.add("CMP_NAM").setContentSilently(first.get("CMP.CON.NAM"));
        out.add("DEC").setContentSilently(first.get("DEC.COD"));
        out.add("CUO").setContentSilently(first.get("IDE.CUO.COD"));
        out.add("SHD").setContentSilently(first.get("TPT.LOC"));
        return out;
    }

    /** Whether an item of a declaration is already on a stored gate pass. */
    private boolean exited(String binder, Record dec, int item) {
        for (Record g : server.records(binder)) {
            for (DataSet i : ExitNoteSupport.items(g)) {
                if (str(i, "SAD.CUO.COD").equalsIgnoreCase(dec.get("IDE.CUO.COD")) && str(i, "SAD.DEC.NBR").equalsIgnoreCase(dec.get("DEC.REF.NBR"))
                        && str(i, "SAD.ITM").equals(String.valueOf(item))) return true;
            }
        }
        return false;
    }

    /** 2029: the lines of the chosen items, with their declaration's data. */
    private DataSet generate(Document doc, DataSet in, DataSet out) {
        DataSet res = out.seg("RES");
        res.add("Err_flg");
        KNumberedSubDataSet itm = new KNumberedSubDataSet("ITM", ((KNumberedSubDataSet) doc.ds("ITM")).getElementClass());
        res.addData(itm);
        KNumberedSubDataSet chosen = (KNumberedSubDataSet) in.ds("ITM");
        for (int i = 1; chosen != null && i <= chosen.countDocuments(); i++) {
            DataSet c = chosen.getDocument(i);
            Record r = declaration(str(c, "SAD.CUO.COD"), str(in, "DEC.COD"), str(c, "SAD.DEC.YEA"), str(c, "SAD.DEC.NBR"));
            List<DataSet> items = r == null ? new ArrayList<>() : ExitNoteSupport.items(r);
            int n = (int) Double.parseDouble("0" + str(c, "SAD.ITM"));
            if (n < 1 || n > items.size()) {
                res.de("Err_flg").setContentSilently("Item " + str(c, "SAD.ITM") + " of declaration " + str(c, "SAD.DEC.NBR") + " does not exist");
                return out;
            }
            DataSet s = items.get(n - 1), d = itm.at(itm.countDocuments() + 1);
            String ass = r.get("DEC.REF.YER") + " " + r.get("IDE.AST.SER") + " " + r.get("IDE.AST.NBR");
            Map<String, String> office = server.lookup("UN_CUO_TAB", "CUO_COD", r.get("IDE.CUO.COD"));
            set(d, "SAD.ASS.INS", r.instanceId);
            set(d, "SAD.ASS.YEA", r.get("DEC.REF.YER"));
            set(d, "SAD.ASS.SER", r.get("IDE.AST.SER"));
            set(d, "SAD.ASS.NBR", r.get("IDE.AST.NBR"));
            set(d, "SAD.ASS.DAT", r.get("IDE.AST.DAT"));
            set(d, "SAD.ASS.ALL", ass);
            set(d, "SAD.DEC.YEA", r.get("DEC.REF.YER"));
            set(d, "SAD.DEC.NBR", r.get("DEC.REF.NBR"));
            set(d, "SAD.CUO.COD", r.get("IDE.CUO.COD"));
            set(d, "SAD.CUO.NAM", office == null ? "" : office.get("CUO_NAM"));
            set(d, "SAD.REG.SER", r.get("IDE.REG.SER"));
            set(d, "SAD.REG.NBR", r.get("IDE.REG.NBR"));
            set(d, "SAD.REG.DAT", r.get("IDE.REG.DAT"));
            set(d, "SAD.ITM", Integer.valueOf(n));
            set(d, "SAD.PCK.MK1", str(s, "PCK.MRK.MK1"));
            set(d, "SAD.PCK.MK2", str(s, "PCK.MRK.MK2"));
            set(d, "SAD.PCK.NBR", str(s, "PCK.NBR"));
            set(d, "SAD.PCK.TYP.COD", str(s, "PCK.TYP.COD"));
            set(d, "SAD.PCK.TYP.NAM", str(s, "PCK.TYP.NAM"));
            set(d, "SAD.PCK.EXT.CTN.IDE", str(s, "GDS.CTN.CT1"));
            set(d, "SAD.WGT.GRS", str(s, "VIT.WGT.GRS"));
            set(d, "MAN.REF", r.get("MAN.REF"));
            set(d, "BOL.REF", str(s, "LNK.TPT"));
            set(d, "TAR.NB1", str(s, "TAR.HSC.NB1"));
            set(d, "TAR.GDS", str(s, "GDS.DSC"));
            set(d, "RCP.SER", r.get("IDE.RCP.SER"));
            set(d, "RCP.NBR", r.get("IDE.RCP.NBR"));
        }
        return out;
    }

    /** A registered declaration by office, reference year and number (declarant when given). */
    private Record declaration(String cuo, String dec, String yea, String nbr) {
        for (Record r : server.records(ExitNoteSupport.SAD)) {
            if (r.get("IDE.REG.NBR").isEmpty() || !r.get("DEC.REF.NBR").equalsIgnoreCase(nbr) || !r.get("IDE.CUO.COD").equalsIgnoreCase(cuo)) continue;
            if (!dec.isEmpty() && !r.get("DEC.COD").equalsIgnoreCase(dec)) continue;
            if (!yea.isEmpty() && !r.get("DEC.REF.YER").equals(yea)) continue;
            return r;
        }
        return null;
    }

    @Override
    public DataSet finalAction(Document doc, Operation fa) throws Exception {
        if (fa.getID() == 257) {
            if (doc.ds("ITM").isEmpty()) throw new ServerException("No line in the gate pass");
            DataSet out = ExitNoteSupport.validate(server, doc, "Gate pass");
            // the gate pass's bar code: its year and its rank among all gate passes
            String bar = str(doc, "IDE.YEA") + String.format("%08d", server.records(doc.getBinderName()).size());
            set(doc, "IDE.BAR", bar);
            server.findByInstance(doc.getBinderName(), doc.getInstanceId()).data.ds("IDE").de("BAR").setContentSilently(bar);
            set(out.ds("RES"), "IDE.BAR", bar);
            return out;
        }
        if (fa.getID() == 258) {
            // the gate pass read from its bar code: its record is the one to stamp
            if (doc.getInstanceId() == null && !str(doc, "INSTANCE_ID").isEmpty()) doc.setInstanceId(str(doc, "INSTANCE_ID"));
            Record r = server.findByInstance(doc.getBinderName(), doc.getInstanceId());
            if (r == null) throw new ServerException("Exit Note does not exist");
            doc.getKeys().copyFrom(r.keys);
            set(doc, "EXT.PLC", str(doc, "SHD.COD").isEmpty() ? str(doc, "IDE.CUO.COD") : str(doc, "SHD.COD"));
            return ExitNoteSupport.exit(server, doc, "Gate pass");
        }
        return super.finalAction(doc, fa);
    }
}
