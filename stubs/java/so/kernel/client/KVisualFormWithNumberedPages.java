/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): a form with
 * one page per sub-document of a numbered set (items); the pages follow the
 * set when sub-documents are added or removed.
 */
package so.kernel.client;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;

public abstract class KVisualFormWithNumberedPages extends VisualForm {

    private final String setName;
    private KNumberedSubDataSet shown;

    /** name, the set's name, the ids of the add and delete events, whether pages may be added. */
    public KVisualFormWithNumberedPages(String name, String setName, int addEvent, int deleteEvent, boolean editable) {
        super(name);
        this.setName = setName;
    }

    /** The page showing a sub-document. */
    public abstract KVisualPage getVisualPage(int pageNumber);

    @Override
    public void initializePages() {
        KNumberedSubDataSet set = getDocument() == null ? null : (KNumberedSubDataSet) getDocument().ds(setName);
        if (set == null) return;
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
            p.attachDataSet(sub);
            addPage(p);
        }
    }

    private void rebuild() {
        for (VisualPage p : getPages()) p.removeAllFacets();
        getPages().clear();
        initializePages();
        pagesAdded();
    }
}
