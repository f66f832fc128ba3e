/*
 * Exercises the local selectivity criteria screen. store builds a CUO01 criteria with begin and
 * end dates counted from today, types its rule in the RuleTextPane and runs final action 260,
 * answering the confirmation and completion dialogs. It then checks that the server holds the
 * record. run and directDelete share one pattern: the action starts on a separate thread while the
 * test thread answers each expected dialog in the given order. The tests cover office entry in the
 * combo, modifying a criteria with action 258, refusing to modify one ending today, and direct
 * deletion allowed only before the begin date.
 */
package un.broker.selloccriteria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.Finder;
import so.kernel.client.VisualDocument;
import so.kernel.core.Document;
import so.kernel.server.AppServer;
import un.broker.testing.Desk;
import un.kernel.util.RuleTextPane;

class SelLocCriteriaTest {

    private static final String BINDER = "un.asybrk B_SelLocCriteria";

    /**
     * Shifts the current instant by whole days of 86400000 ms. day(0) is now, so a criteria with
     * begin 0 has already started, while day(1) lies in the future.
     */
    private static Date day(int days) {
        return new Date(System.currentTimeMillis() + days * 86400000L);
    }

    private static void run(ClientDocument dc, int action, String... dialogs) throws Exception {
        Desk.waitFor(() -> true); // the fields show what was set
        Thread t = new Thread(() -> dc.runFinalAction(dc.getOperation().getFinalAction(action)));
        t.start();
        // Dialog texts are matched by containment. A text ending in "is done." is closed with Exit
        // and every other one is confirmed with OK, in the order given.
        for (String text : dialogs) Desk.answer(text, text.endsWith("is done.") ? "Exit" : "OK");
        t.join(10000);
    }

    /** Stores a criteria of CUO01 valid between the given days from today. */
    private static void store(DesktopMain d, String code, int begin, Integer end) throws Exception {
        ClientDocument dc = d.startOperation(BINDER, "New", null);
        Document doc = dc.getDocument();
        doc.ds("CUO").de("COD").tryToSetContent("CUO01");
        doc.de("COD").tryToSetContent(code);
        doc.de("ADM").tryToSetContent("HEALTH");
        doc.ds("DAT").de("BEG").tryToSetContent(day(begin));
        // A null end leaves the criteria open-ended, as the direct-delete test stores them.
        doc.ds("DAT").de("END").tryToSetContent(end == null ? null : day(end));
        doc.de("EXP").tryToSetContent(Boolean.TRUE);
        // The rule is typed into the first RuleTextPane on the Swing thread, since it is set as a
        // component's text rather than through a document field.
        RuleTextPane p = VisualDocument.find(dc.getVisualDocument().getContentPane(), RuleTextPane.class).get(0);
        SwingUtilities.invokeAndWait(() -> p.setText("VALUE > 5000"));
        run(dc, 260, "successful", "is done.");
        assertNotNull(AppServer.get().find(BINDER, Desk.keys("COD", code)));
    }

    private static void directDelete(DesktopMain d, String code, String... dialogs) throws Exception {
        Finder f = d.openFinder(BINDER, "Find");
        f.search(Map.of("COD", code));
        // Finder.run acts on row 0 of the last search, so the search must have found the code
        // first. It runs off this thread so the confirmation and result dialogs can be pressed
        // here.
        Thread t = new Thread(() -> f.run(0, "Direct Delete"));
        t.start();
        for (String text : dialogs) Desk.answer(text, "OK");
        t.join(10000);
    }

    /** The office combo offers the user's offices only: another office typed is refused, with an error on the field. */
    @Test
    void anOfficeNotOfTheUserIsRefused() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = d.startOperation(BINDER, "New", null);
        javax.swing.JComboBox<?> box = (javax.swing.JComboBox<?>) Desk.elf(dc.getVisualDocument(), "Office code").getComponent();
        javax.swing.JTextField editor = (javax.swing.JTextField) box.getEditor().getEditorComponent();
        so.kernel.core.DataField cuo = dc.getDocument().ds("CUO").de("COD");
        // postActionEvent fires the editor's action as Enter would. The refused office leaves the
        // field empty with the error on it, and a listed office typed next is accepted.
        SwingUtilities.invokeAndWait(() -> { editor.setText("CUO03"); editor.postActionEvent(); });
        assertEquals("", cuo.getString(""));
        assertEquals("CUO03 is not in the list", cuo.getErrorMessage());
        SwingUtilities.invokeAndWait(() -> { editor.setText("CUO01"); editor.postActionEvent(); });
        assertEquals("CUO01", cuo.getString(""));
    }

    /** An office offered typed in lower case is taken, in the list's spelling. */
    @Test
    void anOfficeTypedInLowerCaseIsTaken() throws Exception {
        ClientDocument dc = Desk.desktop().startOperation(BINDER, "New", null);
        javax.swing.JComboBox<?> box = (javax.swing.JComboBox<?>) Desk.elf(dc.getVisualDocument(), "Office code").getComponent();
        javax.swing.JTextField editor = (javax.swing.JTextField) box.getEditor().getEditorComponent();
        // Lower-case "cuo01" is expected to land as "CUO01" with no error, so matching against the
        // list ignores case.
        SwingUtilities.invokeAndWait(() -> { editor.setText("cuo01"); editor.postActionEvent(); });
        assertEquals("CUO01", dc.getDocument().ds("CUO").de("COD").getString(""));
        assertNull(dc.getDocument().ds("CUO").de("COD").getErrorMessage());
    }

    @Test
    void aCriteriaIsStoredAndModified() throws Exception {
        DesktopMain d = Desk.desktop();
        store(d, "L1", 1, 30);
        ClientDocument dc = d.startOperation(BINDER, "Modify", Desk.keys("COD", "L1"));
        dc.getDocument().de("DOC").tryToSetContent("Checked by the port team");
        run(dc, 258, "Modify is done.");
        assertEquals("Checked by the port team", AppServer.get().find(BINDER, Desk.keys("COD", "L1")).get("DOC"));
        // Besides the stored DOC, the END date field of the modified document is expected to be
        // disabled.
        assertFalse(dc.getDocument().ds("DAT").de("END").isEnabled());
    }

    @Test
    void aCriteriaEndingTodayIsNotModified() throws Exception {
        DesktopMain d = Desk.desktop();
        store(d, "L2", 0, 0);
        ClientDocument dc = d.startOperation(BINDER, "Modify", Desk.keys("COD", "L2"));
        dc.getDocument().de("DOC").tryToSetContent("Too late");
        run(dc, 258, "Updates only permitted on records with an end date of at least tomorrow");
        // The refused modification leaves the stored DOC at its empty value.
        assertEquals("", AppServer.get().find(BINDER, Desk.keys("COD", "L2")).get("DOC"));
    }

    @Test
    void onlyACriteriaNotYetValidIsDeletedDirectly() throws Exception {
        DesktopMain d = Desk.desktop();
        store(d, "L3", 1, null);
        store(d, "L4", 0, null);
        directDelete(d, "L3", "Do you want to delete criteria: L3", "Operation Direct Delete successful");
        assertNull(AppServer.get().find(BINDER, Desk.keys("COD", "L3")));
        // L4 begins today, day(0), which is not in the future, so its deletion is refused and it
        // stays stored; L3 begins tomorrow and is removed.
        directDelete(d, "L4", "Do you want to delete criteria: L4", "Deletion only permitted on records with a begin date in the future");
        assertNotNull(AppServer.get().find(BINDER, Desk.keys("COD", "L4")));
    }
}
