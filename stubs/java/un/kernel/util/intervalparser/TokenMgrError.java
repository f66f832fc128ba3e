/*
 * Stand-in for the ASYCUDA kernel (un.kernel.util.intervalparser): a lexical
 * error, with the message form of the generated parsers ("... at line L, column C.  ...").
 */
package un.kernel.util.intervalparser;

public class TokenMgrError extends Error {
    public TokenMgrError(int line, int column, char c) {
        // JavaCC's message also gives the character's code and the "after" text, and escapes the
        // character.
        super("Lexical error at line " + line + ", column " + column + ".  Encountered: \"" + c + "\"");
    }
}
