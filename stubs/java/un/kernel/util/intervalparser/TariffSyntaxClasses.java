/*
 * Stand-in for the ASYCUDA kernel (un.kernel.util.intervalparser): the classes
 * of the tariff-interval syntax: an interval of commodity codes and a parser error.
 */
package un.kernel.util.intervalparser;

public interface TariffSyntaxClasses {

    /** An interval of commodity codes, lo to hi (equal for one code). */
    class Interval {
        public String lo;
        public String hi;

        public Interval(String lo, String hi) {
            this.lo = lo;
            this.hi = hi;
        }
    }

    /** A syntax error of the interval text. */
    class ParserError {
        public static final int SYNTAX = 4;
        public static final int ORDER = 5;
        private final int code;

        public ParserError(int code) {
            this.code = code;
        }

        public int getCode() { return code; }

        @Override
        public String toString() {
            return code == ORDER ? "interval error: the first code is greater than the last" : "syntax error";
        }
    }
}
