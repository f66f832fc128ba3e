/*
 * Checks that a B_valctlformula formula typed in its rule text pane is stored only once its syntax
 * is right. An unclosed parenthesis makes the final action fail with a syntax error on FOR. The
 * closed form stores and is read back from the server under COD MAXMAN.
 */
package un.broker.valctlformula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.VisualDocument;
import so.kernel.core.Document;
import so.kernel.server.AppServer;
import un.broker.testing.Desk;
import un.kernel.util.RuleTextPane;

class ValCtlFormulaTest {

    @Test
    void aFormulaIsStoredOnlyOnceItsSyntaxIsRight() throws Exception {
        ClientDocument dc = Desk.desktop().startOperation("un.asybrk B_valctlformula", "New", null);
        Document doc = dc.getDocument();
        // The first RuleTextPane in the window is the formula's editor. Its text is always set on
        // the event thread.
        RuleTextPane pane = VisualDocument.find(dc.getVisualDocument().getContentPane(), RuleTextPane.class).get(0);
        doc.de("COD").tryToSetContent("MAXMAN");
        SwingUtilities.invokeAndWait(() -> pane.setText("UNIT_VALUE <= MAX(MMA, CMA"));
        // The failing store runs on the test thread. The passing one below runs on its own thread,
        // so that this thread can answer its dialog.
        assertFalse(dc.runFinalAction(dc.getOperation().getFinalAction(258)));
        assertEquals("Formula syntax error", doc.de("FOR").getErrorMessage()); // named as its control
        SwingUtilities.invokeAndWait(() -> pane.setText("UNIT_VALUE <= MAX(MMA, CMA)"));
        CompletableFuture<Boolean> done = CompletableFuture.supplyAsync(() -> dc.runFinalAction(dc.getOperation().getFinalAction(258)));
        Desk.answer("Store is done.", "Exit");
        assertTrue(done.get());
        assertEquals("Formula", pane.getToolTipText()); // its own tooltip again once the error is gone
        assertEquals("UNIT_VALUE <= MAX(MMA, CMA)", AppServer.get().find("un.asybrk B_valctlformula", Desk.keys("COD", "MAXMAN")).get("FOR"));
    }
}
