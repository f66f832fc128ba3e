/*
 * Tests the examiners binder against sections that are first stored through their own binder. A
 * helper starts a new examiner and sets office, section and user, and each field's error message
 * is checked. Storing runs the final action on a side thread while the test answers the closing
 * message. Further tests check that a stored examiner cannot be stored twice and that a finder
 * delete happens only when its question is confirmed.
 */
package un.broker.examiners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.Finder;
import so.kernel.core.Document;
import so.kernel.server.AppServer;
import un.broker.testing.Desk;

class ExaminersTest {

    private static final String BINDER = "un.asybrk B_Examiners";

    private static void store(ClientDocument dc, int action, String done) throws Exception {
        Desk.waitFor(() -> true); // the fields show what was set
        // The final action waits for the end message, so it runs off the test thread; join gives
        // it at most ten seconds.
        Thread t = new Thread(() -> dc.runFinalAction(dc.getOperation().getFinalAction(action)));
        t.start();
        Desk.answer(done, "Exit");
        t.join(10000);
    }

    /** The desktop with the sections S1 of CUO01, S9 and S1 of CUO02, stored through their binder. */
    private static DesktopMain withSections() throws Exception {
        DesktopMain d = Desk.desktop();
        // S1 exists at both offices and S9 only at CUO02, which the section checks below rely on.
        for (String[] s : new String[][] {{"CUO01", "S1"}, {"CUO02", "S9"}, {"CUO02", "S1"}}) {
            ClientDocument dc = d.startOperation("un.asybrk B_Sections", "New", null);
            dc.getDocument().ds("CUO").de("COD").tryToSetContent(s[0]);
            dc.getDocument().de("COD").tryToSetContent(s[1]);
            store(dc, 260, "Store is done.");
        }
        return d;
    }

    private static Document examiner(DesktopMain d, String office, String section, String user) {
        Document doc = d.startOperation(BINDER, "New", null).getDocument();
        // The office is set before section and user, since their errors are judged against the
        // office.
        doc.ds("CUO").de("COD").tryToSetContent(office);
        doc.de("SEC").tryToSetContent(section);
        doc.de("COD").tryToSetContent(user);
        return doc;
    }

    @Test
    void anExaminerOfASectionIsStored() throws Exception {
        DesktopMain d = withSections();
        Document doc = examiner(d, "CUO01", "S1", "EXA1");
        doc.de("NAM").tryToSetContent("John Examiner");
        doc.de("CHF").tryToSetContent(Boolean.TRUE);
        assertTrue(doc.getErrors().isEmpty());
        assertEquals("Chief", ((javax.swing.JCheckBox) Desk.elf(d.getClientDocument(doc).getVisualDocument(), "Chief").getComponent()).getText());
        store(d.getClientDocument(doc), 258, "Store is done.");
        assertNotNull(AppServer.get().find(BINDER, Desk.keys("CUO", "CUO01", "SEC", "S1", "COD", "EXA1")));
        // After a store, the document is no longer open on the desktop.
        assertNull(d.getClientDocument(doc));
        // A second new examiner with the same office, section and user is refused on its code.
        assertEquals("Document keys are not unique", examiner(d, "CUO01", "S1", "EXA1").de("COD").getErrorMessage());
    }

    @Test
    void aWrongOfficeSectionOrUserIsRefused() throws Exception {
        DesktopMain d = withSections();
        assertEquals("Unauthorised office ", examiner(d, "CUO03", null, null).ds("CUO").de("COD").getErrorMessage());
        assertEquals("Section code incorrect", examiner(d, "CUO01", "S7", null).de("SEC").getErrorMessage());
        assertEquals("Section does not belong to this office", examiner(d, "CUO01", "S9", null).de("SEC").getErrorMessage());
        assertEquals("Invalid username", examiner(d, "CUO01", "S1", "NOBODY").de("COD").getErrorMessage());
        // EXA2 passes the username check but not the office one, and the error sits on the office
        // field, not the user field.
        assertEquals("User does not belong to this office", examiner(d, "CUO01", "S1", "EXA2").ds("CUO").de("COD").getErrorMessage());
    }

    @Test
    void anExaminerIsDeletedFromTheFinderOnlyWhenConfirmed() throws Exception {
        DesktopMain d = withSections();
        store(d.getClientDocument(examiner(d, "CUO02", "S9", "EXA1")), 258, "Store is done.");
        Finder f = d.openFinder(BINDER, "Find");
        f.search(Map.of("SEC", "S9"));
        // Cancel comes first, so the record must survive it and be gone only after OK.
        for (String answer : new String[] {"Cancel", "OK"}) {
            Thread t = new Thread(() -> f.run(0, "Delete"));
            t.start();
            Desk.answer("Do you want to delete examiner/ chief examiner: EXA1?", answer);
            t.join(10000);
            assertEquals(answer.equals("OK"), AppServer.get().find(BINDER, Desk.keys("CUO", "CUO02", "COD", "EXA1")) == null);
        }
    }
}
