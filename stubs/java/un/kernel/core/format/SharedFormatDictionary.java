/*
 * Stand-in for the ASYCUDA kernel (un.kernel.core.format): the formats shared
 * by client and server (those of the client's format dictionary).
 */
package un.kernel.core.format;

public final class SharedFormatDictionary {
    private static final SharedFormatDictionary INSTANCE = new SharedFormatDictionary();
    public static SharedFormatDictionary getInstance() { return INSTANCE; }
    public java.text.DecimalFormat getNumericFormat(String name) {
        return un.kernel.client.FormatDictionary.getInstance().getNumericFormat(name);
    }
}
