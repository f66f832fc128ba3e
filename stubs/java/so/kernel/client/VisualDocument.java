/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): the window of
 * an open document (an internal frame of the desktop) with its forms as tabs.
 */
package so.kernel.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;

import so.kernel.core.Document;
import so.kernel.core.VisualFacet;

public class VisualDocument extends JInternalFrame {

    private Document document;
    private ClientDocument clientDocument;
    private final List<VisualForm> forms = new ArrayList<>();
    private final JTabbedPane tabs = new JTabbedPane();

    public VisualDocument() {
        super("", true, true, true, true);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabs, BorderLayout.CENTER);
    }

    public Document getDocument() { return document; }
    public ClientDocument getClientDocument() { return clientDocument; }

    /** Builds the forms for a document. */
    void connect(Document doc, ClientDocument dc) {
        this.document = doc;
        this.clientDocument = dc;
        initializeForms();
        if (getHeight() == 0) setSize(getPreferredSize()); // a title alone gives the frame a width
        tabs.addChangeListener(e -> formFocus());
    }

    /** Tells the document that the selected form has gained the focus (GUI_FORM_GAIN_FOCUS). */
    public void formFocus() {
        VisualForm f = getSelectedForm();
        if (f != null && document != null) document.fire(new so.kernel.core.events.client.GUIFormGainFocusEvent(document, f));
    }

    protected void initializeForms() {
    }

    public void addForm(VisualForm form) {
        forms.add(form);
        form.setVisualDocument(this);
        tabs.addTab(form.getName(), form);
        form.initializePages();
        form.pagesAdded();
    }

    /** As large as its page shown whole (with the scroll bar a page cut by the limit takes), up to the desktop's size (1100 x 760 before it is on one). */
    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        Dimension max = getDesktopPane() == null ? new Dimension(1100, 760) : getDesktopPane().getSize();
        int bar = javax.swing.UIManager.getInt("ScrollBar.width");
        return new Dimension(Math.min(d.width + (d.height > max.height ? bar : 0), max.width), Math.min(d.height + (d.width > max.width ? bar : 0), max.height));
    }

    /** Grows to its preferred size (its whole page, up to the desktop's size); never shrinks. */
    void fit() {
        Dimension p = getPreferredSize();
        setSize(Math.max(getWidth(), p.width), Math.max(getHeight(), p.height));
    }

    public int getVisualFormCount() { return forms.size(); }
    public VisualForm getVisualFormAt(int i) { return forms.get(i); }

    public VisualForm getForm(String name) {
        for (VisualForm f : forms) if (name.equals(f.getName())) return f;
        return null;
    }

    public void setSelectedForm(VisualForm f) {
        int i = tabs.indexOfComponent(f);
        if (i >= 0) tabs.setSelectedIndex(i);
    }

    public VisualForm getSelectedForm() {
        return (VisualForm) tabs.getSelectedComponent();
    }

    public void setFormVisible(VisualForm f, boolean visible) {
        int i = tabs.indexOfComponent(f);
        if (visible && i < 0) tabs.addTab(f.getName(), f);
        else if (!visible && i >= 0) tabs.removeTabAt(i);
    }

    public void setFormVisible(String name, boolean visible) {
        VisualForm f = getForm(name);
        if (f != null) setFormVisible(f, visible);
    }

    public JTabbedPane getTabbedPane() { return tabs; }

    /** Writes what the user typed in the focused field to the data. */
    public void commitEdits() {
        for (VisualForm f : forms) for (VisualPage p : f.getPages()) for (VisualFacet v : p.getFacets()) v.commit();
    }

    /** All components of a kind under a container (used to find fields and buttons). */
    public static <T> List<T> find(Container c, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Component x : c.getComponents()) {
            if (type.isInstance(x)) out.add(type.cast(x));
            if (x instanceof Container) out.addAll(find((Container) x, type));
        }
        return out;
    }

    // choosing a form fires GUI_FORM_GAIN_FOCUS on the document
    {
        tabs.addChangeListener(e -> {
            if (document != null && tabs.getSelectedComponent() instanceof VisualForm) {
                document.fire(new so.kernel.core.events.client.GUIFormGainFocusEvent(document, (VisualForm) tabs.getSelectedComponent()));
            }
        });
    }

    /** The form at a tab (from 0) of the shown forms, or null. */
    public VisualForm getFormAtTabbedPane(int i) {
        return i >= 0 && i < tabs.getTabCount() && tabs.getComponentAt(i) instanceof VisualForm ? (VisualForm) tabs.getComponentAt(i) : null;
    }
    public int countFormsAtTabbedPane() { return tabs.getTabCount(); }
    public boolean isFormVisible(String name) { VisualForm f = getForm(name); return f != null && tabs.indexOfComponent(f) >= 0; }

    /** Pastes data (an imported document) into the document: same-named fields are copied; pasted sub-documents get their pages. */
    public void paste(so.kernel.core.DataSet ds) {
        if (document == null || ds == null) return;
        document.copyFrom(ds);
        for (int i = 0; i < getVisualFormCount(); i++)
            if (getVisualFormAt(i) instanceof KVisualFormWithNumberedPages) ((KVisualFormWithNumberedPages) getVisualFormAt(i)).showPasted();
    }
    public void pasteFromXMLSpi(so.kernel.core.DataSet ds) { paste(ds); }

    /** Verifies the document (DOCUMENT_VERIFY); answers whether it has no error. */
    protected boolean verifyDocument() {
        so.kernel.core.KernelEvent e = new so.kernel.core.KernelEvent(document, so.kernel.core.KernelEventConstants.DOCUMENT_VERIFY);
        document.fire(e);
        return !e.isConsumed() && document.getErrors().isEmpty();
    }

    /** Called when the window is closed. */
    public void internalFrameClosed(javax.swing.event.InternalFrameEvent e) { }
}
