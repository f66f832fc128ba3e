/*
 * Tests the customs sections binder. A section is keyed by office and code, holds tariff ranges
 * typed into a custom text pane, and holds shed locations added and deleted through menu events.
 * Store, delete and any action that raises a dialog run on their own threads while the test thread
 * answers through Desk.answer and then joins with a time limit. Results are checked by finding the
 * stored record on the server by its keys.
 */
package un.broker.sections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.Finder;
import so.kernel.client.VisualDocument;
import so.kernel.core.Data;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.server.AppServer;
import un.broker.sections.client.TariffIntervalTextPane;
import un.broker.testing.Desk;

class SectionsTest {

    private static final String BINDER = "un.asybrk B_Sections";

    private static void ranges(ClientDocument dc, String text) throws Exception {
        // The first tariff range pane of the form is used. Its text is set on the event thread,
        // and commitEdits moves it into the document, where the rules parse it.
        TariffIntervalTextPane p = VisualDocument.find(dc.getVisualDocument().getContentPane(), TariffIntervalTextPane.class).get(0);
        SwingUtilities.invokeAndWait(() -> p.setText(text));
        dc.getVisualDocument().commitEdits();
    }

    private static ClientDocument section(DesktopMain d, String office, String code) {
        ClientDocument dc = d.startOperation(BINDER, "New", null);
        dc.getDocument().ds("CUO").de("COD").tryToSetContent(office);
        dc.getDocument().de("COD").tryToSetContent(code);
        return dc;
    }

    /** Adds a location through the Locations form, as the menu event does. */
    private static void addLocation(DesktopMain d, ClientDocument dc, String shed) throws Exception {
        VisualDocument vd = dc.getVisualDocument();
        // Form index 1 is the Locations form, which holds the temporary location code used by
        // event 1044.
        SwingUtilities.invokeAndWait(() -> vd.setSelectedForm(vd.getVisualFormAt(1)));
        dc.getDocument().ds("TMP").de("COD").tryToSetContent(shed);
        d.fireEvent(dc.getDocument(), 1044);
    }

    private static void store(ClientDocument dc, String button) throws Exception {
        Desk.waitFor(() -> true); // the fields show what was set
        // Final action 260 stores; it runs on a thread so its "Store is done." message can be
        // answered with the given button, and the join waits at most 10 seconds.
        Thread t = new Thread(() -> dc.runFinalAction(dc.getOperation().getFinalAction(260)));
        t.start();
        Desk.answer("Store is done.", button);
        t.join(10000);
    }

