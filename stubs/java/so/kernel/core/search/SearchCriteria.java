/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.search): the
 * conditions of a search (all must hold).
 */
package so.kernel.core.search;

import java.util.ArrayList;
import java.util.List;

import so.kernel.core.DataSet;

public class SearchCriteria implements java.io.Serializable {
    private final List<SearchCriterion> criteria = new ArrayList<>();
    public void addCriterion(SearchCriterion c) { criteria.add(c); }
    public List<SearchCriterion> getCriteria() { return criteria; }

    /** Whether a record's data meets every condition (a number compares by value). */
    public boolean matches(DataSet data) {
        for (SearchCriterion c : criteria) {
            Object want = c.getItem().getFirstValue();
            if (want == null || want.toString().trim().isEmpty()) continue;
            so.kernel.core.DataField f = data.findDataField(c.getName());
            String have = f == null ? null : f.getString(null);
            if (have == null) return false;
            if (!have.trim().equalsIgnoreCase(want.toString().trim())) {
                try { if (new java.math.BigDecimal(have.trim()).compareTo(new java.math.BigDecimal(want.toString().trim())) == 0) continue; } catch (NumberFormatException e) { /* not numbers */ }
                return false;
            }
        }
        return true;
    }
}
