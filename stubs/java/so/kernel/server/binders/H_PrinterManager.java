/*
 * Stand-in for the application server: the binder "un.asybrk B_PrinterManager"
 * (prints of declarations and exit notes asked from the desktop).
 */
package so.kernel.server.binders;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.rules.DocumentRead_Item;
import so.kernel.server.BinderHandler;
import so.kernel.server.Pdf;
import so.kernel.server.Record;

public class H_PrinterManager extends BinderHandler {

    @Override
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        DataSet out = new DataSet();
        switch (id) {
        case 2025: { // a declaration (by its instance id): the declaration and its assessment notice
            Record r = server.findByInstance(ExitNoteSupport.SAD, ExitNoteSupport.str(in, "KEY.instanceId"));
            if (r == null) r = server.find(ExitNoteSupport.SAD, in.ds("KEY"));
            if (r == null) {
                out.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.NOT_FOUND, null));
                return out;
            }
            DataSet d = new DataSet();
            d.add("PDF1").setContentSilently(Pdf.of("Declaration " + r.get("IDE.CUO.COD") + " " + r.get("DEC.REF.NBR"), r.data));
            if (!r.get("IDE.AST.NBR").isEmpty()) {
                d.add("PDF2").setContentSilently(Pdf.of("Assessment notice " + r.get("IDE.AST.SER") + " " + r.get("IDE.AST.NBR"), r.data));
            }
            out.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.FOUND, d));
            return out;
        }
        case 2028: { // an exit note (by its instance id in one of the exit note binders), zipped
            String iid = ExitNoteSupport.str(in, "KEY.INSTANCE_ID");
            for (String b : new String[] {"un.asybrk B_Exit_Note", "un.asybrk B_Item_Exit_Note", "un.asybrk B_Exit_Note_Detail"}) {
                Record r = server.findByInstance(b, iid);
                if (r == null) continue;
                DataSet d = new DataSet();
                d.add("PDF1").setContentSilently(Pdf.zipped("exitnote.pdf", Pdf.of("Exit note " + r.get("IDE.YEA") + " " + r.get("IDE.SER") + " " + r.get("IDE.NBR"), r.data)));
                out.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.FOUND, d));
                return out;
            }
            out.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.NOT_FOUND, null));
            return out;
        }
        default:
            return super.middleEvent(doc, id, in);
        }
    }
}
