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

    /** Refuses negative numbers. */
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
        BigDecimal v = (BigDecimal) typed;
        return positive && v.signum() < 0 ? v.negate() : number(v);
    }

    /** A text that is no number is an error on the field; a number reads in the field's format once written. */
    @Override
    public boolean commit() { return commitRead(typedNumber(), "a number"); }
}
