/*
 * Stand-in for the ASYCUDA desktop framework: a text field showing a number
 * or a date field; the text is converted back (a number as BigDecimal, a
 * date as dd/MM/yyyy). A text that does not convert is written as it is, so
 * that the field's checks see it; on a date field it is an error.
 */
package so.kernel.core.client.facets;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextField;

import so.kernel.core.Data;
import so.kernel.core.DataField;

public class VisualFacetFormatted extends VisualFacetJTextField {

    private final boolean date;
    private final boolean time;

    public VisualFacetFormatted(Data data, JTextField text, String mask, boolean date) {
        super(data, text, null);
        this.date = date;
        this.time = "Time".equals(mask);
        refresh();
    }

    /** Writes the text; a date field's text that is no date puts an error on the field (a time is kept as text). */
    @Override
    public boolean commit() {
        return !date || time ? super.commit() : commitRead(getValue(), "a date (dd/mm/yyyy)");
    }

    @Override
    public void refresh() {
        if (!(data instanceof DataField) || getTextComponent() == null) return;
        Object c = data.getContent();
        String s = c instanceof Date ? new SimpleDateFormat("dd/MM/yyyy").format((Date) c) : ((DataField) data).getString("");
        if (!s.equals(getTextComponent().getText())) getTextComponent().setText(s);
    }

    @Override
    public Object getValue() {
        String s = getTextComponent().getText().trim();
        if (s.isEmpty()) return null;
        try {
            if (date) {
                SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
                f.setLenient(false);
                return f.parse(s);
            }
            return new BigDecimal(s.replace(",", ""));
        } catch (Exception e) {
            return s;
        }
    }
}
