/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.client.facets):
 * the base of facets on any component; subclasses show the data in
 * updateComponent and write it back in updateData.
 */
package so.kernel.core.client.facets;

import java.awt.Component;

import javax.swing.JComponent;

import so.kernel.core.Data;
import so.kernel.core.VisualFacet;

public abstract class AbstractVisualFacet<T> extends VisualFacet<T> {

    private final Component anyComponent;

    protected AbstractVisualFacet(Data data, Component c) {
        super(data, c instanceof JComponent ? (JComponent) c : null);
        this.anyComponent = c;
    }

    /** The component the facet shows the data in. */
    @Override
    public JComponent getComponent() { return component; }
    public Component getAnyComponent() { return anyComponent; }

    @Override
    public void refresh() { updateComponent(getData() == null ? null : getData().getContent()); }

    protected void updateComponent(Object v) { }
    protected void updateData() { }

    @Override
    public boolean commit() { updateData(); return true; }

    /** Stops following the data. */
    public void uninstallFacet() { detach(); }
}
