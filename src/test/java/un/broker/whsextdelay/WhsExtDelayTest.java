/*
 * Tests the B_WhsExtDelay Extension operation on a declaration keyed by year, CUO, series C and a
 * number. It checks reading the declaration, computing the new expiry from an extension, the
 * message for an unknown number, and storing an extension only when it is within the authorised
 * delay.
 */
package un.broker.whsextdelay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.core.DataSet;
import so.swing.KButton;
import un.broker.testing.Desk;

class WhsExtDelayTest {

    /**
     * Fills the declaration key and clicks the first button through invokeLater, so the click runs
     * after this call is queued. The test thread therefore stays free to answer a Declaration
     * inexistent dialog.
     */
    private static ClientDocument info(DesktopMain d, String nbr) throws Exception {
        ClientDocument dc = d.startOperation("un.asybrk B_WhsExtDelay", "Extension", null);
        DataSet dec = dc.getDocument().ds("DEC");
        dec.de("YER").tryToSetContent("2026");
        dec.de("CUO").tryToSetContent("CUO01");
        dec.de("SER").tryToSetContent("C");
        dec.de("NBR").tryToSetContent(nbr);
        KButton search = VisualDocument.find(dc.getVisualDocument().getContentPane(), KButton.class).get(0);
        SwingUtilities.invokeLater(search::doClick);
        Desk.waitFor(() -> true);
        return dc;
    }

    @Test
    void readsTheDeclarationAndComputesTheNewExpiry() throws Exception {
        DataSet doc = info(Desk.desktop(), "11").getDocument();
        assertEquals("IM 7", doc.ds("DEC").de("MOD").getString(""));
        assertEquals("30/12/2026", doc.ds("DEC").ds("EXP").de("DAT").getString(""));
        assertEquals("365", doc.ds("DLY").de("MAX").getString(""));
        // An extension of 30 from 30/12/2026 gives 29/01/2027: one day to 31/12 and 29 more into
        // January.
        doc.ds("DLY").de("EXT").tryToSetContent("30");
        assertEquals("29/01/2027", doc.ds("DEC").ds("EXP").de("NDA").getString(""));
    }

    @Test
    void saysWhenTheDeclarationDoesNotExist() throws Exception {
        ClientDocument dc = info(Desk.desktop(), "99");
        Desk.answer("Declaration inexistent", "OK");
        assertTrue(dc.getDocument().ds("DEC").de("MOD").isEmpty());
    }

    @Test
    void storesTheExtensionWithinTheMaximumDelay() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = info(d, "11");
        // 300 is refused on Store even though DLY.MAX showed 365.
        dc.getDocument().ds("DLY").de("EXT").tryToSetContent("300");
        Desk.waitFor(() -> true); // the fields show what was set
        assertFalse(dc.runFinalAction(dc.getOperation().getFinalAction(258)));
        assertEquals("Warehouse delay is greater than that authorised by the requested procedure", dc.getLastError());
        dc.getDocument().ds("DLY").de("EXT").tryToSetContent("30");
        Desk.waitFor(() -> true);
        boolean[] done = new boolean[1];
        // Runs on its own thread so this one can answer the Extension of delay done dialog.
        Thread t = new Thread(() -> done[0] = dc.runFinalAction(dc.getOperation().getFinalAction(258)));
        t.start();
        Desk.answer("Extension of delay done", "Exit");
        t.join();
        assertTrue(done[0]);
        // A new Extension operation on number 11 reads back the stored expiry, 30/12/2026 moved on
        // by 30 days.
        assertEquals("29/01/2027", info(d, "11").getDocument().ds("DEC").ds("EXP").de("DAT").getString(""));
    }
}
