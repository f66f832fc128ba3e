/*
 * Stand-in for the ASYCUDA desktop framework: a text field showing a number
 * field, rounded to the decimals of its numeric format when they are a
 * setting (see GlobalConfigUtilities), else without trailing zeros; the text is written back as a BigDecimal, then shown so (a text that is no number
 * is written as it is, with an error on the field).
 */
package so.kernel.core.client.facets;

import java.math.BigDecimal;

import javax.swing.text.JTextComponent;

import so.kernel.core.Data;
import so.kernel.core.DataField;

public class VisualFacetBigDecimal extends VisualFacetJTextField {

    private final String format;

    public VisualFacetBigDecimal(Data data, JTextComponent text) {
        this(data, text, null);
    }

    public VisualFacetBigDecimal(Data data, JTextComponent text, String format) {
        super(data, text, null);
        this.format = format;
        if (format != null && data instanceof DataField) ((DataField) data).setFormat(format);
        refresh();
    }

    @Override
    public void refresh() {
        if (!(data instanceof DataField)) return;
        BigDecimal v = ((DataField) data).getBigDecimal(null);
        String s = v == null ? ((DataField) data).getString("") : DataField.shown(v, format);
        if (!s.equals(getTextComponent().getText())) getTextComponent().setText(s);
    }

    @Override
    public Object getValue() {
        Object typed = typedNumber();
        return typed instanceof BigDecimal ? number((BigDecimal) typed) : typed;
    }

    /** A text that is no number is an error on the field; a number reads in the field's format once written. */
    @Override
    public boolean commit() { return commitRead(typedNumber(), "a number"); }
}
