/*
 * Stand-in for the ASYCUDA kernel (un.kernel.util): what a rule text (a
 * formula or criteria) may name: its variables and its functions.
 */
package un.kernel.util;

import java.util.Set;

public interface ParserEnvironment {

    /** The names of the values a rule text may use (upper case). */
    Set<String> getVariables();

    /** The names of the functions a rule text may call (upper case). */
    Set<String> getFunctions();
}
