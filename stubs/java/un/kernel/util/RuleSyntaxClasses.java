/*
 * Stand-in for the ASYCUDA kernel (un.kernel.util): the tokens of a parsed
 * rule formula: variables by code (with their mode, "0" = read only).
 */
package un.kernel.util;

import java.util.Comparator;

public final class RuleSyntaxClasses {
    private RuleSyntaxClasses() { }

    public static class RuleVariable {
        private final String code, mode;
        public RuleVariable(String code, String mode) { this.code = code; this.mode = mode; }
        public String getCode() { return code; }
        public String getMode() { return mode; }
    }

    /** Orders tokens (and searched codes) by code. */
    public static class sortByCode implements Comparator<Object> {
        public int compare(Object a, Object b) { return code(a).compareTo(code(b)); }
        private static String code(Object o) { return o instanceof RuleVariable ? ((RuleVariable) o).getCode() : String.valueOf(o); }
    }
}
