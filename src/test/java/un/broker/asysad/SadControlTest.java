/*
 * Drives a declaration through customs control on a test desktop and checks both the dialogs shown
 * and the server record that results. The static helpers build states step by step: assessed
 * registers and assesses, cleared adds a clearance on top, inspected stores an inspection act that
 * reopens the declaration, and lodgedSeed lodges a stored seed. Each test starts from
 * Desk.desktop() and polls the record's status and PTY.COL fields. The tests expect IND "3" for
 * red, "0" for green and "1" for blue.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.core.Document;
import so.kernel.server.AppServer;
import so.kernel.server.Record;
import so.swing.KComboBox;
import un.broker.testing.Desk;

/** The customs' control of a declaration: lanes, re-routing, release, examiners, lodgement. */
class SadControlTest {

    /** A declaration registered and assessed (the lane is set at assessment), then opened for the operation. */
    static ClientDocument assessed(DesktopMain d, String hs, String operation) {
        // Registering comes first because every later startOperation reuses the registration keys
        // in r.keys.
        Record r = SadFinalActionsTest.register(d, hs);
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys);
        Document sad = dc.getDocument();
        Desk.runFinalAction(dc, 259);
        Desk.answer("Do you really want to assess this declaration", "OK");
        Desk.answer("Assess is done.", "Exit");
        // Assessment ends asynchronously; a filled assessment number in IDE.AST.NBR is the sign it
        // is done, so the document is only closed after that.
        Desk.waitFor(() -> !sad.ds("IDE").ds("AST").de("NBR").isEmpty());
        // The assessment document is closed before the same keys are opened again under the
        // requested operation.
        d.close(sad);
        return d.startOperation("un.asybrk B_asysad", operation, r.keys);
    }

    /** A red declaration assessed, then cleared (298). */
    static Record cleared(DesktopMain d) {
        // HS code 30049000 is the one these tests use for a red lane, as the first test's
        // assertion checks.
        ClientDocument dc = assessed(d, "30049000", "Retrieve");
        Record r = record(dc);
        Desk.runFinalAction(dc, 298);
        Desk.answer("Do you really want to clear this declaration", "OK");
        Desk.answer("", "Exit");
        // The loop polls the status of the record found before clearing until it reads Cleared.
        Desk.waitFor(() -> "Cleared".equals(r.status));
        return r;
    }

    private static Record record(ClientDocument dc) {
        // Looks the server record up again by the open document's instance id, so each call makes
        // a fresh lookup.
        return AppServer.get().findByInstance("un.asybrk B_asysad", dc.getDocument().getInstanceId());
    }

    @Test
    void aRedDeclarationIsNotReroutedGreenBeforeItIsCleared() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = assessed(d, "30049000", "Control Results");
        assertEquals("Red", record(dc).get("PTY.COL.DSC"));
        // Rerouting green (288) before a clearance must stop with the message below and leave IND
        // at "3", the red value.
        Desk.runFinalAction(dc, 288);
        Desk.answer("You must do the operation 'Clear declaration' first!", "OK");
        // The test takes "Stopped" as the last error to mean the action was refused.
        Desk.waitFor(() -> "Stopped".equals(dc.getLastError()));
        assertEquals("3", record(dc).get("PTY.COL.IND"));
    }

    /** A red declaration cleared (298) is re-routed green (288) and gets its release order (355, then 354 prints it). */
    @Test
    void aClearedRedDeclarationIsReroutedGreenAndReleased() {
        DesktopMain d = Desk.desktop();
        Record r = cleared(d);
        // Control Results is opened on the cleared record's keys, not on the document used to
        // clear it.
        ClientDocument g = d.startOperation("un.asybrk B_asysad", "Control Results", r.keys);
        Desk.runFinalAction(g, 288);
        Desk.answer("Do you really want to reroute this declaration", "OK");
        Desk.answer("", "Exit");
        // The reroute is done once the server's IND reads "0", the green value.
        Desk.waitFor(() -> "0".equals(r.get("PTY.COL.IND")));
        SadFinal3Test.releaseOrderPrinted(d, d.startOperation("un.asybrk B_asysad", "Release Order (selectivity)", r.keys));
    }

    /** An inspection act signs off the declaration's criteria (a fraud found or not): its re-route opens the declaration for that lane. */
    static ClientDocument inspected(DesktopMain d, Record r, String fraud, String operation) {
        // The act starts empty (null keys) and is tied to the declaration by office CUO01, serial
        // C, and the registration number and date read from the record.
        ClientDocument act = d.startOperation("un.asybrk B_Inspection_Act", "New", null);
        Document a = act.getDocument();
        a.ds("IDE").ds("CUO").de("COD").tryToSetContent("CUO01");
        a.ds("SAD").ds("REG").de("SER").tryToSetContent("C");
        a.ds("SAD").ds("REG").de("NBR").tryToSetContent(r.get("IDE.REG.NBR"));
        a.ds("SAD").ds("REG").de("DAT").tryToSetContent(r.get("IDE.REG.DAT"));
        // An empty fraud code means no fraud was found; a code such as "02" means one was, and the
        // tests then expect a blue re-route instead of a green one.
        a.ds("FRD").ds("FR1").de("COD").tryToSetContent(fraud);
        a.ds("CRI").de("CR1").tryToSetContent("HLT-PHARMA");
        Desk.runFinalAction(act, 257);
        Desk.answer("All selectivity criteria are signed off", "Continue");
        Desk.answer("Store is done.", "Exit");
        // Storing the act opens the declaration under the re-route operation; the helper waits for
        // an open document with that operation name and returns the first one.
        Desk.waitFor(() -> d.getOpenDocuments().stream().anyMatch(x -> operation.equals(x.getOperation().getName())));
        return d.getOpenDocuments().stream().filter(x -> operation.equals(x.getOperation().getName())).findFirst().get();
    }

    @Test
    void anInspectionActFindingAFraudReroutesTheDeclarationBlue() {
        DesktopMain d = Desk.desktop();
        // The declaration is opened in View only to reach its record; the lane change comes from
        // the inspection act.
        Record r = record(assessed(d, "30049000", "View"));
        // Fraud code "02" opens "Re-route to blue", whose final action 289 sets the blue lane.
        Desk.runFinalAction(inspected(d, r, "02", "Re-route to blue"), 289);
        Desk.answer("BLUE LANE", "Exit");
        Desk.waitFor(() -> "1".equals(r.get("PTY.COL.IND")));
    }

    @Test
    void anInspectionActOfAClearedDeclarationReroutesItGreen() {
        DesktopMain d = Desk.desktop();
        // Because the declaration is cleared first, the inspection act with no fraud leads to the
        // green re-route.
        Record r = cleared(d);
        Desk.runFinalAction(inspected(d, r, "", "Re-route to green"), 288);
        Desk.answer("Do you really want to reroute this declaration", "OK");
        Desk.answer("GREEN LANE", "Exit");
        Desk.waitFor(() -> "0".equals(r.get("PTY.COL.IND")));
    }

    /** A yellow declaration released (352) gets its release order number (CUO01's series stands at 1): the item exit note takes its items. */
    @Test
    void aYellowDeclarationIsReleased() {
        DesktopMain d = Desk.desktop();
        // 10019900 is assessed yellow, unlike 30049000, as the next assertion checks.
        ClientDocument dc = assessed(d, "10019900", "Control Results");
        assertEquals("Yellow", dc.getDocument().ds("PTY").ds("COL").de("DSC").getString(""));
        Desk.runFinalAction(dc, 352);
        Desk.answer("", "Exit");
        // Release is complete once the status reads Released and the desktop has closed the client
        // document.
        Desk.waitFor(() -> "Released".equals(record(dc).status));
        Desk.waitFor(() -> d.getClientDocument(dc.getDocument()) == null);
        // The desktop messages serve as the failure text, so a failure shows what was reported.
        assertFalse(d.getMessages().contains("Document not found"), String.valueOf(d.getMessages())); // no inspection act to retrieve
        Record r = record(dc);
        // With the series at 1, this release takes the next number, "2".
        assertEquals("2", r.get("RLO.NBR"));
        Document n = d.startOperation("un.asybrk B_Item_Exit_Note", "New", null).getDocument();
        n.ds("IDE").ds("CUO").de("COD").tryToSetContent("CUO01");
        n.ds("DEC").de("COD").tryToSetContent("DEC001");
        // The record key is YER while the note's field is YEA; both hold the declaration's
        // reference year.
        n.ds("DEC").ds("REF").de("YEA").tryToSetContent(r.get("DEC.REF.YER"));
        // Typing the number leads to the item selection dialog that chooseAll answers.
        Desk.type(n.ds("DEC").ds("REF").de("NBR"), r.get("DEC.REF.NBR"));
        Desk.chooseAll("Please select declaration items to be used to generate item exit note");
        Desk.waitFor(() -> !n.ds("ITM").isEmpty());
    }

    @Test
    void anExaminerIsAssignedByHand() {
        DesktopMain d = Desk.desktop();
        // The declaration is assessed red (30049000) and opened in the manual assignment
        // operation.
        ClientDocument dc = assessed(d, "30049000", "Manual Examiner Assignment");
        Desk.runFinalAction(dc, 356);
        // Action 356 opens the assignment dialog; the dialog is looked up again after the wait
        // because it only exists once shown.
        Desk.waitFor(() -> Desk.dialog("Manual Section/Examiners Assignment") != null);
        JDialog dlg = Desk.dialog("Manual Section/Examiners Assignment");
        // The combo boxes are used in the order find returns them: index 0 takes the section,
        // index 1 the value read back as EXA.CEX, index 2 the examiner read back as EXA.EXA.
        List<KComboBox> c = VisualDocument.find(dlg.getContentPane(), KComboBox.class);
        try {
            // Selection happens on the Swing event thread; any failure of invokeAndWait is
            // rethrown unchecked so the test fails at once.
            SwingUtilities.invokeAndWait(() -> {
                c.get(0).setSelectedItem("IMPORT");
                c.get(1).setSelectedItem("BROKER1");
                c.get(2).setSelectedItem("EXA1");
            });
        } catch (Exception e) { throw new IllegalStateException(e); }
        // Three answers follow in order: confirm the assignment, leave the done message, then
        // leave the last dialog, whose message is not checked.
        Desk.answer("", "OK");
        Desk.answer("Manual Assignment is done.", "Exit");
        Desk.answer("", "Exit");
        Desk.waitFor(() -> "EXA1".equals(record(dc).get("EXA.EXA")));
        assertEquals("BROKER1", record(dc).get("EXA.CEX"));
    }

    @Test
    void aDeclarationNotSelectedIsNotLodged() {
        DesktopMain d = Desk.desktop();
        // The declaration is only registered, never assessed or selected, so lodgement (383) must
        // be refused.
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "Retrieve", SadFinalActionsTest.register(d, "30049000").keys);
        Desk.runFinalAction(dc, 383);
        Desk.answer("You are not allowed to lodge this declaration!", "OK");
        Desk.waitFor(() -> "Stopped".equals(dc.getLastError()));
    }

    /** The seed REF-0001, registered and selected red, lodged by the broker. */
    private static Record lodgedSeed(DesktopMain d) {
        // The seed is found among the stored records by office CUO01 and number REF-0001.
        Record r = AppServer.get().find("un.asybrk B_asysad", Desk.keys("CUO", "CUO01", "NBR", "REF-0001"));
        Desk.runFinalAction(d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys), 383);
        Desk.answer("Lodgement is done.", "Exit");
        return r;
    }

    /** A registered declaration selected red (seed REF-0001) is lodged by the broker and stays selected: it is re-routed before its assessment. */
    @Test
    void aRedDeclarationRetrievedIsLodgedAndStaysSelected() {
        DesktopMain d = Desk.desktop();
        Record r = lodgedSeed(d);
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys);
        // Assessing (259) the lodged red seed must stop and ask for the re-route first.
        Desk.runFinalAction(dc, 259);
        Desk.answer("Please re-route the declaration first", "OK");
        Desk.waitFor(() -> "Stopped".equals(dc.getLastError()));
        // The refused assessment leaves the status at Registered.
        assertEquals("Registered", r.status);
    }

    /** The seed REF-0001, registered and not assessed, lodged: its history keeps its first line, then reads the lodgement. */
    @Test
    void aLodgedSeedKeepsTheFirstLineOfItsHistory() {
        DesktopMain d = Desk.desktop();
        Record r = lodgedSeed(d);
        // The lodged seed keeps a single version, one fewer than the assessed declaration that is
        // lodged below.
        Desk.waitFor(() -> r.versions.size() == 1);
        ClientDocument h = d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys);
        // An empty assessment number confirms that the seed was never assessed.
        assertEquals("", h.getDocument().ds("IDE").ds("AST").de("NBR").getString(""));
        // Event 3042 opens the history dialog; it runs on its own thread while the test waits for
        // the dialog by its title.
        new Thread(() -> d.fireEvent(h.getDocument(), 3042)).start();
        Desk.waitFor(() -> Desk.dialog("Declaration history") != null);
        JDialog dlg = Desk.dialog("Declaration history");
        JTable t = VisualDocument.find(dlg.getContentPane(), JTable.class).get(0);
        // Two rows are expected, the registration and then the lodgement, read from column 3.
        assertEquals(2, t.getRowCount());
        assertEquals(List.of("Registered", "Lodge"), List.of(t.getValueAt(0, 3), t.getValueAt(1, 3)));
        dlg.dispose();
    }

    /** A declaration assessed at CUO01 (lane after assessment) and selected red is lodged: its lane and status stay, its history shows it. */
    @Test
    void anAssessedRedDeclarationIsLodgedKeepingItsLane() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = assessed(d, "30049000", "Retrieve");
        Record r = record(dc);
        // Lodging after assessment must not change the lane or the status.
        Desk.runFinalAction(dc, 383);
        Desk.answer("Lodgement is done.", "Exit");
        // The lodgement leaves two versions on this record.
        Desk.waitFor(() -> r.versions.size() == 2);
        assertEquals("Assessed", r.status);
        assertEquals("Red", r.get("PTY.COL.DSC"));
        ClientDocument h = d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys);
        new Thread(() -> d.fireEvent(h.getDocument(), 3042)).start();
        Desk.waitFor(() -> Desk.dialog("Declaration history") != null);
        JDialog dlg = Desk.dialog("Declaration history");
        JTable t = VisualDocument.find(dlg.getContentPane(), JTable.class).get(0);
        // The last history row holds the lodgement in column 3 and the status it kept, Assessed,
        // in column 2.
        assertEquals("Lodge", t.getValueAt(t.getRowCount() - 1, 3));
        assertEquals("Assessed", t.getValueAt(t.getRowCount() - 1, 2));
        dlg.dispose();
    }
}
