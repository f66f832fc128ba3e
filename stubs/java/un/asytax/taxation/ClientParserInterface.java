/*
 * Stand-in for the ASYCUDA tax engine (un.asytax): what the tax engine asks of
 * the client while it computes (manual taxes, messages).
 */
package un.asytax.taxation;

public interface ClientParserInterface {
    Double askTax(String taxCode, String mop, Double base, Double rate, Double amount);
    Double displayErr(String message);
    void showMessageDialog(Object message, String title, int messageType);
}
