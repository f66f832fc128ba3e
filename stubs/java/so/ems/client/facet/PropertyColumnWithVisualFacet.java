/*
 * Stand-in for the ASYCUDA EMS library (so.ems.client.facet): a property
 * column edited through a facet (e.g. a code combo box).
 */
package so.ems.client.facet;

import so.ems.client.facet.property.ValueConvertor;

public class PropertyColumnWithVisualFacet extends DefaultPropertyColumn {
    private final VisualFacetBuilder<?> builder;
    public PropertyColumnWithVisualFacet(String name, String label, Object intl, ValueConvertor convertor, VisualFacetBuilder<?> builder) {
        super(name, label, intl, convertor);
        this.builder = builder;
    }
    public VisualFacetBuilder<?> getBuilder() { return builder; }
}
