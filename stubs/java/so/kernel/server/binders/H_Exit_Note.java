/*
 * Stand-in for the application server: the binder "un.asybrk B_Exit_Note"
 * (exit note of whole declarations of a declarant).
 */
package so.kernel.server.binders;

import java.util.List;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.Operation;
import so.kernel.server.BinderHandler;
import so.kernel.server.Record;
import so.kernel.server.ServerException;

import static so.kernel.server.binders.ExitNoteSupport.set;
import static so.kernel.server.binders.ExitNoteSupport.str;

public class H_Exit_Note extends BinderHandler {

    @Override
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        DataSet out = new DataSet();
        switch (id) {
        case 2030: // the offices of the user
            out.add("User authorized customs offices").setContentSilently(ExitNoteSupport.offices());
            return out;
        case 2027: // a declarant's name
            return ExitNoteSupport.declarant(server, in);
        case 2028: { // the registered declarations of the declarant (office, shed) not yet on an exit note
            List<Record> decs = ExitNoteSupport.declarations(server, str(in, "DEC.COD"), str(in, "IDE.CUO.COD"), str(in, "TPT.LOC"));
            decs.removeIf(r -> onExitNote(doc.getBinderName(), r));
            if (decs.isEmpty()) return out;
            Object[][] rows = new Object[decs.size()][];
            for (int i = 0; i < rows.length; i++) {
                Record r = decs.get(i);
                rows[i] = new Object[] {r.get("IDE.CUO.COD"), r.get("DEC.COD"), r.get("TPT.LOC"), r.get("DEC.REF.YER"), r.get("DEC.REF.NBR")};
            }
            out.add("table").setContentSilently(rows);
            return out;
        }
        case 2029: { // the items of the chosen declarations
            DataSet res = out.seg("RES");
            res.add("Err_flg");
            KNumberedSubDataSet itm = new KNumberedSubDataSet("ITM", ((KNumberedSubDataSet) doc.ds("ITM")).getElementClass());
            res.addData(itm);
            KNumberedSubDataSet chosen = (KNumberedSubDataSet) in.ds("ITM");
            for (int i = 1; chosen != null && i <= chosen.countDocuments(); i++) {
                DataSet c = chosen.getDocument(i);
                Record r = ExitNoteSupport.declaration(server, str(c, "SAD.CUO.COD"), str(in, "DEC.COD"),
                        str(c, "SAD.DEC.YEA"), str(c, "SAD.DEC.NBR"));
                if (r == null) {
                    res.de("Err_flg").setContentSilently("Declaration " + str(c, "SAD.DEC.NBR") + " does not exist");
                    return out;
                }
                int n = 0;
                for (DataSet s : ExitNoteSupport.items(r)) {
                    DataSet d = itm.at(itm.countDocuments() + 1);
                    set(d, "SAD.DEC.YEA", r.get("DEC.REF.YER"));
                    set(d, "SAD.DEC.NBR", r.get("DEC.REF.NBR"));
                    set(d, "SAD.CUO.COD", r.get("IDE.CUO.COD"));
                    set(d, "SAD.ASS.YEA", r.get("DEC.REF.YER"));
                    set(d, "SAD.ASS.SER", r.get("IDE.AST.SER"));
                    set(d, "SAD.ASS.NBR", r.get("IDE.AST.NBR"));
                    set(d, "SAD.ASS.DAT", r.get("IDE.AST.DAT"));
                    set(d, "SAD.ITM", String.valueOf(++n));
                    set(d, "SAD.PCK.MK1", str(s, "PCK.MRK.MK1"));
                    set(d, "SAD.PCK.MK2", str(s, "PCK.MRK.MK2"));
                    set(d, "SAD.PCK.NBR", str(s, "PCK.NBR"));
                    set(d, "SAD.PCK.TYP.COD", str(s, "PCK.TYP.COD"));
                    set(d, "SAD.PCK.TYP.NAM", str(s, "PCK.TYP.NAM"));
                    set(d, "SAD.WGT.GRS", str(s, "VIT.WGT.GRS"));
                    set(d, "MAN.REF", r.get("MAN.REF"));
                    set(d, "BOL.REF", str(s, "LNK.TPT"));
                }
            }
            return out;
        }
        case 2031: // the exit note printed
            out.add("PDF").setContentSilently(ExitNoteSupport.pdf(doc, "Exit note"));
            return out;
        default:
            return super.middleEvent(doc, id, in);
        }
    }

    /** Whether a declaration is already on a stored exit note. */
    private boolean onExitNote(String binder, Record dec) {
        for (Record n : server.records(binder)) {
            for (DataSet i : ExitNoteSupport.items(n)) {
                if (str(i, "SAD.CUO.COD").equalsIgnoreCase(dec.get("IDE.CUO.COD"))
                        && str(i, "SAD.DEC.NBR").equalsIgnoreCase(dec.get("DEC.REF.NBR"))
                        && str(i, "SAD.DEC.YEA").equals(dec.get("DEC.REF.YER"))) return true;
            }
        }
        return false;
    }

    @Override
    public DataSet finalAction(Document doc, Operation fa) throws Exception {
        if (fa.getID() == 257) {
            if (doc.ds("ITM").isEmpty()) throw new ServerException("No declaration selected");
            return ExitNoteSupport.validate(server, doc, "Exit note");
        }
        if (fa.getID() == 258) return ExitNoteSupport.exit(server, doc, "Exit note");
        return super.finalAction(doc, fa);
    }
}
