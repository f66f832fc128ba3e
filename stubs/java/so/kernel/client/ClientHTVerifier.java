/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): the verifier
 * of historized reference tables on the client (the server stand-in's tables).
 */
package so.kernel.client;

import so.kernel.core.HTVerifier;

public final class ClientHTVerifier {
    private ClientHTVerifier() { }
    public static HTVerifier getHTVerifier(Object doc) { return new HTVerifier(); }
}
