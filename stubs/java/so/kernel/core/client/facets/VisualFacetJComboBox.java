/*
 * Stand-in for the ASYCUDA desktop framework: an editable combo box showing a
 * field, offering the values of a reference table column; the chosen or
 * typed value is written back through tryToSetContent.
 */
package so.kernel.core.client.facets;

import java.util.List;

import javax.swing.JComboBox;

import so.kernel.core.DataField;
import so.kernel.core.VisualFacet;

public class VisualFacetJComboBox extends VisualFacet {

    private boolean filling;

    public VisualFacetJComboBox(DataField data, List<String> values) {
        super(null, new JComboBox<String>());
        JComboBox<String> box = box();
        box.setEditable(true);
        filling = true;
        box.addItem("");
        for (String v : values) box.addItem(v);
        filling = false;
        box.addActionListener(e -> { if (!filling) commit(); });
        setData(data);
    }

    @SuppressWarnings("unchecked")
    private JComboBox<String> box() { return (JComboBox<String>) component; }

    @Override
    public void refresh() {
        String s = ((DataField) data).getString("");
        Object cur = box().getEditor().getItem();
        if (!s.equals(cur == null ? "" : cur.toString())) {
            filling = true;
            box().setSelectedItem(s);
            filling = false;
        }
    }

    @Override
    public Object getValue() {
        Object v = box().isEditable() ? box().getEditor().getItem() : box().getSelectedItem();
        String s = v == null ? "" : v.toString().trim();
        return s.isEmpty() ? null : s;
    }
}
