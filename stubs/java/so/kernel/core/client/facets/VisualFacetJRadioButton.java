/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.client.facets): a
 * radio button bound to a field ("true"/"false").
 */
package so.kernel.core.client.facets;

import javax.swing.JRadioButton;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.VisualFacet;

public class VisualFacetJRadioButton extends VisualFacet<JRadioButton> {

    public VisualFacetJRadioButton(Data data, JRadioButton b) {
        super(data, b);
        b.addActionListener(e -> commit());
    }

    @Override
    public void refresh() {
        ((JRadioButton) component).setSelected(data instanceof DataField && ((DataField) data).getBoolean(false));
    }

    @Override
    public Object getValue() { return ((JRadioButton) component).isSelected() ? "true" : "false"; }
}
