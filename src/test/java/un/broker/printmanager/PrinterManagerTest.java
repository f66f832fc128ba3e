package un.broker.printmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.Finder;
import so.kernel.client.OSBrowser;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.Document;
import un.broker.exitnote.ExitNoteTest;
import un.broker.testing.Desk;

class PrinterManagerTest {

    /** Prints the job of the finder's row that meets the criteria; answers the print manager's document once it has closed. */
    private static Document print(DesktopMain d, Map<String, String> criteria) {
        Finder f = d.openFinder("un.asybrk B_PrinterManager", "Print");
        assertEquals(1, f.search(criteria).size());
        ClientDocument dc = f.run(0, "Print");
        Desk.waitFor(() -> d.getClientDocument(dc.getDocument()) == null);
        AsynchronousRule.awaitAll();
        return dc.getDocument();
    }

    @Test
    void printsAChosenDeclarationAndAChosenExitNoteAndClosesWhenEachJobIsDone() {
        DesktopMain d = Desk.desktop();
        int shown = OSBrowser.getDisplayed().size();
        Document sad = print(d, Map.of("EDOC", "SAD", "KEY.NBR", "REF-0001"));
        assertEquals(shown + 2, OSBrowser.getDisplayed().size()); // the declaration and its assessment notice
        assertEquals("C 1", sad.ds("REG").de("SER").getString() + " " + sad.ds("REG").de("NBR").getString());

        ExitNoteTest.validated();
        Document exitNote = print(d, Map.of("EDOC", "EXITNOTE"));
        assertEquals(shown + 3, OSBrowser.getDisplayed().size());
        assertEquals("E 13", exitNote.ds("IDE").de("SER").getString() + " " + exitNote.ds("IDE").de("NBR").getString());
    }
}
