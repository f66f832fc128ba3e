/*
 * Stand-in for the ASYCUDA desktop framework: an editable combo box showing a
 * field and offering the values of a reference-table column (historized
 * lookup); the chosen or typed value is written back.
 */
package so.kernel.core.client.facets;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.VisualFacet;

public class VisualFacetJComboBox extends VisualFacet {

    public VisualFacetJComboBox(Data data, JComboBox<String> box, ComboBoxModel<String> model) {
        super(null, box);
        box.setEditable(true);
        if (model != null) box.setModel(model);
        setData(data);
        box.addActionListener(e -> {
            if ("comboBoxChanged".equals(e.getActionCommand()) || "comboBoxEdited".equals(e.getActionCommand())) commit();
        });
    }

    /** A combo box offering the given values (and an empty choice). */
    public VisualFacetJComboBox(DataField data, java.util.List<String> values) {
        this(data, codeBox(), model(values));
    }

    /** A box of codes: a code wider than the room beside the arrow takes the arrow's place and reads whole, as in a text field of that width (a click in it opens the list). */
    public static JComboBox<String> codeBox(String... items) {
        JComboBox<String> box = new JComboBox<>(items) {
            @Override
            public void doLayout() {
                super.doLayout();
                javax.swing.text.JTextComponent editor = (javax.swing.text.JTextComponent) getEditor().getEditorComponent();
                boolean cut = isEditable() && editor.getUI().getPreferredSize(editor).width > editor.getWidth(); // the width of its text
                for (java.awt.Component c : getComponents()) if (c instanceof javax.swing.AbstractButton) c.setVisible(!cut);
                putClientProperty("arrowless", cut);
                if (cut) editor.setBounds(getInsets().left, editor.getY(), getWidth() - getInsets().left - getInsets().right, editor.getHeight());
            }
        };
        ((javax.swing.text.JTextComponent) box.getEditor().getEditorComponent()).getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent e) { box.revalidate(); }
            public void removeUpdate(javax.swing.event.DocumentEvent e) { box.revalidate(); }
            public void changedUpdate(javax.swing.event.DocumentEvent e) { }
        });
        box.getEditor().getEditorComponent().addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent e) { if (box.isEnabled() && Boolean.TRUE.equals(box.getClientProperty("arrowless"))) box.showPopup(); }
        });
        return box;
    }

    private static ComboBoxModel<String> model(java.util.List<String> values) {
        javax.swing.DefaultComboBoxModel<String> m = new javax.swing.DefaultComboBoxModel<>();
        m.addElement("");
        for (String v : values) m.addElement(v);
        return m;
    }

    @SuppressWarnings("unchecked")
    private JComboBox<String> box() { return (JComboBox<String>) component; }

    @Override
    public void refresh() {
        if (!(data instanceof DataField)) return;
        String s = ((DataField) data).getString("");
        Object cur = box().getSelectedItem();
        if (!s.equals(cur == null ? "" : cur.toString())) box().setSelectedItem(s.isEmpty() ? null : s);
    }

    @Override
    public Object getValue() {
        Object v = box().getEditor().getItem();
        if (v == null || v.toString().trim().isEmpty()) v = box().getSelectedItem();
        return v == null || v.toString().trim().isEmpty() ? null : v.toString().trim();
    }

    /** A combo box with its own items; editable or not. */
    public VisualFacetJComboBox(Data data, JComboBox box, boolean editable) {
        this(data, box, (ComboBoxModel<String>) null);
        box.setEditable(editable);
    }
}
