/*
 * Tests the monthly extraction. The period field refuses the running month, and final action 257
 * extracts an ended month. A finder view then downloads the result as a zip through a file
 * chooser. Actions that wait on a dialog run asynchronously while the test thread answers the
 * message or the chooser. A save into a folder that does not exist reports the path and writes
 * nothing.
 */
package un.broker.eurotrace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipInputStream;

import javax.swing.JFileChooser;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import un.broker.testing.Desk;

class EurotraceTest {

    private static final String BINDER = "un.asybrk B_Eurotrace";

    /**
     * Subtracts whole months with Calendar, which carries into the year, so period(1) in January
     * gives December of the year before, in yyyyMM form.
     */
    private static String period(int monthsBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -monthsBack);
        return new SimpleDateFormat("yyyyMM").format(c.getTime());
    }

    @Test
    void theCurrentMonthCannotBeExtractedYet() {
        ClientDocument dc = Desk.desktop().startOperation(BINDER, "New", null);
        dc.getDocument().ds("EXT").de("PRD").tryToSetContent(period(0));
        assertEquals("Monthly extraction must be done after month ends", dc.getDocument().ds("EXT").de("PRD").getErrorMessage());
    }

    @Test
    void theExtractionOfLastMonthIsMadeThenDownloaded() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = d.startOperation(BINDER, "New", null);
        dc.getDocument().ds("EXT").de("PRD").tryToSetContent(period(1));
        Desk.waitFor(() -> true);
        // The final action waits for its message to be answered, so it runs on another thread, and
        // its boolean result is read after the answer.
        CompletableFuture<Boolean> done = CompletableFuture.supplyAsync(() -> dc.runFinalAction(dc.getOperation().getFinalAction(257)));
        Desk.answer("Extraction is done, use finder to download file", "OK");
        assertTrue(done.get());
        ClientDocument view = d.openFinder(BINDER, "View").run(0, "View");
        File target = new File(Files.createTempDirectory("eurotrace").toFile(), "extraction.zip");
        // The download event opens a chooser and waits, so it runs asynchronously while the test
        // picks the target.
        CompletableFuture<?> download = CompletableFuture.runAsync(() -> d.fireEvent(view.getDocument(), 2050));
        Desk.waitFor(() -> chooser() != null);
        SwingUtilities.invokeAndWait(() -> { chooser().setSelectedFile(target); chooser().approveSelection(); });
        download.get();
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(target.toPath()))) {
            // The zip's first entry is EXT plus the period plus .txt, and its text starts with the
            // header line.
            assertEquals("EXT" + period(1) + ".txt", z.getNextEntry().getName());
            assertTrue(new String(z.readAllBytes()).startsWith("OFFICE;SERIAL;NUMBER"));
        }
        assertFalse(view.getDocument().ds("EXT").de("NAM").isEmpty());
    }

    @Test
    void aDownloadThatCannotBeSavedSaysWhy() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = d.startOperation(BINDER, "New", null);
        dc.getDocument().ds("EXT").de("PRD").tryToSetContent(period(1));
        Desk.waitFor(() -> true);
        Desk.runFinalAction(dc, 257);
        Desk.answer("Extraction is done, use finder to download file", "OK");
        ClientDocument view = d.openFinder(BINDER, "View").run(0, "View");
        // The folder "missing" is never created, so the save must fail.
        File target = new File(Files.createTempDirectory("eurotrace").toFile(), "missing/extraction.zip");
        CompletableFuture<?> download = CompletableFuture.runAsync(() -> d.fireEvent(view.getDocument(), 2050));
        Desk.waitFor(() -> chooser() != null);
        SwingUtilities.invokeAndWait(() -> { chooser().setSelectedFile(target); chooser().approveSelection(); });
        // The error message names the target's path and must be acknowledged before the download
        // returns.
        Desk.answer(target.getPath(), "OK");
        download.get();
        assertFalse(target.exists());
    }

    /**
     * Answers the first file chooser in any showing dialog, or null while none is shown.
     */
    private static JFileChooser chooser() {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                for (JFileChooser c : VisualDocument.find(((JDialog) w).getContentPane(), JFileChooser.class)) return c;
            }
        }
        return null;
    }
}