    @Test
    void aSectionWithItsRangesAndLocationsIsStored() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = section(d, "CUO01", "S1");
        Document doc = dc.getDocument();
        doc.de("TYP").tryToSetContent(1);
        doc.de("DSC").tryToSetContent("Import shed");
        ranges(dc, "0101-0106, 0201");
        // VEC holds a serialised Vector of String arrays. "0101-0106, 0201" gives two entries, and
        // the first entry's second element is the range's upper bound, 0106.
        Vector<?> v = (Vector<?>) new ObjectInputStream(new ByteArrayInputStream((byte[]) doc.de("VEC").getContent())).readObject();
        assertEquals("0106", ((String[]) v.get(0))[1]);
        assertEquals(2, v.size());
        addLocation(d, dc, "SHD01");
        addLocation(d, dc, "SHD02");
        KNumberedSubDataSet loc = (KNumberedSubDataSet) doc.ds("LOC");
        assertEquals(2, loc.countDocuments());
        // at counts from 1, so this is SHD01, the first location added.
        assertEquals("Port transit shed 1", loc.at(1).de("NAM").getString(""));
        JTable table = VisualDocument.find(dc.getVisualDocument().getContentPane(), JTable.class).get(0);
        // Selecting the first row picks SHD01; event 1045 deletes it after its confirmation is
        // answered, leaving one location.
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        new Thread(() -> d.fireEvent(doc, 1045)).start();
        Desk.answer("Please confirm the delete!", "OK");
        Desk.waitFor(() -> loc.countDocuments() == 1);
        // Answering Repeat closes this section and leaves one new section open, its successor.
        store(dc, "Repeat");
        assertNotNull(AppServer.get().find(BINDER, Desk.keys("CUO", "CUO01", "COD", "S1")));
        assertNull(d.getClientDocument(doc));
        Desk.waitFor(() -> d.getOpenDocuments().size() == 1);
        assertEquals("New", d.getOpenDocuments().get(0).getOperation().getName());
    }

    @Test
    void aNewSectionOpensShowingItsPage() {
        ClientDocument dc = Desk.desktop().startOperation(BINDER, "New", null);
        assertTrue(Desk.shown(dc.getVisualDocument(), "Description"));
    }

    @Test
    void theOfficeNameIsFilledFromItsCode() {
        ClientDocument dc = section(Desk.desktop(), "CUO01", "S5");
        Desk.waitFor(() -> true);
        assertEquals("Port office", ((javax.swing.JComboBox<?>) Desk.elf(dc.getVisualDocument(), "Customs Office - Name").getComponent()).getSelectedItem());
    }

    @Test
    void aWrongOfficeCodeRangeOrLocationIsRefused() throws Exception {
        DesktopMain d = Desk.desktop();
        // CUO03 is refused as an office the user may not use, and "S 1" is refused as a code.
        ClientDocument dc = section(d, "CUO03", "S 1");
        Document doc = dc.getDocument();
        assertEquals("Unauthorised office ", doc.ds("CUO").de("COD").getErrorMessage());
        assertEquals(Data.ERROR, doc.de("COD").getErrorStatus());
        // "01x6" is no tariff code, and the error lands on COM rather than on the pane.
        ranges(dc, "0101-01x6");
        assertEquals(Data.ERROR, doc.de("COM").getErrorStatus());
        addLocation(d, dc, "SHD01");
        // Adding the same shed again raises a message, so it runs on a thread while the test
        // thread answers.
        new Thread(() -> { try { addLocation(d, dc, "SHD01"); } catch (Exception e) { throw new IllegalStateException(e); } }).start();
        Desk.answer("This location already exists in the list", "OK");
    }

    @Test
    void aWrongRangeEmptiedIsStored() throws Exception {
        ClientDocument dc = section(Desk.desktop(), "CUO01", "S6");
        ranges(dc, "73X08");
        // Emptying the pane clears the earlier range error, so a section with no ranges stores.
        ranges(dc, "");
        assertEquals(Data.CORRECT, dc.getDocument().de("COM").getErrorStatus());
        store(dc, "Exit");
        assertNotNull(AppServer.get().find(BINDER, Desk.keys("CUO", "CUO01", "COD", "S6")));
    }

    @Test
    void aSectionWithoutItsKeysIsNotStored() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = d.startOperation(BINDER, "New", null);
        // No dialog is answered here: the action must return false within 10 seconds, and the
        // first desktop message lists both missing keys, one per line.
        assertFalse(CompletableFuture.supplyAsync(() -> dc.runFinalAction(dc.getOperation().getFinalAction(260))).get(10, TimeUnit.SECONDS));
        assertEquals("Customs Office - Code: This field is mandatory\nCode: This field is mandatory", d.getMessages().get(0));
        assertTrue(AppServer.get().records(BINDER).isEmpty());
    }

    @Test
    void theKeysOfAStoredSectionAreNotTakenAgainButCanBeCorrected() throws Exception {
        DesktopMain d = Desk.desktop();
        store(section(d, "CUO01", "S2"), "Exit");
        ClientDocument dc = section(d, "CUO01", "S2");
        // A stored section's keys are refused for a new one, but the code can still be changed to
        // free ones.
        assertEquals("Document keys are not unique", dc.getDocument().de("COD").getErrorMessage());
        dc.getDocument().de("COD").tryToSetContent("S4");
        store(dc, "Exit");
        assertNotNull(AppServer.get().find(BINDER, Desk.keys("CUO", "CUO01", "COD", "S4")));
        dc = section(d, "CUO01", "S4"); // corrected through the other key
        dc.getDocument().ds("CUO").de("COD").tryToSetContent("CUO02");
        // Moving S4 to office CUO02 makes the key pair unique again, which clears the code's
        // error.
        assertEquals(Data.CORRECT, dc.getDocument().de("COD").getErrorStatus());
        store(dc, "Exit");
        assertNotNull(AppServer.get().find(BINDER, Desk.keys("CUO", "CUO02", "COD", "S4")));
    }

    @Test
    void aSectionIsDeletedFromTheFinderOnlyWhenConfirmed() throws Exception {
        DesktopMain d = Desk.desktop();
        store(section(d, "CUO02", "S3"), "Exit");
        Finder f = d.openFinder(BINDER, "Find");
        f.search(java.util.Map.of("COD", "S3"));
        Thread t = new Thread(() -> f.run(0, "Delete"));
        t.start();
        // Cancel keeps the section; the answered dialog's text must name S3.
        assertTrue(Desk.answer("Do you want to delete section: S3?", "Cancel").contains("S3"));
        t.join(10000);
        assertNotNull(AppServer.get().find(BINDER, Desk.keys("CUO", "CUO02", "COD", "S3")));
        t = new Thread(() -> f.run(0, "Delete"));
        t.start();
        Desk.answer("Do you want to delete section: S3?", "OK");
        t.join(10000);
        assertNull(AppServer.get().find(BINDER, Desk.keys("CUO", "CUO02", "COD", "S3")));
    }
}
