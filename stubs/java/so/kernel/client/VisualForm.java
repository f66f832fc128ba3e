/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): a form of a
 * visual document, holding its pages (as tabs when there are several).
 */
package so.kernel.client;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import so.kernel.core.Document;

public class VisualForm extends JPanel {

    private VisualDocument visualDocument;
    private final List<VisualPage> pages = new ArrayList<>();
    private final JTabbedPane tabs = new JTabbedPane();

    public VisualForm() {
        super(new BorderLayout());
    }

    public VisualForm(String name) {
        this();
        setName(name);
    }

    void setVisualDocument(VisualDocument vd) { visualDocument = vd; }
    public VisualDocument getVisualDocument() { return visualDocument; }

    public Document getDocument() {
        return visualDocument == null ? null : visualDocument.getDocument();
    }

    protected void initializePages() {
    }

    /** Whether the pages are shown as tabs even when there is only one. */
    public boolean isTabbedPaneAlwaysVisible() {
        return true;
    }

    public void addPage(VisualPage page) {
        pages.add(page);
        page.setVisualForm(this);
        if (getDocument() != null) page.connect(page.getAttachedDataSet() != null ? page.getAttachedDataSet() : getDocument());
        layoutPages();
        if (visualDocument != null && visualDocument.getDesktopPane() != null) javax.swing.SwingUtilities.invokeLater(visualDocument::fit); // a document on the desktop grows with its pages
    }

    void pagesAdded() {
        layoutPages();
    }

    private void layoutPages() {
        removeAll();
        if (pages.size() == 1 && !isTabbedPaneAlwaysVisible()) {
            add(new JScrollPane(pages.get(0)), BorderLayout.CENTER);
        } else {
            tabs.removeAll();
            for (VisualPage p : pages) tabs.addTab(p.getName() == null ? String.valueOf(tabs.getTabCount() + 1) : p.getName(), new JScrollPane(p));
            add(tabs, BorderLayout.CENTER);
        }
        revalidate();
    }

    public List<VisualPage> getPages() { return pages; }
    public int getVisualPageCount() { return pages.size(); }
    public VisualPage getVisualPageAt(int i) { return pages.get(i); }
    public int countPagesAtTabbedPane() { return pages.size() == 1 && !isTabbedPaneAlwaysVisible() ? 1 : tabs.getTabCount(); } // a single page shown without its tab is still a page
    public JTabbedPane getTabbedPane() { return tabs; }

    public void setSelectedPage(VisualPage p) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (((JScrollPane) tabs.getComponentAt(i)).getViewport().getView() == p) tabs.setSelectedIndex(i);
        }
    }

    /** Called when the form's window is closed: lets go of its pages. */
    protected void destroy() { for (VisualPage p : pages) p.removeAllFacets(); }
    /** The page shown (the only one, or the chosen tab). */
    public VisualPage getSelectedPage() {
        if (pages.size() == 1 || tabs.getSelectedIndex() < 0) return pages.isEmpty() ? null : pages.get(0);
        java.awt.Component c = tabs.getSelectedComponent();
        return c instanceof JScrollPane ? (VisualPage) ((JScrollPane) c).getViewport().getView() : null;
    }

    /** The page at a tab (from 0), or null. */
    public VisualPage getPageAtTabbedPane(int i) { return i >= 0 && i < pages.size() ? pages.get(i) : null; }
    public int getSelectedIndexAtTabbedPane() { return pages.size() <= 1 ? 0 : tabs.getSelectedIndex(); }
    public void setSelectedIndexAtTabbedPane(int i) { if (i >= 0 && i < tabs.getTabCount()) tabs.setSelectedIndex(i); }

    /** Removes a page from the form. */
    public void deletePage(VisualPage p) {
        if (!pages.remove(p)) return;
        p.removeAllFacets();
        layoutPages();
    }

    /** Whether a new sub-document gets a page of its own (numbered forms: yes). */
    protected boolean shouldCreateNewPage(so.kernel.core.SubDocument newItem) { return true; }

    {
        tabs.addChangeListener(e -> {
            VisualPage p = getSelectedPage();
            if (p != null && getDocument() != null) p.pageFocused();
        });
    }
}
