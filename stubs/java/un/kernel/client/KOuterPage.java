/*
 * Stand-in for the ASYCUDA kernel (un.kernel.client): a panel outside the
 * pages of a visual document (e.g. in a dialog) whose fields are bound to
 * temporary data fields; a combo box field remembers the values entered
 * under its history key.
 */
package un.kernel.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import so.kernel.client.KVisualDocument;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.VisualFacet;

public class KOuterPage extends JPanel {

    /** Hands out combo boxes. */
    public static class ComboBoxPool {
        public JComboBox getKComboBox() { return new JComboBox<String>(); }
    }

    private static final ComboBoxPool POOL = new ComboBoxPool();
    private static final Map<String, List<String>> HISTORY = new HashMap<>();

    private final KVisualDocument vd;
    private final DataSet temporary = new DataSet("tmp");
    private final List<VisualFacet> facets = new ArrayList<>();

    public KOuterPage(KVisualDocument vd) {
        this.vd = vd;
    }

    public static ComboBoxPool getComboBoxPool() { return POOL; }

    public KVisualDocument getVisualDocument() { return vd; }

    /** A temporary field of this panel (not part of the document). */
    public DataField tmp(String name) { return temporary.add(name); }

    /** Binds an editable combo box to a field; the values chosen are kept in the history. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void addFacet(JComboBox box, DataField field, String format, String historyKey) {
        List<String> history = HISTORY.computeIfAbsent(historyKey, k -> new ArrayList<>());
        box.setEditable(true);
        for (String h : history) box.addItem(h);
        VisualFacet f = new VisualFacet(field, box) {
            @Override
            public void refresh() { box.setSelectedItem(field.getString("")); }

            @Override
            public Object getValue() {
                Object v = box.getEditor().getItem();
                String s = v == null ? "" : v.toString().trim();
                if (format != null && format.matches("\\D*\\d+") && s.length() > Integer.parseInt(format.replaceAll("\\D", ""))) {
                    s = s.substring(0, Integer.parseInt(format.replaceAll("\\D", "")));
                }
                if (!s.isEmpty() && !history.contains(s)) history.add(s);
                return s.isEmpty() ? null : s;
            }
        };
        box.addActionListener(e -> f.commit());
        facets.add(f);
    }
}
