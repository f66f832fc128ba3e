/*
 * Drives the final actions of B_asysad declarations through the desktop and checks their results
 * on the server. Each test builds, registers or assesses a declaration, or retrieves one by its
 * record keys, through the shared helpers. It runs final actions by number and answers each dialog
 * by its leading text. It then waits on the record's status or fields, or on the client document's
 * last error "Stopped" when a rule refuses the action. Several tests keep one Record from an
 * earlier lookup and wait on its fields, so they rely on that object showing later server changes.
 * releaseOrderPrinted is a step that other tests can reuse.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.core.Document;
import so.kernel.server.AppServer;
import so.kernel.server.Record;
import un.broker.testing.Desk;

/** Final actions of the customs' control: examiners and rights, and the rule branches of the other final actions. */
class SadFinal3Test {

    /**
     * Looks the record up again on each call, so callers that poll it see a newly saved
     * declaration. It yields null while nothing is stored for the instance, which is why the
     * polling checks for null first.
     */
    static Record record(ClientDocument dc) {
        return AppServer.get().findByInstance("un.asybrk B_asysad", dc.getDocument().getInstanceId());
    }

    /**
     * At the airport office (CUO02) an import is selected at registration (UN_SEL_PRM): a blue laptop
     * declaration gets its examiners automatically at assessment (R_ExaminerAssignment), then the broker,
     * neither its examiner nor its chief examiner, may not re-route it (Client.IRrt = 1).
     */
    @Test
    void anExaminedDeclarationIsReroutedOnlyByItsExaminers() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = SadTaxationTest.declaration(d, "84713000", "1000");
        Document sad = dc.getDocument();
        // Office and PIN are set before validation, so registration runs with the airport office
        // and a PIN that assessment later turns into a 64-digit hex value.
        sad.ds("IDE").ds("CUO").de("COD").tryToSetContent("CUO02");
        sad.ds("FIN").ds("PIN").de("TMP").tryToSetContent("1234");
        Desk.runFinalAction(dc, 276);
        Desk.answer("Do you really want to validate this declaration?", "OK");
        Desk.answer("Register is done.", "Exit");
        Desk.waitFor(() -> record(dc) != null && "Registered".equals(record(dc).status));
        assertEquals("Blue", record(dc).get("PTY.COL.DSC"));
        Record r = record(dc);
        // Closed and reopened by its record keys, so that action 259 runs on a retrieved
        // declaration and not on the one just validated.
        d.close(sad);
        ClientDocument dc2 = d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys);
        Desk.runFinalAction(dc2, 259);
        Desk.answer("Do you really want to assess this declaration", "OK");
        Desk.answer("Assessment ref.", "Exit");
        // Waits on the Record fetched before assessment, not on a fresh lookup.
        Desk.waitFor(() -> "Assessed".equals(r.status));
        assertEquals("EXA1", r.get("EXA.CEX"));
        assertTrue(r.get("STM.BRO").startsWith("BROKER1 ") && r.get("STM.CUS").startsWith("BROKER1 ")); // R_SaveStamp
        assertTrue(r.get("FIN.PIN.TMP").matches("[0-9a-f]{64}"), r.get("FIN.PIN.TMP")); // R_EncryptPINCode
        d.close(dc2.getDocument());
        ClientDocument dc3 = d.startOperation("un.asybrk B_asysad", "Control Results", r.keys);
        Desk.runFinalAction(dc3, 286);
        // The broker is neither examiner nor chief examiner, so the re-route is refused, the
        // action stops and the colour indicator stays at "1".
        Desk.answer("Only the examiner or the chief examiner can re-route the declaration", "OK");
        Desk.waitFor(() -> "Stopped".equals(dc3.getLastError()));
        assertEquals("1", r.get("PTY.COL.IND"));
    }

    /** A declaration of which another administration's lane is still red gets no release order (20256). */
    @Test
    void noReleaseOrderWhileAnotherAdministrationsLaneIsRed() {
        DesktopMain d = Desk.desktop();
        // Opened straight from fixed record keys rather than from a declaration built in the test.
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "Print Release Order", Desk.keys("YER", "2026", "CUO", "CUO01", "DEC", "DEC001", "NBR", "REF-0001"));
        Desk.runFinalAction(dc, 354);
        Desk.answer("Some administrations selectivity lanes are not green", "OK");
        Desk.waitFor(() -> "Stopped".equals(dc.getLastError()));
    }

    /** An assessed red declaration: modified (324), queried (290), answered (382), cleared (298). */
    @Test
    void anAssessedDeclarationIsModifiedQueriedAnsweredAndCleared() {
        DesktopMain d = Desk.desktop();
        // The helper returns an assessed declaration already open in the named operation.
        ClientDocument dc = SadControlTest.assessed(d, "30049000", "Retrieve");
        Record r = record(dc);
        Desk.runFinalAction(dc, 324);
        Desk.answer("Do you really want to modify this assessed declaration?", "OK");
        Desk.answer("Modify the assessed declaration is done.", "Exit");
        Desk.waitFor(() -> d.getClientDocument(dc.getDocument()) == null); // Exit closes it; no inspection act yet to retrieve
        ClientDocument q = d.startOperation("un.asybrk B_asysad", "Control Results", r.keys);
        Desk.runFinalAction(q, 290);
        Desk.answer("Do you really want to reroute this declaration", "OK");
        Desk.answer("QUERY LANE", "Exit");
        // The query lane message is followed by a second, empty end-of-transaction dialog that
        // also has to be closed.
        Desk.answer("", "Exit"); // the end of the transaction
        Desk.waitFor(() -> d.getClientDocument(q.getDocument()) == null);
        assertEquals("Query", r.status);
        // The desktop messages are printed if the check fails, to show what the reroute reported.
        assertFalse(d.getMessages().contains("Document not found"), String.valueOf(d.getMessages()));
        ClientDocument a = d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys);
        Desk.runFinalAction(a, 382);
        Desk.answer("Do you really want to respond to query?", "OK");
        Desk.answer("Respond to query is done.", "Exit");
        Desk.waitFor(() -> "Assessed".equals(r.status));
        // Answering the query sets the colour indicator to "4" and returns the status to Assessed.
        assertEquals("4", r.get("PTY.COL.IND"));
        ClientDocument c = d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys);
        Desk.runFinalAction(c, 298);
        Desk.answer("Do you really want to clear this declaration", "OK");
        Desk.answer("", "Exit");
        Desk.waitFor(() -> "Cleared".equals(r.status));
    }

    /** A green declaration's release order: 355 starts "Print Release Order", whose 354 shows it and prints it (1123). */
    @Test
    void aGreenDeclarationGetsItsReleaseOrder() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = SadControlTest.assessed(d, "30059000", "Release Order (selectivity)");
        Record r = record(dc);
        releaseOrderPrinted(d, dc);
        assertEquals("Assessed", r.status); // 355 itself was not sent
    }

    /** 355 of the open "Release Order (selectivity)" starts "Print Release Order", whose 354 prints it. */
    static void releaseOrderPrinted(DesktopMain d, ClientDocument dc) {
        // The number of displayed browser pages is taken first, so that printing is seen as one
        // more page.
        int before = so.kernel.client.OSBrowser.getDisplayed().size();
        Desk.runFinalAction(dc, 355);
        // The new document is told from dc by identity. It is looked up again afterwards because
        // waitFor only reports that the condition became true.
        Desk.waitFor(() -> d.getOpenDocuments().stream().anyMatch(x -> x != dc && "Print Release Order".equals(x.getOperation().getName())));
        ClientDocument p = d.getOpenDocuments().stream().filter(x -> x != dc && "Print Release Order".equals(x.getOperation().getName())).findFirst().get();
        Desk.runFinalAction(p, 354);
        Desk.answer("Total number of Items", "OK");
        Desk.answer("", "Exit");
        // The page count grows only once the release order has been printed.
        Desk.waitFor(() -> so.kernel.client.OSBrowser.getDisplayed().size() > before); // the release order printed
    }

    /** A registered declaration is cancelled (261); its inspection act is looked for. */
    @Test
    void aRegisteredDeclarationIsCancelled() {
        DesktopMain d = Desk.desktop();
        Record r = SadFinalActionsTest.register(d, "30059000");
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys);
        Desk.runFinalAction(dc, 261);
        // The confirmation includes "C " and the registration number, so the answer only matches
        // this declaration's dialog.
        Desk.answer("Do you really want to cancel this declaration C " + r.get("IDE.REG.NBR"), "OK");
        Desk.answer("Cancellation is done.", "Exit");
        assertEquals("Cancelled", r.status);
    }

    /** An export leaves by the border office (306, R_ExportRelease); no release after that (R_ChkExited). */
    @Test
    void anExportIsReleasedAtTheBorderAndThenNoMore() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = SadTaxationTest.declaration(d, "30059000", "1000");
        Document sad = dc.getDocument();
        // Type EX with procedure 1 turns the taxed declaration into an export before it is
        // registered and assessed.
        sad.ds("IDE").ds("TYP").de("SAD").tryToSetContent("EX");
        sad.ds("IDE").ds("TYP").de("PRC").tryToSetContent("1");
        Desk.runFinalAction(dc, 281);
        Desk.answer("Do you really want to assess this declaration", "OK");
        Desk.answer("Assessment is done.", "Exit");
        // This action shows two done dialogs, one for the assessment and one for registering and
        // assessing, and both must be closed.
        Desk.answer("Register and assess is done.", "Exit");
        Desk.waitFor(() -> record(dc) != null && "Assessed".equals(record(dc).status));
        Record r = record(dc);
        d.close(sad);
        ClientDocument rel = d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys);
        for (String ref : new String[] {"", "EXIT-1"}) { // first without the exit reference, then again with it
            Desk.runFinalAction(rel, 306);
            // The dialog opens asynchronously, so the test waits for it before looking for its
            // fields.
            Desk.waitFor(() -> Desk.dialog("Export release information") != null);
            javax.swing.JDialog dlg = Desk.dialog("Export release information");
            // Fields are filled on the Swing event thread and the test waits for that, so the
            // values are in place before OK is pressed.
            javax.swing.SwingUtilities.invokeAndWait(() -> {
                // The first combo box takes the office of exit, CUO03, which later appears in
                // PTY.PLC.
                VisualDocument.find(dlg.getContentPane(), so.swing.KComboBox.class).get(0).setSelectedItem("CUO03");
                java.util.List<javax.swing.JTextField> t = VisualDocument.find(dlg.getContentPane(), javax.swing.JTextField.class);
                t.stream().filter(f -> f.getColumns() == 35).forEach(f -> f.setText(ref)); // exit reference, comments
            });
            Desk.answer("Actual office of exit", "OK");
            // With an empty reference the release is refused, and the loop runs action 306 again
            // with "EXIT-1".
            if (ref.isEmpty()) Desk.answer("Exit reference is mandatory", "OK");
        }
        // Two done dialogs with the same text follow the accepted release, so the same answer is
        // given twice.
        Desk.answer("Export release is done.", "Exit");
        Desk.answer("Export release is done.", "Exit");
        Desk.waitFor(() -> "Exited".equals(r.status));
        assertEquals("CUO03", r.get("PTY.PLC"));
        ClientDocument p = d.startOperation("un.asybrk B_asysad", "Control Results", r.keys);
        // Once the export has left, action 352 is refused as already exited and stops.
        Desk.runFinalAction(p, 352);
        Desk.answer("Declaration already exited!", "OK");
        Desk.waitFor(() -> "Stopped".equals(p.getLastError()));
    }
}
