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
import un.broker.testing.Desk;

class SerialTest {

    @Test
    void aNewExitNoteSeriesGetsItsOfficeNameAndIsStored() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = d.startOperation("un.asybrk B_Exi", "New", null);
        Document doc = dc.getDocument();
        doc.de("YER").tryToSetContent("2027");
        doc.ds("SIT").de("COD").tryToSetContent("CUO02");
        doc.de("CHR").tryToSetContent("E");
        doc.ds("SER").de("INI").tryToSetContent("1");
        assertEquals("Airport office", doc.ds("SIT").de("NAM").getString(""));
        Desk.waitFor(() -> true);
        CompletableFuture<Boolean> done = CompletableFuture.supplyAsync(() -> dc.runFinalAction(dc.getOperation().getFinalAction(1258)));
        Desk.answer("Store is done.", "Exit");
        assertTrue(done.get());
        assertNull(d.getClientDocument(doc));
        assertEquals("Airport office", AppServer.get().find("un.asybrk B_Exi", Desk.keys("YER", "2027")).get("SIT.NAM"));
    }

    @Test
    void anAssessmentSeriesWithTheKeysOfAnotherIsRefused() {
        ClientDocument dc = Desk.desktop().startOperation("un.asybrk B_Ast", "New", null);
        Document doc = dc.getDocument();
        doc.de("YER").tryToSetContent("2026");
        doc.de("DTI").tryToSetContent("IM");
        doc.ds("SIT").de("COD").tryToSetContent("CUO01");
        doc.de("CHR").tryToSetContent("L");
        Desk.waitFor(() -> true);
        assertFalse(dc.runFinalAction(dc.getOperation().getFinalAction(2026)));
        assertEquals("Document keys are not unique", doc.de("CHR").getErrorMessage());
    }

    @Test
    void theDeclarantOfAValidationSeriesMustNotBeSuspended() {
        ClientDocument dc = Desk.desktop().startOperation("un.asybrk B_Sto", "New", null);
        Document doc = dc.getDocument();
        doc.ds("DEC").de("COD").tryToSetContent("DEC001");
        assertEquals("Broker One Ltd, 1 Harbour Road", doc.ds("DEC").de("NAM").getString(""));
        assertFalse(doc.ds("DEC").de("NAM").isEnabled());
        doc.ds("DEC").de("COD").tryToSetContent("DEC003");
        assertEquals("Declarant is suspended", doc.ds("DEC").de("COD").getErrorMessage());
        doc.ds("DEC").de("COD").tryToSetContent("DEC009");
        assertEquals("Declarant is suspended", doc.ds("DEC").de("COD").getErrorMessage());
    }

    @Test
    void aRegistrationSeriesIsDeletedFromTheFinderOnlyOnceConfirmed() {
        DesktopMain d = Desk.desktop();
        Finder f = d.openFinder("un.asybrk B_Reg", "Find");
        assertEquals(1, f.search(Map.of("CHR", "C")).size());
        CompletableFuture<?> run = CompletableFuture.runAsync(() -> f.run(0, "Delete"));
        assertTrue(Desk.answer("Do you want to delete this serial: 2026 CUO01 C? please confirm...", "Cancel").length() > 0);
        run.join();
        assertNotNull(AppServer.get().find("un.asybrk B_Reg", Desk.keys("CHR", "C")));
        run = CompletableFuture.runAsync(() -> f.run(0, "Delete"));
        Desk.answer("Do you want to delete this serial", "OK");
        Desk.answer("Delete is done.", "Exit");
        run.join();
        assertNull(AppServer.get().find("un.asybrk B_Reg", Desk.keys("CHR", "C")));
    }
}
