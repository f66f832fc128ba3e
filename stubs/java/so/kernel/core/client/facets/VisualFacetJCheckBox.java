/*
 * Stand-in for the ASYCUDA desktop framework: a check box showing a boolean
 * field.
 */
package so.kernel.core.client.facets;

import javax.swing.JCheckBox;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.VisualFacet;

public class VisualFacetJCheckBox extends VisualFacet {

    public VisualFacetJCheckBox(Data data, JCheckBox box) {
        super(data, box);
        box.addActionListener(e -> commit());
    }

    @Override
    public void refresh() {
        ((JCheckBox) component).setSelected(((DataField) data).getBoolean(false));
    }

    @Override
    public Object getValue() {
        return Boolean.valueOf(((JCheckBox) component).isSelected());
    }
}
