/*
 * Tests numbering series screens of several binders and their use. store fills year, office,
 * letter and an initial number of 1, then runs final action 1258 asynchronously. It presses Exit
 * on the completion dialog and requires the action to report true. Other tests check the
 * office-name lookup, and that registering a declaration on CUO02 takes number 1 of the series
 * just stored. They also cover normalising the initial number, key conflicts between assessment
 * series and how correcting a key clears them, suspended declarants, and deleting a registration
 * series from the finder only once confirmed.
 */
package un.broker.serial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.Finder;
import so.kernel.core.Document;
import so.kernel.server.AppServer;
import un.broker.asysad.SadTaxationTest;
import un.broker.testing.Desk;

class SerialTest {

    private static final int YEAR = java.time.Year.now().getValue(); // the seeded series stand for this year

    /** Stores a new series (from 1) of a numbering binder through its screen; answers its document. */
    private static Document store(DesktopMain d, String binder, String year, String office, String letter) throws Exception {
        ClientDocument dc = d.startOperation(binder, "New", null);
        Document doc = dc.getDocument();
        doc.de("YER").tryToSetContent(year);
        doc.ds("SIT").de("COD").tryToSetContent(office);
        doc.de("CHR").tryToSetContent(letter);
        doc.ds("SER").de("INI").tryToSetContent("1");
        Desk.waitFor(() -> true);
        // supplyAsync runs the action on the common pool so this thread can press Exit; done.get()
        // then yields the action's own boolean result.
        CompletableFuture<Boolean> done = CompletableFuture.supplyAsync(() -> dc.runFinalAction(dc.getOperation().getFinalAction(1258)));
        Desk.answer("Store is done.", "Exit");
        assertTrue(done.get());
        return doc;
    }

    @Test
    void aNewExitNoteSeriesGetsItsOfficeNameAndIsStored() throws Exception {
        DesktopMain d = Desk.desktop();
        // The office name is filled from CUO02's code alone and is read back both from the
        // document and from the stored record.
        Document doc = store(d, "un.asybrk B_Exi", String.valueOf(YEAR + 1), "CUO02", "E");
        assertEquals("Airport office", doc.ds("SIT").de("NAM").getString(""));
        // Exit has closed the document, so the desktop holds no client document for it.
        assertNull(d.getClientDocument(doc));
        assertEquals("Airport office", AppServer.get().find("un.asybrk B_Exi", Desk.keys("YER", String.valueOf(YEAR + 1))).get("SIT.NAM"));
    }

    @Test
    void aRegistrationIsNumberedFromTheSeriesItsOfficeKeeps() throws Exception {
        DesktopMain d = Desk.desktop();
        store(d, "un.asybrk B_Reg", String.valueOf(YEAR), "CUO02", "D");
        ClientDocument dc = SadTaxationTest.declaration(d, "30059000", "1000");
        Document sad = dc.getDocument();
        // The declaration's office is switched to CUO02 so that registration draws on the series
        // stored above.
        sad.ds("IDE").ds("CUO").de("COD").tryToSetContent("CUO02");
        // Runs final action 276 on its own thread. The two answers confirm the validation and then
        // close the completion dialog.
        Desk.runFinalAction(dc, 276);
        Desk.answer("Do you really want to validate this declaration?", "OK");
        Desk.answer("Register is done.", "Exit");
        // The registration number fills in after the dialog closes, so the test waits until it is
        // non-empty before reading it.
        Desk.waitFor(() -> !sad.ds("IDE").ds("REG").de("NBR").isEmpty());
        // A series begun at 1 gives "D 1", and the stored series' current value becomes 1.
        assertEquals("D 1", sad.ds("IDE").ds("REG").de("SER").getString() + " " + sad.ds("IDE").ds("REG").de("NBR").getString());
        assertEquals("1", AppServer.get().find("un.asybrk B_Reg", Desk.keys("CHR", "D")).get("SER.CUR"));
    }

    @Test
    void aSeriesInitialNumberTypedWithDecimalsReadsAndIsKeptWholeAsItsPattern() throws Exception {
        ClientDocument dc = Desk.desktop().startOperation("un.asybrk B_Sto", "New", null);
        Desk.typeAndLeave(dc.getVisualDocument(), "Serial - Initial number", "7.5");
        // 7.5 typed and left shows as 8 on screen and is stored as 8 in the document, so the value
        // is made whole.
        assertEquals("8", Desk.field(dc.getVisualDocument(), "Serial - Initial number"));
        assertEquals("8", dc.getDocument().ds("SER").de("INI").getString());
    }

