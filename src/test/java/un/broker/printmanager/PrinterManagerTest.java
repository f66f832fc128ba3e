/*
 * Checks the print manager binder. A job is chosen in its finder and run with the Print operation,
 * then the test waits for the document to close and for asynchronous rules to finish before
 * counting what the OS browser has displayed. A Swing container listener, registered only around
 * the first print, records whether the job's progress bar lay wholly inside the manager's window
 * when it was removed. The second job relies on ExitNoteTest.validated having produced an exit
 * note to print.
 */
package un.broker.printmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ContainerEvent;

import java.util.Map;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.Finder;
import so.kernel.client.OSBrowser;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.Document;
import un.broker.exitnote.ExitNoteTest;
import un.broker.printmanager.client.VD_PrinterManager;
import un.broker.printmanager.client.VP_PrinterManager;
import un.broker.testing.Desk;

class PrinterManagerTest {

    /** Prints the job of the finder's row that meets the criteria; answers the print manager's document once it has closed. */
    private static Document print(DesktopMain d, Map<String, String> criteria) {
        Finder f = d.openFinder("un.asybrk B_PrinterManager", "Print");
        // Exactly one row must match the criteria, so row 0 is the wanted job.
        assertEquals(1, f.search(criteria).size());
        ClientDocument dc = f.run(0, "Print");
        Desk.waitFor(() -> d.getClientDocument(dc.getDocument()) == null);
        // Output may still be produced by asynchronous rules after the document closes, so they
        // are awaited before anything is counted.
        AsynchronousRule.awaitAll();
        return dc.getDocument();
    }

    @Test
    void printsAChosenDeclarationAndAChosenExitNoteAndClosesWhenEachJobIsDone() {
        DesktopMain d = Desk.desktop();
        int shown = OSBrowser.getDisplayed().size();
        // A one-element array, so the listener lambda can change the value.
        boolean[] barSeen = {false}; // when the job's progress bar goes, the window has shown it whole
        AWTEventListener removed = e -> {
            if (e.getID() == ContainerEvent.COMPONENT_REMOVED && ((ContainerEvent) e).getChild() instanceof JProgressBar b
                    && ((ContainerEvent) e).getContainer() instanceof VP_PrinterManager p) {
                Container vd = SwingUtilities.getAncestorOfClass(VD_PrinterManager.class, p);
                // The bar's bounds are converted into the window's coordinates and must fit in the
                // window's own rectangle; |= keeps true once any removal was seen whole.
                barSeen[0] |= new Rectangle(vd.getSize()).contains(SwingUtilities.convertRectangle(p, b.getBounds(), vd));
            }
        };
        // The listener is added just before the first print and removed just after it, so only
        // that job's removals are observed.
        Toolkit.getDefaultToolkit().addAWTEventListener(removed, AWTEvent.CONTAINER_EVENT_MASK);
        Document sad = print(d, Map.of("EDOC", "SAD", "KEY.NBR", "REF-0031"));
        Toolkit.getDefaultToolkit().removeAWTEventListener(removed);
        assertTrue(barSeen[0]);
        // This job displays two printouts.
        assertEquals(shown + 2, OSBrowser.getDisplayed().size()); // the declaration and its assessment notice
        assertEquals("C 31", sad.ds("REG").de("SER").getString() + " " + sad.ds("REG").de("NBR").getString());

        // Produces a validated exit note, so a job for EXITNOTE exists; the criteria give no
        // number, so it must be the only such job.
        ExitNoteTest.validated();
        Document exitNote = print(d, Map.of("EDOC", "EXITNOTE"));
        // The exit note job displays one printout, so the count goes from shown + 2 to shown + 3.
        assertEquals(shown + 3, OSBrowser.getDisplayed().size());
        assertEquals("E 13", exitNote.ds("IDE").de("SER").getString() + " " + exitNote.ds("IDE").de("NBR").getString());
    }
}
