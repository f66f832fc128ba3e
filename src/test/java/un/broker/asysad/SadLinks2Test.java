/*
 * Tests the links from a declaration to its history, its stored versions, its selectivity
 * criteria, its exit note and its bill of lading. The assessed helper extends
 * SadFinalActionsTest.register: it retrieves the record, runs final action 259 through its two
 * dialogs, waits for the status "Assessed" and closes the document, so the server holds a
 * registered and an assessed version. version and opened scan the desktop's open documents by
 * binder name: version matches the suffix "NonGCF" and returns null until one is open, while
 * opened waits for an exact name. Tests fire an event on a declaration and then read whatever
 * document these helpers find.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.core.Document;
import so.kernel.server.Record;
import un.broker.testing.Desk;

class SadLinks2Test {

    /** A declaration registered, then assessed: two versions. */
    static Record assessed(DesktopMain d, String hs) {
        Record r = SadFinalActionsTest.register(d, hs);
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys);
        Document sad = dc.getDocument();
        Desk.runFinalAction(dc, 259);
        // Only the start of the question is matched, so its series and number are not checked
        // here.
        Desk.answer("Do you really want to assess this declaration", "OK");
        Desk.answer("Assess is done.", "Exit");
        // The record's status is polled because the assessment may finish after the dialogs close.
        Desk.waitFor(() -> "Assessed".equals(r.status));
        // The retrieved document is closed, so each test opens its own copy from the record's
        // keys.
        d.close(sad);
        return r;
    }

    static Document version(DesktopMain d) {
        // Returns the first open document whose binder name ends with "NonGCF", or null if none is
        // open; callers poll it through Desk.waitFor.
        for (ClientDocument c : d.getOpenDocuments()) if (c.getBinder().getBinderName().endsWith("NonGCF")) return c.getDocument();
        return null;
    }

    @Test
    void theFullHistoryViewsTheRegisteredVersion() throws Exception {
        DesktopMain d = Desk.desktop();
        Record r = assessed(d, "30059000");
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys);
        // The event runs on its own thread so that the test thread is free to find and drive the
        // history dialog while the event is still running.
        new Thread(() -> d.fireEvent(dc.getDocument(), 3055)).start();
        Desk.waitFor(() -> Desk.dialog("Declaration full history") != null);
        JDialog h = Desk.dialog("Declaration full history");
        JTable t = VisualDocument.find(h.getContentPane(), JTable.class).get(0);
        // There are two rows, one for the register action and one for the assess action; row 0 is
        // the register one.
        assertEquals(2, t.getRowCount());
        assertEquals("Register", t.getValueAt(0, 3));
        assertEquals("Yes", t.getValueAt(0, 0));
        // With no row selected, View opens the first row's version, the registered one, so its
        // assessment number must be empty and its registration number must match the record's.
        for (AbstractButton b : VisualDocument.find(h.getContentPane(), AbstractButton.class)) if ("View".equals(b.getText())) SwingUtilities.invokeAndWait(b::doClick); // no row chosen: the first
        Desk.waitFor(() -> version(d) != null);
        Document v = version(d);
        assertEquals("", v.ds("IDE").ds("AST").de("NBR").getString(""));
        assertEquals(r.get("IDE.REG.NBR"), v.ds("IDE").ds("REG").de("NBR").getString(""));
        h.dispose();
    }

    /** Of three versions (registered, assessed, cleared), the history's View opens the chosen one, the assessed. */
    @Test
    void theHistoryViewsTheChosenVersion() throws Exception {
        DesktopMain d = Desk.desktop();
        Record r = assessed(d, "30059000");
        ClientDocument c = d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys);
        // Final action 298 clears the assessed declaration, which adds a third version.
        Desk.runFinalAction(c, 298);
        Desk.answer("Do you really want to clear this declaration", "OK");
        Desk.answer("", "Exit");
        Desk.waitFor(() -> "Cleared".equals(r.status));
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "View", r.keys);
        new Thread(() -> d.fireEvent(dc.getDocument(), 3042)).start();
        Desk.waitFor(() -> Desk.dialog("Declaration history") != null);
        JDialog h = Desk.dialog("Declaration history");
        JTable t = VisualDocument.find(h.getContentPane(), JTable.class).get(0);
        // Row 1 is the second version, the assessed one; the selection is made on the event
        // dispatch thread before View is clicked.
        SwingUtilities.invokeAndWait(() -> t.setRowSelectionInterval(1, 1));
        for (AbstractButton b : VisualDocument.find(h.getContentPane(), AbstractButton.class)) if ("View".equals(b.getText())) SwingUtilities.invokeAndWait(b::doClick);
        Desk.waitFor(() -> version(d) != null);
        assertEquals(r.get("IDE.AST.NBR"), version(d).ds("IDE").ds("AST").de("NBR").getString(""));
        // The assessed version must carry "0" in PTY.COL.IND.
        assertEquals("0", version(d).ds("PTY").ds("COL").de("IND").getString(""));
        h.dispose();
    }

    static Document opened(DesktopMain d, String binder) {
        // Waits until a document with exactly this binder name is open, then returns the document
        // of the first such client document.
        Desk.waitFor(() -> d.getOpenDocuments().stream().anyMatch(c -> c.getBinder().getBinderName().equals(binder)));
        return d.getOpenDocuments().stream().filter(c -> c.getBinder().getBinderName().equals(binder)).findFirst().get().getDocument();
    }

    @Test
    void theCriteriaThatSelectedTheDeclarationAreShown() {
        DesktopMain d = Desk.desktop();
        // Tariff 30049000 must come out red, and event 1039 must open the criteria in the "View
        // criteria (red)" operation with code HLT-PHARMA.
        Record r = assessed(d, "30049000");
        assertEquals("Red", r.get("PTY.COL.DSC"));
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys);
        d.fireEvent(dc.getDocument(), 1039);
        Document c = opened(d, "un.asybrk B_Criteria_nonGCF");
        assertEquals("View criteria (red)", d.getClientDocument(c).getOperation().getName());
        assertEquals("HLT-PHARMA", c.de("COD").getString(""));
    }

    /** A seeded red declaration shows the two criteria that selected it. */
    @Test
    void theCriteriaOfASeededDeclarationAreShown() {
        DesktopMain d = Desk.desktop();
        // The seeded REF-0001 declaration is opened by full keys, year included, and two criteria
        // rows are expected for it.
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "View", Desk.keys("YER", "2026", "CUO", "CUO01", "DEC", "DEC001", "NBR", "REF-0001"));
        d.fireEvent(dc.getDocument(), 1039);
        ClientDocument c = d.getClientDocument(opened(d, "un.asybrk B_Criteria_nonGCF"));
        assertEquals(2, VisualDocument.find(c.getVisualDocument().getContentPane(), JTable.class).get(0).getRowCount());
    }

    @Test
    void theExitNoteOfAnAssessedDeclarationIsShown() {
        DesktopMain d = Desk.desktop();
        // ExitNoteTest.validated runs first; the exit note then opened for REF-0002 by event 1036
        // must have number 13.
        un.broker.exitnote.ExitNoteTest.validated();
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "Retrieve", Desk.keys("YER", "2026", "CUO", "CUO01", "DEC", "DEC001", "NBR", "REF-0002"));
        d.fireEvent(dc.getDocument(), 1036);
        assertEquals("13", opened(d, "un.asybrk B_Exit_Note").ds("IDE").de("NBR").getString(""));
    }

    @Test
    void theBillOfLadingOfTheFirstItemIsShown() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "Retrieve", Desk.keys("YER", "2026", "CUO", "CUO01", "DEC", "DEC001", "NBR", "REF-0001"));
        // The manifest reference "2026 118" is set before event 1034, and the bill of lading then
        // opened must read MV Northern Star as its transport name.
        dc.getDocument().ds("IDE").de("MAN").tryToSetContent("2026 118");
        d.fireEvent(dc.getDocument(), 1034);
        assertEquals("MV Northern Star", opened(d, "un.asyman B_Bol").findDataField("GEN.TRP.NAM").getString(""));
    }
}
