/*
 * Stand-in for the ASYCUDA desktop framework: a radio button showing a
 * boolean field. Buttons of one group each write their own field, so the
 * field of a button that the group deselects is set to false.
 */
package so.kernel.core.client.facets;

import javax.swing.JRadioButton;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.VisualFacet;

public class VisualFacetJRadioButton extends VisualFacet {

    public VisualFacetJRadioButton(Data data, JRadioButton button) {
        super(data, button);
        button.addItemListener(e -> commit());
    }

    @Override
    public void refresh() {
        ((JRadioButton) component).setSelected(((DataField) data).getBoolean(false));
    }

    @Override
    public Object getValue() {
        return Boolean.valueOf(((JRadioButton) component).isSelected());
    }
}
