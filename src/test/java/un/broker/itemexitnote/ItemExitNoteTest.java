/*
 * Drives the item exit note binder. A note is opened for a declarant's declaration of an office,
 * its reference is set on a separate thread, and the items the rules then offer are chosen in a
 * Swing selection dialog. The test thread finds that dialog among the open windows by its title,
 * selects every row on the event thread and presses OK. Tests then validate and print, or check
 * the refusal the rules put on the reference field.
 */
package un.broker.itemexitnote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.OSBrowser;
import so.kernel.client.VisualDocument;
import so.kernel.core.Document;
import so.kernel.server.AppServer;
import un.broker.testing.Desk;

class ItemExitNoteTest {

    private static final String BINDER = "un.asybrk B_Item_Exit_Note";

    /**
     * Makes sure the desktop exists before open uses the shared instance. A second note on the
     * same desktop calls open directly.
     */
    private static ClientDocument start(String ref) {
        Desk.desktop();
        return open(ref);
    }

    /** A new item exit note of DEC001's declaration of CUO01 with that reference. */
    private static ClientDocument open(String ref) {
        ClientDocument dc = DesktopMain.sharedInstance().startOperation(BINDER, "New", null);
        Document doc = dc.getDocument();
        doc.ds("IDE").ds("CUO").de("COD").tryToSetContent("CUO01");
        doc.ds("DEC").de("COD").tryToSetContent("DEC001");
        doc.ds("DEC").ds("REF").de("YEA").tryToSetContent("2026");
        // The reference is set on its own thread so that the test thread stays free to answer the
        // selection dialog that setting it brings up. Because of this, open returns before the
        // reference is checked, and callers must wait for items or for an error.
        new Thread(() -> doc.ds("DEC").ds("REF").de("NBR").tryToSetContent(ref)).start();
        return dc;
    }

    /** Chooses all rows of the open selection dialog and presses OK. */
    static void chooseAll(String title) {
        // The dialog appears asynchronously, so it is waited for and then looked up again to get
        // it.
        Desk.waitFor(() -> dialog(title) != null);
        JDialog d = dialog(title);
        try {
            // The rows are selected on the event thread and waited for, so that all are selected
            // before OK is pressed. A failure is wrapped as an unchecked exception.
            SwingUtilities.invokeAndWait(() -> VisualDocument.find(d.getContentPane(), JTable.class).get(0).selectAll());
        } catch (Exception e) { throw new IllegalStateException(e); }
        Desk.answer("", "OK");
    }

    static JDialog dialog(String title) {
        // Only a showing JDialog whose title equals the given one exactly can match; the first
        // such window is returned, or null when none is open.
        for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
        return null;
    }

    @Test
    void selectsTheItemsOfADeclarationValidatesAndPrints() {
        ClientDocument dc = start("REF-0001");
        chooseAll("Please select declaration items to be used to generate item exit note");
        Document doc = dc.getDocument();
        // Items are filled only after the selection dialog closes, so the test waits until the
        // item list is not empty.
        Desk.waitFor(() -> !doc.ds("ITM").isEmpty());
        assertEquals("Broker One Ltd, 1 Harbour Road", doc.ds("DEC").de("NAM").getString());
        assertEquals("Bandages", doc.ds("ITM").ds("2").ds("GDS").de("DS1").getString());
        // The count is taken before validating, so the later check proves that validation
        // displayed at least one more printout.
        int shown = OSBrowser.getDisplayed().size();
        // The final action runs on its own thread because it opens the "End of transaction"
        // dialog, which the test thread handles.
        new Thread(() -> dc.runFinalAction(dc.getOperation().getFinalAction(257))).start();
        Desk.waitFor(() -> dialog("End of transaction") != null);
        JDialog end = dialog("End of transaction");
        // The first check box of that dialog is clicked without waiting; Desk.answer then handles
        // the message that follows.
        SwingUtilities.invokeLater(() -> VisualDocument.find(end.getContentPane(), JCheckBox.class).get(0).doClick());
        Desk.answer("Validate is done.", "Exit");
        // The note is stored once its client document has closed.
        Desk.waitFor(() -> DesktopMain.sharedInstance().getClientDocument(doc) == null);
        // The validated note is stored under number 13.
        assertEquals("13", AppServer.get().find(BINDER, Desk.keys("CUO", "CUO01", "NBR", "13")).get("IDE.NBR"));
        assertTrue(OSBrowser.getDisplayed().size() > shown);
    }

    @Test
    void doesNotOfferItemsAlreadyOnANote() {
        ClientDocument dc = start("REF-0001");
        chooseAll("Please select declaration items to be used to generate item exit note");
        Desk.waitFor(() -> !dc.getDocument().ds("ITM").isEmpty());
        Desk.runFinalAction(dc, 257);
        Desk.answer("Validate is done.", "Exit");
        Desk.waitFor(() -> DesktopMain.sharedInstance().getClientDocument(dc.getDocument()) == null);
        // The first note already holds every item of REF-0001, so nothing is left to offer to this
        // one.
        Document second = open("REF-0001").getDocument(); // a second note of the same declaration
        // The refusal is set on the reference's own thread, so the test waits for the error status
        // before reading the message.
        Desk.waitFor(() -> second.ds("DEC").ds("REF").de("NBR").getErrorStatus() == so.kernel.core.Data.ERROR);
        assertEquals("All the items of this declaration are already on an exit note", second.ds("DEC").ds("REF").de("NBR").getErrorMessage());
    }

    @Test
    void refusesADeclarationNotYetReleased() {
        ClientDocument dc = start("REF-0002");
        Document doc = dc.getDocument();
        Desk.waitFor(() -> doc.ds("DEC").ds("REF").de("NBR").getErrorStatus() == so.kernel.core.Data.ERROR);
        // Only the start of the message is compared.
        assertTrue(doc.ds("DEC").ds("REF").de("NBR").getErrorMessage().startsWith("The declaration have not yet been released"));
    }
}
