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
        boolean b = ((JCheckBox) component).isSelected();
        return b == ((DataField) data).getBoolean(false) ? data.getContent() : Boolean.valueOf(b); // a box as shown leaves its field as it was (an empty one empty)
    }
}
