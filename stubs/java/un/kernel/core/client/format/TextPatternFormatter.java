/*
 * Stand-in for the ASYCUDA kernel (un.kernel.core.client.format): the mask of a
 * text field: "N11" up to 11 digits, "UN17" 17 upper-case letters or digits,
 * "X35" any 35 characters, "AN5" letters and digits (a time "hh:mm").
 */
package un.kernel.core.client.format;

public class TextPatternFormatter {
    private final String pattern;
    private final int length;
    private final boolean upper;
    private final boolean digits;

    public TextPatternFormatter(String pattern) {
        this.pattern = pattern == null ? "X" : pattern;
        String p = this.pattern;
        upper = p.startsWith("U");
        if (upper) p = p.substring(1);
        digits = p.startsWith("N") && !p.startsWith("NU") && !upper; // "UN": upper-case letters or digits
        int n;
        try { n = Integer.parseInt(p.replaceAll("[^0-9]", "")); } catch (NumberFormatException e) { n = Integer.MAX_VALUE; }
        length = n;
    }

    public String getPattern() { return pattern; }
    public int getLength() { return length; }

    /** The text as the mask allows it: cut to the length, upper-cased, digits only. */
    public String format(String s) {
        if (s == null) return null;
        if (upper) s = s.toUpperCase();
        if (digits) s = s.replaceAll("[^0-9]", "");
        if (upper && pattern.startsWith("UN")) s = s.replaceAll("[^A-Z0-9]", "");
        return s.length() > length ? s.substring(0, length) : s;
    }
}
