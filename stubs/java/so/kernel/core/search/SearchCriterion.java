/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.search): a named
 * condition of a search.
 */
package so.kernel.core.search;

import so.kernel.core.FindItemStructure;

public class SearchCriterion implements java.io.Serializable {
    private final String name;
    private final FindItemStructure item;
    public SearchCriterion(String name, FindItemStructure item) { this.name = name; this.item = item; }
    public String getName() { return name; }
    public FindItemStructure getItem() { return item; }
}
