/*
 * Stand-in for the application server: the binder "un.asybrk B_Item_Exit_Note"
 * (exit note of chosen items of one declaration).
 */
package so.kernel.server.binders;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.Operation;
import so.kernel.core.rules.DocumentRead_Item;
import so.kernel.server.BinderHandler;
import so.kernel.server.Record;
import so.kernel.server.ServerException;

import static so.kernel.server.binders.ExitNoteSupport.set;
import static so.kernel.server.binders.ExitNoteSupport.str;

public class H_Item_Exit_Note extends BinderHandler {

    @Override
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        DataSet out = new DataSet();
        switch (id) {
        case 2029: // the offices of the user
            out.add("User authorized customs offices").setContentSilently(ExitNoteSupport.offices());
            return out;
        case 2027: // a declarant's name
            return ExitNoteSupport.declarant(server, in);
        case 2034: { // the declaration, to see whether it has been released
            Record r = find(in);
            out.tryToSetContent(r == null ? new DocumentRead_Item(DocumentRead_Item.NOT_FOUND, null)
                    : new DocumentRead_Item(DocumentRead_Item.FOUND, wrap(r)));
            return out;
        }
        case 2028: { // the items of the declaration
            Record r = find(in);
            DataSet res = out.seg("RES");
            res.add("Err_flg");
            res.add("Legacy").setContentSilently("N");
            if (r == null) {
                res.de("Err_flg").setContentSilently("Declaration does not exist!");
                return out;
            }
            DataSet normal = out.seg("normal");
            KNumberedSubDataSet itm = new KNumberedSubDataSet("ITM", ((KNumberedSubDataSet) doc.ds("ITM")).getElementClass());
            normal.addData(itm);
            int n = 0, k = 0;
            java.util.Set<String> taken = itemsOnNotes(doc.getBinderName(), r);
            for (DataSet s : ExitNoteSupport.items(r)) {
                if (taken.contains(String.valueOf(++n))) continue;
                DataSet d = itm.at(++k);
                set(d, "NBR", String.valueOf(n));
                set(d, "PCK.NBR", str(s, "PCK.NBR"));
                set(d, "PCK.MK1", str(s, "PCK.MRK.MK1"));
                set(d, "PCK.MK2", str(s, "PCK.MRK.MK2"));
                set(d, "PCK.TYP.COD", str(s, "PCK.TYP.COD"));
                set(d, "PCK.TYP.NAM", str(s, "PCK.TYP.NAM"));
                set(d, "GDS.DS1", str(s, "GDS.DSC"));
                set(d, "WGT.GRS", str(s, "VIT.WGT.GRS"));
                set(d, "CTN.NB1", str(s, "GDS.CTN.CT1"));
                set(d, "BOL.REF", str(s, "LNK.TPT"));
            }
            if (k == 0) res.de("Err_flg").setContentSilently("All the items of this declaration are already on an exit note");
            normal.add("STA").setContentSilently(r.status);
            normal.seg("REG").add("YEA").setContentSilently(r.get("DEC.REF.YER"));
            normal.seg("REG").add("SER").setContentSilently(r.get("IDE.REG.SER"));
            normal.seg("REG").add("NBR").setContentSilently(r.get("IDE.REG.NBR"));
            normal.seg("REG").add("DAT").setContentSilently(r.get("IDE.REG.DAT"));
            normal.seg("ASS").add("YEA").setContentSilently(r.get("DEC.REF.YER"));
            normal.seg("ASS").add("SER").setContentSilently(r.get("IDE.AST.SER"));
            normal.seg("ASS").add("NBR").setContentSilently(r.get("IDE.AST.NBR"));
            normal.seg("ASS").add("DAT").setContentSilently(r.get("IDE.AST.DAT"));
            normal.seg("MAN").add("REF");
            normal.seg("SHD").add("COD").setContentSilently(r.get("TPT.LOC"));
            return out;
        }
        case 2030: // the exit note printed
            out.add("PDF").setContentSilently(ExitNoteSupport.pdf(doc, "Item exit note"));
            return out;
        default:
            return super.middleEvent(doc, id, in);
        }
    }

    /** The numbers of the items of a declaration already on a stored item exit note. */
    private java.util.Set<String> itemsOnNotes(String binder, Record dec) {
        java.util.Set<String> out = new java.util.HashSet<>();
        for (Record x : server.records(binder)) {
            if (!x.get("IDE.CUO.COD").equalsIgnoreCase(dec.get("IDE.CUO.COD")) || !x.get("DEC.REF.NBR").equalsIgnoreCase(dec.get("DEC.REF.NBR"))
                    || !x.get("DEC.REF.YEA").equals(dec.get("DEC.REF.YER"))) continue;
            for (DataSet i : ExitNoteSupport.items(x)) out.add(str(i, "NBR"));
        }
        return out;
    }

    private Record find(DataSet in) {
        return ExitNoteSupport.declaration(server, str(in, "IDE.CUO.COD"), str(in, "DEC.COD"),
                str(in, "DEC.REF.YEA"), str(in, "DEC.REF.NBR"));
    }

    /** A declaration as read: its keys and its data as "normal". */
    static DataSet wrap(Record r) {
        DataSet d = new DataSet();
        d.addData((so.kernel.core.Data) r.keys.clone());
        DataSet normal = (DataSet) r.data.clone();
        normal.setName("normal");
        d.addData(normal);
        if (normal.ds("RLO") == null) normal.seg("RLO").add("NBR");
        return d;
    }

    @Override
    public DataSet finalAction(Document doc, Operation fa) throws Exception {
        if (fa.getID() == 257) {
            if (doc.ds("ITM").isEmpty()) throw new ServerException("No item selected");
            return ExitNoteSupport.validate(server, doc, "Item exit note");
        }
        if (fa.getID() == 258) return ExitNoteSupport.exit(server, doc, "Item exit note");
        return super.finalAction(doc, fa);
    }
}