    /** A new assessment series with the keys of a stored one, refused by Store. */
    private static Document refusedAssessmentSeries() {
        ClientDocument dc = Desk.desktop().startOperation("un.asybrk B_Ast", "New", null);
        Document doc = dc.getDocument();
        doc.de("YER").tryToSetContent(String.valueOf(YEAR));
        doc.de("DTI").tryToSetContent("IM");
        doc.ds("SIT").de("COD").tryToSetContent("CUO01");
        doc.de("CHR").tryToSetContent("L");
        Desk.waitFor(() -> true);
        // These keys repeat a stored series: this year, IM, CUO01 and letter L. Final action 2026
        // reports false and leaves the key error on the fields.
        assertFalse(dc.runFinalAction(dc.getOperation().getFinalAction(2026)));
        return doc;
    }

    @Test
    void anAssessmentSeriesWithTheKeysOfAnotherIsRefusedUntilAKeyIsCorrected() {
        Document doc = refusedAssessmentSeries();
        assertEquals("Document keys are not unique", doc.de("CHR").getErrorMessage());
        doc.de("CHR").tryToSetContent("M"); // one key corrected: the message leaves all the keys
        assertNull(doc.de("YER").getErrorMessage());
        assertNull(doc.ds("SIT").de("COD").getErrorMessage());
    }

    @Test
    void anAssessmentSeriesRefusedIsFreedByCorrectingItsTypeOfDocument() {
        Document doc = refusedAssessmentSeries();
        doc.de("DTI").tryToSetContent("EX"); // a key the message is not on, corrected: the message leaves the keys
        assertNull(doc.de("CHR").getErrorMessage());
        assertNull(doc.de("YER").getErrorMessage());
        assertNull(doc.ds("SIT").de("COD").getErrorMessage());
    }

    @Test
    void theDeclarantOfAValidationSeriesMustNotBeSuspended() {
        ClientDocument dc = Desk.desktop().startOperation("un.asybrk B_Sto", "New", null);
        Document doc = dc.getDocument();
        doc.ds("DEC").de("COD").tryToSetContent("DEC001");
        assertEquals("Broker One Ltd, 1 Harbour Road", doc.ds("DEC").de("NAM").getString(""));
        assertFalse(doc.ds("DEC").de("NAM").isEnabled());
        // DEC003 and DEC009 both get the suspension error on the code field, while DEC001 fills
        // the name field, which stays disabled.
        doc.ds("DEC").de("COD").tryToSetContent("DEC003");
        assertEquals("Declarant is suspended", doc.ds("DEC").de("COD").getErrorMessage());
        doc.ds("DEC").de("COD").tryToSetContent("DEC009");
        assertEquals("Declarant is suspended", doc.ds("DEC").de("COD").getErrorMessage());
    }

    @Test
    void aSeriesNumberTakesDigitsOnlyAndStoreNamesAnyOther() throws Exception {
        ClientDocument dc = Desk.desktop().startOperation("un.asybrk B_Exi", "New", null);
        Desk.typeAndLeave(dc.getVisualDocument(), "Serial - Initial number", "-2");
        // Leaving the field with -2 does not stop editing, but action 1258 reports false. Its last
        // error names the field's tooltip and the value.
        assertFalse(dc.runFinalAction(dc.getOperation().getFinalAction(1258)));
        assertTrue(dc.getLastError().contains("Serial - Initial number: -2 is not a number (digits only)"), dc.getLastError());
    }

    @Test
    void aRegistrationSeriesIsDeletedFromTheFinderOnlyOnceConfirmed() {
        DesktopMain d = Desk.desktop();
        Finder f = d.openFinder("un.asybrk B_Reg", "Find");
        assertEquals(1, f.search(Map.of("CHR", "C", "SIT.COD", "CUO01")).size());
        CompletableFuture<?> run = CompletableFuture.runAsync(() -> f.run(0, "Delete"));
        // The confirmation carries the year, office and letter of the found row. A non-empty
        // answer proves the dialog was pressed, and Cancel leaves the series stored.
        assertTrue(Desk.answer("Do you want to delete this serial: " + YEAR + " CUO01 C? please confirm...", "Cancel").length() > 0);
        run.join();
        assertNotNull(AppServer.get().find("un.asybrk B_Reg", Desk.keys("CHR", "C")));
        run = CompletableFuture.runAsync(() -> f.run(0, "Delete"));
        Desk.answer("Do you want to delete this serial", "OK");
        Desk.answer("Delete is done.", "Exit");
        run.join();
        // After OK and Exit, no stored registration series for CUO01 remains, where the search
        // first found exactly one.
        assertTrue(AppServer.get().records("un.asybrk B_Reg").stream().noneMatch(r -> r.get("SIT.COD").equals("CUO01")));
    }
}
