/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client.elf): the facet
 * of a focused elf field, with its data.
 */
package so.kernel.client.elf;

import so.kernel.core.DataField;
import so.kernel.core.VisualFacet;

public class ElfFacet {
    private final VisualFacet facet;
    public ElfFacet(VisualFacet facet) { this.facet = facet; }
    public VisualFacet getFacet() { return facet; }
    public DataField getDataField() { return facet.getData() instanceof DataField ? (DataField) facet.getData() : null; }
}
