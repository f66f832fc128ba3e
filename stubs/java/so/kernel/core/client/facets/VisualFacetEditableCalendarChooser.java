/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.client.facets): a
 * date typed in a text box (dd/MM/yyyy or the given pattern) bound to a
 * date field.
 */
package so.kernel.core.client.facets;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.text.JTextComponent;

import so.kernel.core.Data;

public class VisualFacetEditableCalendarChooser<T> extends AbstractVisualFacet<T> {

    private final SimpleDateFormat format;

    public VisualFacetEditableCalendarChooser(Data data, JTextComponent box, String pattern) {
        super(data, box);
        format = new SimpleDateFormat(pattern == null ? "dd/MM/yyyy" : pattern);
        format.setLenient(false);
        box.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(java.awt.event.FocusEvent e) { commit(); }
        });
        refresh();
    }

    /** style and range of the calendar (not used here). */
    public VisualFacetEditableCalendarChooser(Data data, JTextComponent box, int style, int range) {
        this(data, box, "dd/MM/yyyy");
    }

    @Override
    protected void updateComponent(Object v) {
        if (component == null || format == null) return; // the data shown while the facet is made: refreshed once it is
        ((JTextComponent) component).setText(v instanceof Date ? format.format((Date) v) : v == null ? "" : v.toString());
    }

    @Override
    public Object getValue() {
        String s = ((JTextComponent) component).getText().trim();
        if (s.isEmpty()) return null;
        try { return format.parse(s); } catch (java.text.ParseException e) { return s; }
    }

    @Override
    public boolean commit() {
        if (getData() == null) return true;
        Object v = getValue();
        Object old = getData().getContent();
        if (v == null ? old == null : v.equals(old)) return true;
        return getData().tryToSetContent(v);
    }
}
