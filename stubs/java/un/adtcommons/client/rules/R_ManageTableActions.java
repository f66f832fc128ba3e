/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons.client.rules): the
 * entry area of a table of a page: "add" copies the entry fields (fieldFrom
 * paths) into a new row of the numbered set (fieldTo names), refusing a row
 * whose key fields repeat another row; "delete" removes the row given as the
 * event's source (Integer, the table's row from 0), once confirmed when the
 * delete warning is set; "load" copies a row back into the entry
 * fields; "update" writes them to the loaded row; "cancel" clears them. After
 * an action the page method named by setAfter...Method is called.
 */
package un.adtcommons.client.rules;

import java.lang.reflect.Method;

import so.kernel.client.VisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

public class R_ManageTableActions extends Rule {
    private final VisualDocument vd;
    private final int addId, deleteId;
    private final String setName;
    private final String[] from, to;
    private final boolean[] keys;
    private int updateId = -1, loadId = -1, cancelId = -1;
    private String afterUpdate, afterLoad;
    private int loadedRow = -1;
    private boolean warnDelete, warnAdd;

    public R_ManageTableActions(VisualDocument vd, int addId, int deleteId, boolean unused, String setName,
                                String[] from, String[] to, boolean[] keys, Object other, String tableGetter) {
        this.vd = vd; this.addId = addId; this.deleteId = deleteId; this.setName = setName;
        this.from = from; this.to = to; this.keys = keys;
    }

    public void setShowWarningDeleteMessage(boolean b) { warnDelete = b; }
    public void setShowWarningAddMessage(boolean b) { warnAdd = b; }
    public void setUpdateEventId(int id) { updateId = id; }
    public void setLoadEventId(int id) { loadId = id; }
    public void setCancelUpdateEventId(int id) { cancelId = id; }
    public void setAfterUpdateMethod(String m) { afterUpdate = m; }
    public void setAfterLoadMethod(String m) { afterLoad = m; }

    public void apply(KernelEvent e) {
        Document doc = vd.getDocument();
        KNumberedSubDataSet set = (KNumberedSubDataSet) doc.getData(setName);
        int id = e.getID();
        if (id == addId || id == updateId) {
            if (!checksPassed(doc, e)) return;
            for (int r = 1; r <= set.countDocuments(); r++) {
                if (r == loadedRow && id == updateId) continue;
                boolean same = true;
                for (int i = 0; i < from.length && same; i++) {
                    if (!keys[i]) continue;
                    same = doc.findDataField(from[i]).getString("").trim().equals(set.getDocument(r).findDataField(to[i]) == null ? "" : set.getDocument(r).findDataField(to[i]).getString("").trim());
                }
                if (same) {
                    if (warnAdd) so.kernel.client.DesktopMain.showError("This line already exists");
                    e.consume();
                    return;
                }
            }
            DataSet row = id == updateId && loadedRow > 0 ? set.getDocument(loadedRow) : set.addDocument();
            for (int i = 0; i < from.length; i++) target(row, to[i]).tryToSetContent(doc.findDataField(from[i]).getContent());
            unload(doc);
        } else if (id == deleteId) {
            if (warnDelete && KOptionPane.showConfirmDialog(so.kernel.client.DesktopMain.sharedInstance(), "Would you like to delete this line?",
                    "Warning!", KOptionPane.YES_NO_OPTION, KOptionPane.QUESTION_MESSAGE) != KOptionPane.YES_OPTION) return;
            int r = e.getSource() instanceof Integer ? (Integer) e.getSource() + 1 : set.countDocuments();
            set.deleteDocument(r);
            if (r < loadedRow) loadedRow--; // the loaded vehicle moves up a row
            else if (r == loadedRow) unload(doc); // nothing stays loaded, as after Cancel
        } else if (id == loadId && e.getSource() instanceof Integer) {
            loadedRow = (Integer) e.getSource() + 1;
            DataSet row = set.getDocument(loadedRow);
            for (int i = 0; i < from.length; i++) doc.findDataField(from[i]).tryToSetContent(target(row, to[i]).getContent());
            after(afterLoad);
        } else if (id == cancelId) {
            unload(doc);
        }
    }

    /** Clears the entry fields: no row stays loaded. */
    private void unload(Document doc) {
        clear(doc);
        loadedRow = -1;
        after(afterUpdate);
    }

    private static DataField target(DataSet row, String path) {
        DataSet s = row;
        String[] p = path.split("\\.");
        for (int i = 0; i < p.length - 1; i++) s = s.seg(p[i]);
        return s.add(p[p.length - 1]);
    }

    private void clear(Document doc) { for (String f : from) doc.findDataField(f).tryToSetContent(null); }

    private void after(String method) {
        if (method == null) return;
        for (int i = 0; i < vd.getVisualFormCount(); i++) {
            VisualForm f = vd.getVisualFormAt(i);
            for (VisualPage p : f.getPages()) {
                try {
                    Method m = p.getClass().getMethod(method);
                    m.invoke(p);
                    return;
                } catch (NoSuchMethodException x) { /* next page */ } catch (Exception x) { throw new IllegalStateException(x); }
            }
        }
    }

    /**
     * The checks registered on the add/update event after the table's action
     * (R_ChkVehicleOnSadGsg) read the entry fields: they run first, and a
     * consumed event adds nothing; the event then ends with the table's action.
     */
    private boolean checksPassed(Document doc, KernelEvent e) {
        java.util.List<Object> after = new java.util.ArrayList<>();
        boolean seen = false;
        for (java.util.Enumeration<?> en = doc.getRules(e.getID()); en.hasMoreElements();) {
            Object r = en.nextElement();
            if (seen) after.add(r);
            if (r == this) seen = true;
        }
        for (Object r : after) {
            ((so.kernel.core.RuleInterface) r).execute(e);
            if (e.isConsumed()) return false;
        }
        e.consume();
        return true;
    }
}
