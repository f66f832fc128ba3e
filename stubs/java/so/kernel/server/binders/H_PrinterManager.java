/*
 * Stand-in for the application server: the binder "un.asybrk B_PrinterManager"
 * (prints of declarations and exit notes asked from the desktop): the print
 * jobs it offers (registered declarations, validated exit notes), the PDFs,
 * and the progress of a job told to the print manager (notification 2026).
 */
package so.kernel.server.binders;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.events.NotifyEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.kernel.server.AppServer;
import so.kernel.server.BinderHandler;
import so.kernel.server.Pdf;
import so.kernel.server.Record;

public class H_PrinterManager extends BinderHandler {

    private static final String[] EXIT_NOTES = {"un.asybrk B_Exit_Note", "un.asybrk B_Item_Exit_Note", "un.asybrk B_Exit_Note_Detail"};

    /**
     * The print jobs: one per registered declaration and validated exit note,
     * as the print manager takes it (EDOC, KEY with the document's instance
     * number, normal); a job is no stored document, so it has no keys.
     */
    @Override
    public List<Record> found(String binder) {
        List<Record> out = new ArrayList<>();
        for (Record r : server.records(ExitNoteSupport.SAD)) {
            if (r.get("IDE.REG.NBR").isEmpty()) continue;
            DataSet job = job(r, "SAD", "instanceId");
            Map<String, String> office = server.lookup("UN_CUO_TAB", "CUO_COD", r.get("IDE.CUO.COD"));
            String[] paths = {"CUO.COD", "IDE.CUO.COD", "REG.SER", "IDE.REG.SER", "REG.NBR", "IDE.REG.NBR", "REG.DAT", "IDE.REG.DAT",
                "AST.SER", "IDE.AST.SER", "AST.NBR", "IDE.AST.NBR", "AST.DAT", "IDE.AST.DAT", "DEC.COD", "DEC.COD",
                "DEC.REF.NBR", "DEC.REF.NBR", "DEC.REF.YER", "DEC.REF.YER"};
            for (int i = 0; i < paths.length; i += 2) AppServer.setPath(job, "normal." + paths[i], r.get(paths[i + 1]));
            AppServer.setPath(job, "normal.CUO.NAM", office == null ? "" : office.get("CUO_NAM"));
            out.add(new Record(binder, r.instanceId, null, job, r.status));
        }
        for (String b : EXIT_NOTES) {
            for (Record r : server.records(b)) {
                if (r.get("IDE.NBR").isEmpty()) continue;
                DataSet job = job(r, "EXITNOTE", "INSTANCE_ID");
                DataSet normal = (DataSet) r.data.clone();
                normal.setName("normal");
                job.addData(normal);
                out.add(new Record(binder, r.instanceId, null, job, r.status));
            }
        }
        return out;
    }

    /** A job's EDOC and KEY: the document's keys and its instance number (the server's instance ids are "I" and a number). */
    private static DataSet job(Record r, String edoc, String instance) {
        DataSet job = new DataSet("hidden");
        job.add("EDOC").setContentSilently(edoc);
        DataSet key = (DataSet) r.keys.clone();
        key.setName("KEY");
        key.add(instance).setContentSilently(Integer.valueOf(r.instanceId.substring(1)));
        job.addData(key);
        return job;
    }

    @Override
    public DataSet middleEvent(Document doc, int id, DataSet in) throws Exception {
        DataSet out = new DataSet();
        switch (id) {
        case 2025: { // a declaration (by its instance id): the declaration and its assessment notice
            Record r = server.findByInstance(ExitNoteSupport.SAD, "I" + ExitNoteSupport.str(in, "KEY.instanceId"));
            if (r == null) r = server.find(ExitNoteSupport.SAD, in.ds("KEY"));
            if (r == null) {
                out.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.NOT_FOUND, null));
                return out;
            }
            progress(doc, in.ds("KEY").de("instanceId").getContent(), 50);
            DataSet d = new DataSet();
            d.add("PDF1").setContentSilently(Pdf.of("Declaration " + r.get("IDE.CUO.COD") + " " + r.get("DEC.REF.NBR"), r.data));
            d.add("PDF2"); // empty for a declaration not assessed: R_PrintFromSAD reads it always
            if (!r.get("IDE.AST.NBR").isEmpty()) {
                d.de("PDF2").setContentSilently(Pdf.of("Assessment notice " + r.get("IDE.AST.SER") + " " + r.get("IDE.AST.NBR"), r.data));
            }
            progress(doc, in.ds("KEY").de("instanceId").getContent(), 100);
            out.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.FOUND, d));
            return out;
        }
        case 2028: { // an exit note (by its instance id in one of the exit note binders), zipped
            String iid = "I" + ExitNoteSupport.str(in, "KEY.INSTANCE_ID");
            for (String b : EXIT_NOTES) {
                Record r = server.findByInstance(b, iid);
                if (r == null) continue;
                progress(doc, in.ds("KEY").de("INSTANCE_ID").getContent(), 50);
                DataSet d = new DataSet();
                d.add("PDF1").setContentSilently(Pdf.zipped("exitnote.pdf", Pdf.of("Exit note " + r.get("IDE.YEA") + " " + r.get("IDE.SER") + " " + r.get("IDE.NBR"), r.data)));
                progress(doc, in.ds("KEY").de("INSTANCE_ID").getContent(), 100);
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

    /** Tells the print manager how far a job has gone (notification 2026: PROGRESS_INFORMATION in %, PROGRESS_KEY the job's key). */
    private static void progress(Document doc, Object key, int percent) {
        DataSet info = new DataSet();
        info.add("PROGRESS_INFORMATION").setContentSilently(Integer.valueOf(percent));
        info.add("PROGRESS_KEY").setContentSilently(key);
        doc.fire(new NotifyEvent(AppServer.get(), 2026, info));
    }
}
