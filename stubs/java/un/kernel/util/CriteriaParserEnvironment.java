/*
 * Stand-in for the ASYCUDA kernel (un.kernel.util): what a selectivity
 * criteria text may name: the declaration's values (office, declarant,
 * company, origin, tariff code, procedure, value, weight...) and the list
 * functions of the selectivity lists.
 */
package un.kernel.util;

import java.util.Set;

public class CriteriaParserEnvironment implements ParserEnvironment {

    private static final Set<String> VARIABLES = Set.of("OFFICE", "DECLARANT", "COMPANY", "ORIGIN", "EXPORT_COUNTRY",
            "DESTINATION", "TARIFF", "CPC", "PROCEDURE", "VALUE", "WEIGHT", "PACKAGES", "ITEMS", "MODE", "TYPE");
    private static final Set<String> FUNCTIONS = Set.of("INLIST", "RANDOM", "STARTS", "BETWEEN");

    public Set<String> getVariables() { return VARIABLES; }
    public Set<String> getFunctions() { return FUNCTIONS; }
}
