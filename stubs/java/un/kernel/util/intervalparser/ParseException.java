/*
 * Stand-in for the ASYCUDA kernel (un.kernel.util.intervalparser): a syntax
 * error; currentToken is the last good token, its next the wrong one.
 */
package un.kernel.util.intervalparser;

public class ParseException extends Exception {
    /**
     * JavaCC's ParseException also carries expectedTokenSequences and tokenImage; this one has
     * neither.
     */
    public Token currentToken;

    public ParseException(Token currentToken, String message) {
        super(message);
        this.currentToken = currentToken;
    }
}
