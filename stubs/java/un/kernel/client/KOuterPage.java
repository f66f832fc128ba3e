/*
 * Stand-in for the ASYCUDA kernel (un.kernel.client): a small page outside a
 * document's forms (e.g. the e-mail line of the end-of-transaction dialog)
 * with its own temporary fields bound to components.
 */
package un.kernel.client;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import so.kernel.client.VisualDocument;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJComboBox;

public class KOuterPage extends JPanel {

    private final VisualDocument vd;
    private final DataSet tmp = new DataSet("tmp");
    private final List<VisualFacet> facets = new ArrayList<>();

    public KOuterPage(VisualDocument vd) {
        this.vd = vd;
    }

    public VisualDocument getVisualDocument() { return vd; }

    /** A temporary field of this page. */
    public DataField tmp(String name) { return tmp.add(name); }

    /** Binds an editable combo box (given by the pool) to a field; its typed text is the content. */
    public VisualFacet addFacet(JComboBox combo, DataField d, Object format, String history) {
        VisualFacet f = new VisualFacet(d, combo) {
            { combo.setEditable(true); combo.addActionListener(e -> commit()); }
            public void refresh() { combo.setSelectedItem(((DataField) data).getString("")); }
            public Object getValue() {
                Object v = combo.getEditor().getItem();
                return v == null || v.toString().trim().isEmpty() ? null : v.toString().trim();
            }
        };
        facets.add(f);
        return f;
    }

    /** Writes what was typed to the fields. */
    public void commitEdits() { for (VisualFacet f : facets) f.commit(); }

    /** The pool of combo boxes. */
    public static Pool getComboBoxPool() { return new Pool(); }

    public static class Pool {
        public so.swing.KComboBox getKComboBox() { return new so.swing.KComboBox(); }
    }
}
