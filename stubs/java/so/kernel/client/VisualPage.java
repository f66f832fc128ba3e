/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): a page of a
 * form, laid out by coordinates, showing the data of its attached data set
 * (the document, or one sub-document) through facets.
 */
package so.kernel.client;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.VisualFacet;

public class VisualPage extends JPanel {

    private VisualForm visualForm;
    private DataSet attached;
    protected final List<VisualFacet> facets = new ArrayList<>();

    public VisualPage() {
        super(null);
    }

    void setVisualForm(VisualForm f) { visualForm = f; }
    public VisualForm getVisualForm() { return visualForm; }

    public Document getDocument() {
        if (attached != null && attached.getDocument() != null) return attached.getDocument();
        return visualForm == null ? null : visualForm.getDocument();
    }

    public DataSet getAttachedDataSet() { return attached; }

    /** Shows the page on a data set: its facets are built again. */
    public void connect(DataSet ds) {
        removeAllFacets();
        attached = ds;
        initFacets();
        initRules();
    }

    public void attachDataSet(DataSet ds) { connect(ds); }

    protected void initVisualControls() { }
    public void initFacets() { }
    public void initRules() { }

    public void addVisualFacet(VisualFacet f) { facets.add(f); }
    public List<VisualFacet> getFacets() { return facets; }

    public void removeAllFacets() {
        for (VisualFacet f : facets) f.detach();
        facets.clear();
    }

    public DataSet ds(String name) { DataSet b = base(); return b == null ? null : b.ds(name); }
    public DataField de(String name) { DataSet b = base(); return b == null ? null : b.de(name); }

    /** Where ds/de look: the attached data set; the document for the pages of a form that keeps its items' pages itself. */
    private DataSet base() {
        if (visualForm instanceof KVisualFormWithNumberedPages && ((KVisualFormWithNumberedPages) visualForm).isManaged() && getDocument() != null) return getDocument();
        return attached;
    }

    @Override
    public Dimension getPreferredSize() {
        if (getLayout() != null) return super.getPreferredSize();
        if (built == null) built = getSize();
        Dimension d = growsWithControls() ? new Dimension(built) : getSize(); // a page laid out by hand: as large as its shown controls where they reach past its size (or it was built without one)
        for (java.awt.Component c : getComponents()) if (c.isVisible()) {
            d.width = Math.max(d.width, c.getX() + c.getWidth());
            d.height = Math.max(d.height, c.getY() + c.getHeight());
        }
        return d;
    }

    private Dimension built; // the size the page was built with (when first measured)

    private boolean growsWithControls() { return built != null && (built.width == 0 || built.height == 0); }

    /** A control added to a page built without a size (the print manager's progress bars) makes its window grow to show it. */
    @Override
    protected void addImpl(java.awt.Component c, Object constraints, int index) {
        super.addImpl(c, constraints, index);
        VisualDocument vd = getVisualDocument();
        if (growsWithControls() && vd != null) javax.swing.SwingUtilities.invokeLater(() -> {
            Dimension p = vd.getPreferredSize();
            vd.setSize(Math.max(vd.getWidth(), p.width), Math.max(vd.getHeight(), p.height));
        });
    }

    /** The visual document showing this page. */
    public VisualDocument getVisualDocument() { return visualForm == null ? null : visualForm.getVisualDocument(); }

    /** Called when the page's window is closed: lets go of its facets. */
    protected void destroy() { removeAllFacets(); }

    private final java.util.List<so.kernel.core.interfaces.DocumentInterface> connected = new java.util.ArrayList<>();

    /** Shows one more sub-document on this page (pages of several items). */
    public void connectNewDocument(so.kernel.core.interfaces.DocumentInterface d) { if (!connected.contains(d)) connected.add(d); }
    public void disconnectSubDocument(so.kernel.core.interfaces.DocumentInterface d) { connected.remove(d); }
    public java.util.Enumeration getConnectedDocuments() { return new java.util.Vector<>(connected).elements(); }
    public boolean isConnected(so.kernel.core.interfaces.DocumentInterface d) { return connected.contains(d); }

    /** Sets the data set shown without building the facets (addPage builds them). */
    void setAttachedOnly(DataSet ds) { attached = ds; }

    /** Builds the facets and rules of the page again (after its sub-documents changed). */
    public void reinit() {
        removeAllFacets();
        initFacets();
        initRules();
        revalidate();
        repaint();
    }

    /** Called when the desktop's language changes: the texts are the code's own here. */
    public void languageChanged(java.util.Locale l) { }

    /** Called when the page is shown: fires GUI_PAGE_GAIN_FOCUS on the document. */
    protected void pageFocused() {
        Document d = getDocument();
        if (d != null) d.fire(new so.kernel.core.events.client.GUIPageGainFocusEvent(d, this));
    }

    /** The number (from 1) of this page in its form. */
    public int getVisiblePageNumber() { return visualForm == null ? 0 : visualForm.getPages().indexOf(this) + 1; }

    /** Saving and loading of the page with the desktop (nothing to keep by default). */
    public void saveDesktop(so.kernel.core.persistence.DesktopOutputStream out) throws java.io.IOException { }
    public void loadDesktop(so.kernel.core.persistence.DesktopInputStream in) throws java.io.IOException, ClassNotFoundException { }
}
