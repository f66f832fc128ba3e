/*
 * Stand-in for the ASYCUDA kernel (un.kernel.util.intervalparser): a token of
 * the interval text, with its place and the token after it.
 */
package un.kernel.util.intervalparser;

/**
 * JavaCC's Token also has kind and end positions; this one has neither.
 */
public class Token {
    public String image;
    public int beginLine;
    public int beginColumn;
    public Token next;
}
