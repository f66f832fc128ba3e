/*
 * Stand-in for the ASYCUDA desktop framework: a text field showing a number
 * (a table cell or a page field) in the decimals of its numeric format (a
 * setting, see GlobalConfigUtilities), else without trailing zeros; what is
 * typed is written back as a number, then shown so (a text that is no number
 * is written as it is, with an error on the field).
 */
package so.kernel.core.client.facets;

import java.math.BigDecimal;

import javax.swing.JTextField;

import so.kernel.core.Data;
import so.kernel.core.DataField;

public class VisualFacetJDouble extends VisualFacetJTextField {

    private boolean positive;
    private final String format;

    public VisualFacetJDouble(Data data, JTextField text) {
        this(data, text, null);
    }

    public VisualFacetJDouble(Data data, JTextField text, String format) {
        super(data, text);
        this.format = format;
        if (format != null && data instanceof DataField) ((DataField) data).setFormat(format);
        refresh();
    }

    /** Refuses negative numbers (an error on the field). */
    public void setPositive(boolean b) { positive = b; }

    @Override
    public void refresh() {
        if (!(data instanceof DataField)) return;
        BigDecimal v = ((DataField) data).getBigDecimal();
        String s = v == null ? "" : DataField.shown(v, format);
        if (!s.equals(getTextComponent().getText())) getTextComponent().setText(s);
    }

    @Override
    public Object getValue() {
        Object typed = typedNumber();
        if (!(typed instanceof BigDecimal)) return typed;
        return negative(typed) ? getTextComponent().getText().trim() : number((BigDecimal) typed);
    }

    /** Whether a number typed is refused: a negative one where numbers are positive. */
    private boolean negative(Object typed) { return positive && typed instanceof BigDecimal && ((BigDecimal) typed).signum() < 0; }

    /** A text that is no number (or a negative number where it is refused) is an error on the field; a number reads in the field's format once written. */
    @Override
    public boolean commit() {
        Object typed = typedNumber();
        return negative(typed) ? commitRead(getValue(), "a positive number") : commitRead(typed, "a number");
    }
}
