package un.broker.valctlformula.client;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import un.kernel.util.ParserEnvironment;

/**
 * The names a valuation formula may use: the values of the valuation control
 * file of the commodity (manual limits and the statistics calculated on the
 * declared items) and the values of the declared item that is controlled,
 * with a few functions.
 */
public class FormulaParserEnvironment implements ParserEnvironment {

    /** Valuation control file: manual minimum/maximum, calculated minimum/maximum/average/variance, sample size. */
    private static final Set<String> VARIABLES = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            "MMI", "MMA", "CMI", "CMA", "CAV", "CVV", "ITM",
            // the declared item: unit value, invoice amount, statistical and customs value, masses, quantity
            "UNIT_VALUE", "INV_AMT", "STV", "CST", "GROSS_MASS", "NET_MASS", "SUP_QTY")));

    /**
     * Function names a formula may call, kept in this order by the LinkedHashSet; the set is
     * unmodifiable, so no caller can add a name.
     */
    private static final Set<String> FUNCTIONS = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            "MIN", "MAX", "ABS", "ROUND", "SQRT", "IF")));

    /**
     * Every call returns the same shared unmodifiable set; adding to it throws
     * UnsupportedOperationException.
     */
    public Set<String> getVariables() {
        return VARIABLES;
    }

    public Set<String> getFunctions() {
        return FUNCTIONS;
    }
}
