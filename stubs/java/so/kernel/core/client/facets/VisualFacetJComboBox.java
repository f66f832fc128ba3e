/*
 * Stand-in for the ASYCUDA desktop framework: an editable combo box showing a
 * field, offering the values of a list (a reference-table column, or the
 * values entered before); what is typed or chosen is written back.
 */
package so.kernel.core.client.facets;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.VisualFacet;

public class VisualFacetJComboBox extends VisualFacet {

    private final String mask;
    private final List<String> history;

    /** history: where the values entered are remembered (null: none). */
    public VisualFacetJComboBox(Data data, JComboBox<String> box, String mask, List<String> history) {
        super(data, box);
        this.mask = mask == null ? "" : mask;
        this.history = history;
        box.setEditable(true);
        box.setSelectedIndex(-1);
        refresh();
        box.addActionListener(e -> commit());
        ((JComponent) box.getEditor().getEditorComponent()).addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) { commit(); }
        });
    }

    @SuppressWarnings("unchecked")
    private JComboBox<String> box() { return (JComboBox<String>) component; }

    @Override
    public void refresh() {
        String s = data instanceof DataField ? ((DataField) data).getString("") : "";
        if (!s.equals(String.valueOf(box().getEditor().getItem()))) box().getEditor().setItem(s);
    }

    @Override
    public Object getValue() {
        Object v = box().getEditor().getItem();
        String s = v == null ? "" : v.toString().trim();
        if (mask.startsWith("U") || mask.endsWith("CODNAM")) s = s.toUpperCase();
        if (s.isEmpty()) return null;
        if (history != null && !history.contains(s)) {
            history.add(s);
            box().addItem(s);
        }
        return s;
    }
}
