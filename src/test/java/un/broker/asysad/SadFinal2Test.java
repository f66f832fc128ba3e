/*
 * Runs final action 281 on a new declaration from the desktop, confirms the assessment and reads
 * the two end-of-transaction dialogs that follow. It then waits for the declaration to close and
 * to get its server instance, and checks the server record. The record must be Assessed, and the
 * first dialog's text must hold the assessment number after "L " and the word ASSESSED.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.core.Document;
import so.kernel.server.AppServer;
import so.kernel.server.Record;
import un.broker.testing.Desk;

class SadFinal2Test {

    @Test
    void aNewDeclarationIsRegisteredAndAssessedAtOnce() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = SadTaxationTest.declaration(d, "30059000", "1000");
        Document sad = dc.getDocument();
        Desk.runFinalAction(dc, 281);
        Desk.answer("Do you really want to assess this declaration", "OK");
        Desk.waitFor(() -> Desk.dialog("End of transaction") != null); // its lines one under the other
        // The label is searched inside the dialog's content pane, so the check holds whatever
        // other labels the dialog shows.
        assertTrue(so.kernel.client.VisualDocument.find(Desk.dialog("End of transaction").getContentPane(), javax.swing.JLabel.class).stream().anyMatch(l -> "Assessment is done.".equals(l.getText())));
        // The text returned by answer is kept for the checks against the stored record at the end.
        String shown = Desk.answer("Assessment is done.", "Exit");
        Desk.waitFor(() -> Desk.dialog("End of transaction") != null);
        Desk.answer("", "Exit"); // no message: the assessment was shown
        Desk.waitFor(() -> d.getClientDocument(sad) == null); // the end of transaction's Exit closes the declaration
        // findByInstance needs the instance id, which is only read once it is no longer null.
        Desk.waitFor(() -> sad.getInstanceId() != null);
        Record r = AppServer.get().findByInstance("un.asybrk B_asysad", sad.getInstanceId());
        assertEquals("Assessed", r.status);
        assertTrue(shown.contains("L " + r.get("IDE.AST.NBR")), shown);
        assertTrue(shown.contains("ASSESSED"), shown); // selectivity runs after the assessment (UN_SEL_PRM)
    }
}
