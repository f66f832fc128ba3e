/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): a form with
 * one page per sub-document of a numbered set (items); the pages follow the
 * set when sub-documents are added or removed.
 */
package so.kernel.client;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDocument;

public abstract class KVisualFormWithNumberedPages extends VisualForm {

    private final String setName;
    private KNumberedSubDataSet shown;

    /** name, the set's name, the ids of the add and delete events, whether pages may be added. */
    public KVisualFormWithNumberedPages(String name, String setName, int addEvent, int deleteEvent, boolean editable) {
        super(name);
        this.setName = setName;
        this.addEvent = addEvent;
        this.deleteEvent = deleteEvent;
        this.editable = editable;
    }

    /** The page showing a sub-document. */
    public abstract KVisualPage getVisualPage(int pageNumber);

    @Override
    public void initializePages() {
        if (isManaged()) { initializeManagedPages(); return; }
        KNumberedSubDataSet set = getDocument() == null ? null : (KNumberedSubDataSet) getDocument().ds(setName);
        if (set == null) return;
        if (shown != set && editable) editableSet(set);
        if (shown != set) {
            shown = set;
            set.addPropertyChangeListener(e -> {
                if ("ModifySubDataSet".equals(e.getPropertyName())) javax.swing.SwingUtilities.invokeLater(this::rebuild);
            });
        }
        for (int i = 1; i <= set.countDocuments(); i++) {
            DataSet sub = set.getDocument(i);
            KVisualPage p = getVisualPage(i);
            p.setName(String.valueOf(i));
            p.setAttachedOnly(sub); // connected by addPage, once the page knows its form
            addPage(p);
        }
    }

    private void rebuild() {
        for (VisualPage p : getPages()) p.removeAllFacets();
        getPages().clear();
        initializePages();
        pagesAdded();
    }

    // A form that declares deletePage(SubDocument) keeps its pages itself: the
    // add event creates one sub-document (shared by the forms of the same set)
    // that gets a new page (shouldCreateNewPage) or joins the last page; the
    // delete event (source: the sub-document) calls deletePage, and the last
    // such form removes the sub-document from the set.
    private int addEvent = -1, deleteEvent = -1;
    private boolean rulesAdded;
    private static final java.util.Map<KernelEvent, SubDocument> CREATED = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    public KVisualFormWithNumberedPages(String name, String setName, int addEvent, int deleteEvent) {
        this(name, setName, addEvent, deleteEvent, true);
    }

    public String getSetName() { return setName; }

    /** Whether this form keeps its pages itself (it declares deletePage(SubDocument)). */
    protected boolean isManaged() {
        for (Class<?> c = getClass(); c != KVisualFormWithNumberedPages.class; c = c.getSuperclass()) {
            try { c.getDeclaredMethod("deletePage", SubDocument.class); return true; } catch (NoSuchMethodException e) { /* up */ }
        }
        return false;
    }

    /** Removes the page(s) of a sub-document (managed forms override it). */
    public void deletePage(SubDocument subDoc) { }

    private KNumberedSubDataSet set() { return getDocument() == null ? null : (KNumberedSubDataSet) getDocument().getData(setName); }

    private boolean shown(so.kernel.core.interfaces.DocumentInterface d) {
        for (VisualPage p : getPages()) if (p.isConnected(d)) return true;
        return false;
    }

    /** Shows a sub-document: on a new page or on the last one. */
    protected void showSubDocument(SubDocument item, boolean build) {
        if (shown(item)) return;
        if (getPages().isEmpty() || shouldCreateNewPage(item)) {
            int n = getPages().size() + 1;
            KVisualPage p = getVisualPage(n);
            p.setName(n + "#" + getName());
            p.connectNewDocument(item);
            if (p.getAttachedDataSet() == null) p.setAttachedOnly(item);
            addPage(p);
        } else {
            VisualPage last = getPages().get(getPages().size() - 1);
            last.connectNewDocument(item);
            if (build) last.reinit();
        }
    }

    /** Shows the sub-documents pasted into the set (no add event made them): a form that keeps its pages shows them as added. */
    void showPasted() {
        KNumberedSubDataSet set = set();
        if (!isManaged() || set == null) return;
        Runnable r = () -> { for (int i = 1; i <= set.countDocuments(); i++) showSubDocument((SubDocument) set.getDocument(i), true); };
        if (javax.swing.SwingUtilities.isEventDispatchThread()) r.run();
        else try { javax.swing.SwingUtilities.invokeAndWait(r); } catch (Exception x) { throw new IllegalStateException(x); }
    }

    private void initializeManagedPages() {
        KNumberedSubDataSet set = set();
        if (set == null) return;
        if (set.countDocuments() == 0) set.at(1);
        for (int i = 1; i <= set.countDocuments(); i++) showSubDocument((SubDocument) set.getDocument(i), false);
        for (VisualPage p : getPages()) if (p.getAttachedDataSet() != null && p.getFacets().isEmpty()) p.reinit();
        if (!rulesAdded && getDocument() != null) {
            rulesAdded = true;
            getDocument().addRule(this::added, addEvent);
            getDocument().addRule(this::deleted, deleteEvent);
        }
    }

    private java.util.List<KVisualFormWithNumberedPages> sisters() {
        java.util.List<KVisualFormWithNumberedPages> out = new java.util.ArrayList<>();
        VisualDocument vd = getVisualDocument();
        if (vd != null) for (int i = 0; i < vd.getVisualFormCount(); i++) {
            VisualForm f = vd.getVisualFormAt(i);
            if (f instanceof KVisualFormWithNumberedPages) {
                KVisualFormWithNumberedPages k = (KVisualFormWithNumberedPages) f;
                if (k.isManaged() && setName.equals(k.setName)) out.add(k);
            }
        }
        return out;
    }

    private void added(KernelEvent e) {
        SubDocument item = CREATED.computeIfAbsent(e, k -> (SubDocument) set().addDocument());
        Runnable r = () -> showSubDocument(item, true);
        if (javax.swing.SwingUtilities.isEventDispatchThread()) r.run();
        else try { javax.swing.SwingUtilities.invokeAndWait(r); } catch (Exception x) { throw new IllegalStateException(x); }
    }

    private void deleted(KernelEvent e) {
        if (!(e.getSource() instanceof SubDocument)) return;
        SubDocument item = (SubDocument) e.getSource();
        Runnable r = () -> {
            deletePage(item);
            java.util.List<KVisualFormWithNumberedPages> s = sisters();
            if (!s.isEmpty() && s.get(s.size() - 1) == this) set().deleteDocument(item);
        };
        if (javax.swing.SwingUtilities.isEventDispatchThread()) r.run();
        else try { javax.swing.SwingUtilities.invokeAndWait(r); } catch (Exception x) { throw new IllegalStateException(x); }
    }

    // A form whose pages may be added (editable) and that keeps no pages itself
    // shows at least one sub-document; its add event adds a sub-document (a new
    // page) and its delete event (source: the sub-document) removes it.
    private boolean editable;

    private void editableSet(KNumberedSubDataSet set) {
        if (set.countDocuments() == 0) set.at(1);
        if (getDocument() == null || addEvent < 0) return;
        getDocument().addRule(e -> set.addDocument(), addEvent);
        getDocument().addRule(e -> { if (e.getSource() instanceof SubDocument) set.deleteDocument((SubDocument) e.getSource()); }, deleteEvent);
    }
}
