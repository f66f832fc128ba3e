/*
 * Checks two links of a registered declaration. The history dialog, opened by event 3042, must
 * list the single register action with its status and its action name. Links to a document never
 * made, or to another system, must answer with a dialog or a message instead of opening a
 * document. Both tests start from SadFinalActionsTest.register and retrieve the record by its
 * keys.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.server.Record;
import un.broker.testing.Desk;

class SadLinksTest {

    @Test
    void theHistoryListsTheDeclarationsActions() {
        DesktopMain d = Desk.desktop();
        Record r = SadFinalActionsTest.register(d, "30059000");
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys);
        // The event runs on its own thread so the test can wait for the history dialog while the
        // event is still running.
        new Thread(() -> d.fireEvent(dc.getDocument(), 3042)).start();
        Desk.waitFor(() -> Desk.dialog("Declaration history") != null);
        JDialog h = Desk.dialog("Declaration history");
        JTable t = VisualDocument.find(h.getContentPane(), JTable.class).get(0);
        assertEquals(1, t.getRowCount());
        assertEquals("Registered", t.getValueAt(0, 2));
        assertEquals("Register", t.getValueAt(0, 3));
        h.dispose();
    }

    @Test
    void theLinksToDocumentsNotMadeOrOfOtherSystemsSaySo() {
        DesktopMain d = Desk.desktop();
        Record r = SadFinalActionsTest.register(d, "30059000");
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys);
        // Event 1038 blocks on the "Inspection Act not created" dialog, so it is fired from a
        // thread; event 2038 only posts a message, so it is fired directly.
        new Thread(() -> d.fireEvent(dc.getDocument(), 1038)).start();
        Desk.answer("Inspection Act not created", "OK");
        d.fireEvent(dc.getDocument(), 2038);
        Desk.waitFor(() -> d.getMessages().contains("un.asytar B_Tariff is not available"));
    }
}
