/*
 * Opens the first B_HisWriteOff file from the View finder and checks that its LNG element holds
 * the default locale's language code.
 */
package un.broker.writeoff;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import un.broker.testing.Desk;

class HisWriteOffTest {

    @Test
    void theHistoricWriteOffOpensInTheDesktopsLanguage() {
        ClientDocument dc = Desk.desktop().openFinder("un.asybrk B_HisWriteOff", "View").run(0, "View");
        assertEquals(Locale.getDefault().getLanguage(), dc.getDocument().de("LNG").getString(""));
    }
}
