/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.xml): an XML
 * document that cannot be read.
 */
package so.kernel.core.xml;

public class XmlParseException extends Exception {
    public XmlParseException(String m, Throwable cause) { super(m, cause); }
}
