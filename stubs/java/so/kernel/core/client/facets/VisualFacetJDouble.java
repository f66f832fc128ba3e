/*
 * Stand-in for the ASYCUDA desktop framework: a text field showing a number
 * (a table cell or a page field) in the decimals of its numeric format (a
 * setting, see GlobalConfigUtilities), else without trailing zeros; what is
 * typed is written back as a number.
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
        String s = getTextComponent().getText().trim().replace(",", "");
        if (s.isEmpty()) return null;
        try {
            BigDecimal v = new BigDecimal(s);
            return positive && v.signum() < 0 ? v.negate() : number(v);
        } catch (NumberFormatException e) {
            return s;
        }
    }
}
