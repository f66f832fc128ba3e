/*
 * Stand-in for the ASYCUDA EMS library (so.ems.client.facet): makes the
 * editor component of a property column and its facet.
 */
package so.ems.client.facet;

import so.kernel.core.Data;
import so.kernel.core.client.facets.AbstractVisualFacet;

public interface VisualFacetBuilder<T> {
    T makeComponent();
    AbstractVisualFacet<T> makeFacet(Data data, T component);
}
