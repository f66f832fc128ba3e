/*
 * Tests the regional criteria screen. A code containing a space is flagged as an error, and the
 * criteria text typed in the RuleTextPane is judged through the CRI field's status. A valid
 * criteria stored with final action 260 then blocks a new document that uses the same code. type
 * sets the pane text on the Swing thread and commits the visual document's edits before CRI is
 * read.
 */
package un.broker.selregcriteria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.core.Data;
import so.kernel.core.Document;
import so.kernel.server.AppServer;
import un.broker.testing.Desk;
import un.kernel.util.RuleTextPane;

class SelRegCriteriaTest {

    private static final String BINDER = "un.asybrk B_SelRegCriteria";

    /** Types the criteria in its pane, as the user does, and leaves it. */
    private static void type(ClientDocument dc, String text) {
        RuleTextPane p = VisualDocument.find(dc.getVisualDocument().getContentPane(), RuleTextPane.class).get(0);
        // invokeAndWait's checked exceptions are wrapped, so the helper fits a test that declares
        // none.
        try { SwingUtilities.invokeAndWait(() -> p.setText(text)); } catch (Exception e) { throw new IllegalStateException(e); }
        dc.getVisualDocument().commitEdits();
    }

    @Test
    void aNewCriteriaIsCheckedAndStored() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = d.startOperation(BINDER, "New", null);
        Document doc = dc.getDocument();
        doc.de("COD").tryToSetContent("R 1");
        assertEquals(Data.ERROR, doc.de("COD").getErrorStatus());
        doc.de("COD").tryToSetContent("R1");
        doc.ds("DAT").de("BEG").tryToSetContent(new Date(System.currentTimeMillis() + 86400000L));
        doc.de("IMP").tryToSetContent(Boolean.TRUE);
        type(dc, "VALUE > 1000 AND NOT ORIGIN = 'CN'");
        // With a valid code, a begin date of tomorrow and IMP set, the typed text with AND and NOT
        // is expected to leave CRI correct.
        assertEquals(Data.CORRECT, doc.de("CRI").getErrorStatus());
        Thread t = new Thread(() -> dc.runFinalAction(dc.getOperation().getFinalAction(260)));
        t.start();
        // The two answers are matched by containment, in order: OK on the success dialog, then
        // Exit on the completion dialog.
        Desk.answer("successful", "OK");
        Desk.answer("is done.", "Exit");
        t.join(10000);
        assertNotNull(AppServer.get().find(BINDER, Desk.keys("COD", "R1")));
        // After Exit the desktop no longer maps the document to a client document.
        assertTrue(d.getClientDocument(doc) == null);
        Document again = d.startOperation(BINDER, "New", null).getDocument();
        again.de("COD").tryToSetContent("R1");
        assertEquals("Document keys are not unique", again.de("COD").getErrorMessage());
    }

    @Test
    void aWrongCriteriaTextIsRefused() {
        ClientDocument dc = Desk.desktop().startOperation(BINDER, "New", null);
        Document doc = dc.getDocument();
        type(dc, "VALUE > > 1000");
        // A doubled comparison operator leaves CRI in error without any final action being run.
        assertEquals(Data.ERROR, doc.de("CRI").getErrorStatus());
    }
}
