package un.broker.writeoff.historic;

import so.kernel.core.KDocument;

/**
 * Document D_HisWriteOff: the history of the write-off of a declaration
 * (office, year, registration number), kept by the server.
 */
public class D_HisWriteOff extends KDocument implements C_HisWriteOff {

    public D_HisWriteOff() {
        // Keyed on office, year and number together: one history per declaration.
        key("CUO");
        key("YER");
        key("NBR");
        add("LNG");
    }
}
