/*
 * Stand-in for the ASYCUDA kernel (un.kernel.util): a text pane for a rule
 * text (formula or criteria) that checks its syntax as it is typed against a
 * parser environment: numbers, 'texts', the environment's variables,
 * function calls, + - * /, comparisons (= <> < <= > >=), AND OR NOT and
 * parentheses. A text in error is shown in red; parseText answers the
 * checked text (empty when in error).
 */
package un.kernel.util;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RuleTextPane extends JTextPane {

    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(?:(\\d+(?:\\.\\d+)?)|('[^']*')|([A-Za-z_][A-Za-z0-9_.]*)|(<=|>=|<>|[-+*/=<>(),]))");

    private final ParserEnvironment env;
    private String error;
    private List<String> tokens;
    private int pos;

    public RuleTextPane(ParserEnvironment env) {
        this.env = env;
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { check(); }
            public void removeUpdate(DocumentEvent e) { check(); }
            public void changedUpdate(DocumentEvent e) { }
        });
    }

    public ParserEnvironment getEnvironment() { return env; }

    /** Whether the text is not a correct rule text. */
    public boolean isSyntaxError() {
        check();
        return error != null;
    }

    /** What is wrong with the text (null when it is correct). */
    public String getSyntaxError() {
        check();
        return error;
    }

    /** The checked text, ready to store; empty when the text is empty or wrong. */
    public byte[] parseText() {
        check();
        return error != null || getText().trim().isEmpty() ? new byte[0] : getText().trim().getBytes(StandardCharsets.UTF_8);
    }

    private void check() {
        error = syntaxError(getText());
        setForeground(error == null ? Color.BLACK : Color.RED);
    }

    private String syntaxError(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(text);
        int at = 0;
        while (at < text.length()) {
            if (text.substring(at).trim().isEmpty()) break;
            if (!m.find(at) || m.start() != at) return "Unexpected character at " + (at + 1);
            tokens.add(m.group().trim());
            at = m.end();
        }
        pos = 0;
        try {
            expression();
            if (pos < tokens.size()) return "Unexpected " + tokens.get(pos);
            return null;
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
    }

    private String peek() { return pos < tokens.size() ? tokens.get(pos) : null; }

    private boolean take(String t) {
        if (t.equalsIgnoreCase(String.valueOf(peek()))) { pos++; return true; }
        return false;
    }

    private void expression() {
        conjunction();
        while (take("OR")) conjunction();
    }

    private void conjunction() {
        negation();
        while (take("AND")) negation();
    }

    private void negation() {
        if (take("NOT")) { negation(); return; }
        sum();
        String t = peek();
        if (t != null && t.matches("=|<>|<|<=|>|>=")) { pos++; sum(); }
    }

    private void sum() {
        product();
        while (take("+") || take("-")) product();
    }

    private void product() {
        factor();
        while (take("*") || take("/")) factor();
    }

    private void factor() {
        String t = peek();
        if (t == null) throw new IllegalArgumentException("Incomplete text");
        pos++;
        if (t.equals("-") || t.equals("+")) { factor(); return; }
        if (t.equals("(")) {
            expression();
            if (!take(")")) throw new IllegalArgumentException("Missing )");
            return;
        }
        if (t.matches("\\d.*") || t.startsWith("'")) return;
        String name = t.toUpperCase();
        if (take("(")) {
            if (!env.getFunctions().contains(name)) throw new IllegalArgumentException("Unknown function " + t);
            if (!take(")")) {
                do { expression(); } while (take(","));
                if (!take(")")) throw new IllegalArgumentException("Missing )");
            }
            return;
        }
        if (!env.getVariables().contains(name)) throw new IllegalArgumentException("Unknown name " + t);
    }
}
