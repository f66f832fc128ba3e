/*
 * Drives the B_valctlfile binder through the desktop. It checks the formula code lookup, the
 * number check on a typed minimum manual value, and the picture shown by View together with its
 * double click. It also checks that answering Repeat after a store replaces the stored document
 * with a new one.
 */
package un.broker.valctlfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.util.concurrent.CompletableFuture;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.core.Document;
import un.broker.testing.Desk;

class ValCtlFileTest {

    /**
     * Binder name for every operation started here, and the name under which the stored file is
     * looked up on the server at the end.
     */
    private static final String BINDER = "un.asybrk B_valctlfile";

    @Test
    void theFormulaCodeGivesItsNameAndAnUnknownCodeIsAnError() {
        ClientDocument dc = Desk.desktop().startOperation(BINDER, "New", null);
        Document doc = dc.getDocument();
        // AVG20 is a known code, so setting it fills FOR.NAM with the formula's name. NONE, set
        // next, leaves its error on FOR.COD itself.
        doc.ds("FOR").de("COD").tryToSetContent("AVG20");
        assertEquals("Within 20% of the average value", doc.ds("FOR").de("NAM").getString(""));
        doc.ds("FOR").de("COD").tryToSetContent("NONE");
        assertEquals("Formula code incorrect", doc.ds("FOR").de("COD").getErrorMessage());
    }

    @Test
    void aValueThatIsNoNumberIsRefusedOnItsField() throws Exception {
        ClientDocument dc = Desk.desktop().startOperation(BINDER, "New", null);
        // Typed through the visual field labelled Minimum manual value, yet the refusal is read as
        // the error of the MMI element behind it.
        Desk.typeAndLeave(dc.getVisualDocument(), "Minimum manual value", "two");
        assertEquals("two is not a number", dc.getDocument().de("MMI").getErrorMessage());
    }

    @Test
    void viewShowsTheValuationPictureWhoseViewIsAnotherSystems() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = d.openFinder(BINDER, "View").run(0, "View");
        JLabel picture = null;
        // The picture is told apart from the other labels only by an image icon 240 pixels wide.
        // If several match, the last one wins.
        for (JLabel l : VisualDocument.find(dc.getVisualDocument().getContentPane(), JLabel.class)) {
            if (l.getIcon() instanceof ImageIcon && l.getIcon().getIconWidth() == 240) picture = l;
        }
        JLabel p = picture;
        // The window is laid out on the event thread first, so that the label has a visible
        // rectangle to measure.
        SwingUtilities.invokeAndWait(() -> dc.getVisualDocument().validate());
        assertEquals(240, p.getVisibleRect().width); // the picture shows whole in its window
        // A click count of 2 at (5, 5) with button 1 makes this a double click on the picture. The
        // view it opens is reported by the desktop's latest message as not available.
        SwingUtilities.invokeAndWait(() -> p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
        assertEquals("un.asyval.tsc.D_Tsc is not available", d.getMessages().get(d.getMessages().size() - 1));
    }

    @Test
    void afterStoringRepeatOpensANewFile() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = d.startOperation(BINDER, "New", null);
        Document doc = dc.getDocument();
        // COD, SPC and the CTY and EPT codes are set before the store. EPT.COD is what the last
        // assert reads back from the server for COD 0901210000.
        doc.de("COD").tryToSetContent("0901210000");
        doc.de("SPC").tryToSetContent("0000");
        doc.ds("CTY").de("COD").tryToSetContent("FR");
        doc.ds("EPT").de("COD").tryToSetContent("DE");
        Desk.waitFor(() -> true);
        // The store runs on its own thread, so this thread stays free to answer its Store is done.
        // dialog with Repeat.
        CompletableFuture<Boolean> done = CompletableFuture.supplyAsync(() -> dc.runFinalAction(dc.getOperation().getFinalAction(258)));
        Desk.answer("Store is done.", "Repeat");
        assertTrue(done.get());
        // Repeat is done once exactly one document is open and it is not dc. That new document
        // must be a New operation.
        Desk.waitFor(() -> d.getOpenDocuments().size() == 1 && d.getOpenDocuments().get(0) != dc);
        assertEquals("New", d.getOpenDocuments().get(0).getOperation().getName());
        assertEquals("DE", so.kernel.server.AppServer.get().find(BINDER, Desk.keys("COD", "0901210000")).get("EPT.COD"));
    }
}
