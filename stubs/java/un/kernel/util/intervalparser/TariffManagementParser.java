/*
 * Stand-in for the ASYCUDA kernel (un.kernel.util.intervalparser): the parser
 * of tariff-interval text: commodity codes (digits, a trailing ":" kept for
 * "every code under it") and ranges "lo-hi" or "lo..hi", separated by commas,
 * semicolons or new lines. Start() parses the text of the last ReInit;
 * getIntervalList() answers the intervals.
 */
package un.kernel.util.intervalparser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TariffManagementParser implements TariffSyntaxClasses {

    public static TariffManagementParser tariffManagementParser;

    private static String text = "";
    private static Vector<Interval> intervals = new Vector<>();
    private static ParserError error;
    private static final String CODE = "\\d+:*";

    /**
     * Unlike a JavaCC parser built with static members, whose second constructor call throws an
     * Error, this constructor may be called any number of times; each call only replaces the text
     * and intervals.
     */
    public TariffManagementParser(Reader in) {
        ReInit(in);
    }

    public static void ReInit(Reader in) {
        StringBuilder sb = new StringBuilder();
        try {
            int c;
            if (in != null) while ((c = in.read()) >= 0) sb.append((char) c);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        text = sb.toString();
        intervals = new Vector<>();
        error = null;
    }

    /** A new input; a console input is not read (it is the parser's idle state). */
    public static void ReInit(InputStream in) {
        // A JavaCC parser would read System.in lazily as Start asks for tokens; here System.in is
        // never read and the parser gets empty text.
        if (in == System.in) ReInit((Reader) null);
        else ReInit(new InputStreamReader(in));
    }

    public static ParserError getError() { return error; }

    public static Vector getIntervalList() { return intervals; }

    /** Parses the text into intervals. */
    public static void Start() throws ParseException {
        List<Token> tokens = tokens();
        Token first = new Token();
        first.next = tokens.isEmpty() ? null : tokens.get(0);
        Token cur = first;
        int i = 0;
        while (i < tokens.size()) {
            Token t = tokens.get(i);
            if (!t.image.matches(CODE)) throw fail(cur);
            String lo = t.image, hi = lo;
            cur = t;
            i++;
            if (i < tokens.size() && tokens.get(i).image.matches("-|\\.\\.")) {
                cur = tokens.get(i++);
                if (i >= tokens.size() || !tokens.get(i).image.matches(CODE)) throw fail(cur);
                cur = tokens.get(i++);
                hi = cur.image;
                if (pad(lo).compareTo(pad(hi)) > 0) {
                    error = new ParserError(ParserError.ORDER);
                }
            }
            intervals.add(new Interval(lo, hi));
            if (i < tokens.size()) {
                if (!tokens.get(i).image.matches("[,;\n]")) throw fail(cur);
                cur = tokens.get(i++);
            }
        }
    }

    private static String pad(String code) {
        StringBuilder sb = new StringBuilder(code);
        while (sb.length() < 12) sb.append('0');
        return sb.toString();
    }

    private static ParseException fail(Token cur) {
        error = null; // a wrong text is told by the exception (the caller keeps its error), not by getError()
        if (cur.next == null) {
            Token end = new Token();
            end.image = "";
            end.beginLine = cur.beginLine == 0 ? 1 : cur.beginLine;
            end.beginColumn = cur.beginColumn + (cur.image == null ? 1 : cur.image.length());
            cur.next = end;
        }
        return new ParseException(cur, "Encountered \"" + cur.next.image + "\"");
    }

    private static List<Token> tokens() {
        List<Token> out = new ArrayList<>();
        int line = 1, col = 0;
        Token last = null;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            col++;
            Token t = null;
            if (c == '.' && i + 1 < text.length() && text.charAt(i + 1) == '.') {
                t = token("..", line, col);
                i++;
                col++;
            } else if (Character.isDigit(c) || c == '.' || c == ':') {
                if (last != null && last.image.matches("[\\d:]+") && last.beginLine == line
                        && last.beginColumn + last.image.length() == col) {
                    if (c != '.') last.image += c;
                    continue;
                }
                if (c == '.') continue;
                t = token(String.valueOf(c), line, col);
            } else if (c == '-' || c == ',' || c == ';') {
                t = token(String.valueOf(c), line, col);
            } else if (c == '\n') {
                t = token("\n", line, col);
                line++;
                col = 0;
            } else if (c == ' ' || c == '\t' || c == '\r') {
                continue;
            } else {
                throw new TokenMgrError(line, col, c);
            }
            if (last != null) last.next = t;
            out.add(t);
            last = t;
        }
        // blank separators at the end or doubled are not items
        List<Token> clean = new ArrayList<>();
        for (Token t : out) {
            boolean sep = t.image.matches("[,;\n]");
            if (sep && (clean.isEmpty() || clean.get(clean.size() - 1).image.matches("[,;\n]")) && t.image.equals("\n")) continue;
            clean.add(t);
        }
        while (!clean.isEmpty() && clean.get(clean.size() - 1).image.equals("\n")) clean.remove(clean.size() - 1);
        for (int i = 0; i < clean.size(); i++) clean.get(i).next = i + 1 < clean.size() ? clean.get(i + 1) : null;
        return clean;
    }

    private static Token token(String image, int line, int col) {
        Token t = new Token();
        t.image = image;
        t.beginLine = line;
        t.beginColumn = col;
        return t;
    }
}
