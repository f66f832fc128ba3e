/*
 * Stand-in for the ASYCUDA desktop framework: a text field showing a whole
 * number; what is typed is written back as an Integer.
 */
package so.kernel.core.client.facets;

import javax.swing.JTextField;

import so.kernel.core.Data;

public class VisualFacetJInteger extends VisualFacetJTextField {

    public VisualFacetJInteger(Data data, JTextField text) {
        super(data, text);
    }

    @Override
    public Object getValue() {
        String s = getTextComponent().getText().trim();
        if (s.isEmpty()) return null;
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return s;
        }
    }
}
