/*
 * Stand-in for the ASYCUDA reference module (un.asyref): the reference
 * service of the client.
 */
package un.asyref.services;

import un.asyref.services.spi.AWTariffVerifier;

public final class AWReferenceService {
    private static final AWReferenceService INSTANCE = new AWReferenceService();
    public static AWReferenceService getInstance() { return INSTANCE; }
    public AWTariffVerifier getTariffVerifier() { return new AWTariffVerifier(); }
}
