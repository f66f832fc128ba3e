/*
 * Stand-in for the ASYCUDA kernel (un.kernel.client): a small panel outside the
 * document's pages (e.g. the e-mail line of the end of transaction dialog),
 * with its own temporary fields bound to components; a combo box keeps the
 * history of its values (per history name, for this session).
 */
package un.kernel.client;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import so.kernel.client.VisualDocument;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.client.facets.VisualFacetJComboBox;

public class KOuterPage extends JPanel {

    private static final Map<String, javax.swing.DefaultComboBoxModel<String>> HISTORY = new HashMap<>();
    private final DataSet tmp = new DataSet("tmp");
    private final VisualDocument vd;

    public KOuterPage(VisualDocument vd) {
        this.vd = vd;
        setOpaque(false);
    }

    public VisualDocument getVisualDocument() { return vd; }

    /** A temporary field of this panel. */
    public DataField tmp(String name) {
        return tmp.add(name);
    }

    /** Binds a combo box to a field; its list is the history of that name. */
    @SuppressWarnings("unchecked")
    public void addFacet(JComboBox box, DataField field, Object format, String history) {
        javax.swing.DefaultComboBoxModel<String> m = HISTORY.computeIfAbsent(history, h -> new javax.swing.DefaultComboBoxModel<>());
        new VisualFacetJComboBox(field, box, m);
        field.addPropertyChangeListener(e -> {
            String v = field.getString("");
            if (!v.isEmpty() && m.getIndexOf(v) < 0) m.addElement(v);
        });
    }

    /** The pool of combo boxes. */
    public static ComboBoxPool getComboBoxPool() { return new ComboBoxPool(); }

    public static final class ComboBoxPool {
        public JComboBox getKComboBox() { return new JComboBox<String>(); }
    }
}
