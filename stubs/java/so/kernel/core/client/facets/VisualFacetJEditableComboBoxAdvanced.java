/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.client.facets): an
 * editable combo box bound to a field: the code part of the chosen or typed
 * text (before " - ") is the field's content.
 */
package so.kernel.core.client.facets;

import javax.swing.JComboBox;

import so.kernel.core.Data;

public class VisualFacetJEditableComboBoxAdvanced<T extends JComboBox> extends AbstractVisualFacet<T> {

    public VisualFacetJEditableComboBoxAdvanced(Data data, T box) {
        super(data, box);
        box.setEditable(true);
        box.addActionListener(e -> commit());
        refresh();
    }

    @SuppressWarnings("unchecked")
    public T getComboBox() { return (T) component; }

    @Override
    protected void updateComponent(Object v) {
        JComboBox b = (JComboBox) component;
        if (b == null) return;
        String s = v == null ? "" : v.toString();
        if (!s.equals(String.valueOf(b.getEditor().getItem()))) b.getEditor().setItem(s);
    }

    @Override
    public Object getValue() {
        JComboBox b = (JComboBox) component;
        Object item = b.getEditor().getItem();
        if (item == null) item = b.getSelectedItem();
        String s = item == null ? "" : item.toString().trim();
        int i = s.indexOf(" - ");
        if (i > 0) s = s.substring(0, i).trim();
        return s.isEmpty() ? null : s;
    }

    @Override
    public boolean commit() {
        if (getData() == null) return true;
        Object v = getValue();
        Object old = getData().getContent();
        if (v == null ? old == null : v.toString().equals(String.valueOf(old))) return true;
        return getData().tryToSetContent(v);
    }

    private int maxLen = Integer.MAX_VALUE;
    /** The longest code that may be typed. */
    public void setMaxLen(int n) { maxLen = n; }
}
