/*
 * Tests the selectivity lists binder. A list keyed by a code holds four sub lists, for companies,
 * declarants, countries and commodities, and each is filled by typing a code on its form and
 * firing the add event. Rules fill names and refuse unknown or repeated codes. Deleting a row or a
 * whole list waits on a confirmation that the test thread answers while the action runs on another
 * thread.
 */
package un.broker.selectivitylists;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.Finder;
import so.kernel.client.VisualDocument;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.server.AppServer;
import un.broker.testing.Desk;

class SelectivityListsTest {

    private static final String BINDER = "un.asybrk B_selectivitylists";

    private static ClientDocument list(DesktopMain d, String code) {
        ClientDocument dc = d.startOperation(BINDER, "New", null);
        dc.getDocument().de("COD").tryToSetContent(code);
        return dc;
    }

    /** Types a code on a list's form (1 companies, 2 declarants, 3 countries, 4 commodities) and adds it (1044). */
    private static void add(DesktopMain d, ClientDocument dc, int form, String list, String code) throws Exception {
        VisualDocument vd = dc.getVisualDocument();
        SwingUtilities.invokeAndWait(() -> vd.setSelectedForm(vd.getVisualFormAt(form)));
        // Each sub list is typed into its own TMP entry field, named like the list.
        dc.getDocument().ds("TMP").ds(list).de("COD").tryToSetContent(code);
        d.fireEvent(dc.getDocument(), 1044);
    }

    private static KNumberedSubDataSet rows(Document doc, String list) {
        // The cast lets rows be counted and read by index from 1.
        return (KNumberedSubDataSet) doc.ds(list);
    }

    private static void store(ClientDocument dc) throws Exception {
        Desk.waitFor(() -> true); // the fields show what was set
        // Final action 260 runs on a thread so its store message can be answered; the join waits
        // at most 10 seconds.
        Thread t = new Thread(() -> dc.runFinalAction(dc.getOperation().getFinalAction(260)));
        t.start();
        Desk.answer("Store is done.", "Exit");
        t.join(10000);
    }

    @Test
    void aListOfCompaniesDeclarantsCountriesAndCommoditiesIsStored() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = list(d, "L1");
        Document doc = dc.getDocument();
        doc.de("DSC").tryToSetContent("Watched traders");
        doc.de("ADM").tryToSetContent("HEALTH");
        add(d, dc, 1, "CMP", "CMP001");
        add(d, dc, 2, "DEC", "DEC002");
        add(d, dc, 3, "CTY", "FR");
        add(d, dc, 3, "CTY", "CN");
        add(d, dc, 4, "TAR", "01012100");
        assertEquals("Alpha Trading Ltd", rows(doc, "CMP").at(1).de("NAM").getString(""));
        assertEquals("Second Clearing Co, 5 Station Road", rows(doc, "DEC").at(1).de("NAM").getString(""));
        // Countries keep the order they were added in, so the second row is CN.
        assertEquals("China", rows(doc, "CTY").at(2).de("NAM").getString(""));
        assertEquals("01012100", rows(doc, "TAR").at(1).de("COD").getString(""));
        VisualDocument vd = dc.getVisualDocument();
        JTable table = VisualDocument.find(vd.getVisualFormAt(3), JTable.class).get(0);
        // The countries form is selected and its first row, FR, chosen before delete event 1045,
        // which leaves one country.
        SwingUtilities.invokeAndWait(() -> { vd.setSelectedForm(vd.getVisualFormAt(3)); table.setRowSelectionInterval(0, 0); });
        new Thread(() -> d.fireEvent(doc, 1045)).start();
        Desk.answer("Please confirm the delete!", "Yes");
        Desk.waitFor(() -> rows(doc, "CTY").countDocuments() == 1);
        store(dc);
        assertNotNull(AppServer.get().find(BINDER, Desk.keys("COD", "L1")));
        // Once L1 is stored, a new list with the same code is refused.
        assertEquals("Document keys are not unique", list(d, "L1").getDocument().de("COD").getErrorMessage());
    }

    @Test
    void aWrongCodeAdministrationOrMemberIsRefused() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = list(d, "L'1");
        Document doc = dc.getDocument();
        // The code with an apostrophe is refused; only the presence of a message is checked.
        assertNotNull(doc.de("COD").getErrorMessage());
        doc.de("ADM").tryToSetContent("STD");
        assertEquals("This administration is not authorized", doc.de("ADM").getErrorMessage());
        doc.ds("TMP").ds("CMP").de("COD").tryToSetContent("CMP999");
        assertEquals("Company code incorrect", doc.ds("TMP").ds("CMP").de("COD").getErrorMessage());
        doc.ds("TMP").ds("DEC").de("COD").tryToSetContent("DEC999");
        assertEquals("Declarant code incorrect", doc.ds("TMP").ds("DEC").de("COD").getErrorMessage());
        // The second add of US runs on a thread because its duplicate message must be answered
        // from the test thread.
        add(d, dc, 3, "CTY", "US");
        new Thread(() -> { try { add(d, dc, 3, "CTY", "US"); } catch (Exception e) { throw new IllegalStateException(e); } }).start();
        Desk.answer("This code already exists in the list", "OK");
    }

    @Test
    void aListIsDeletedFromTheFinderOnlyWhenConfirmed() throws Exception {
        DesktopMain d = Desk.desktop();
        store(list(d, "L2"));
        Finder f = d.openFinder(BINDER, "Find");
        f.search(Map.of("COD", "L2"));
        // No keeps the list and Yes deletes it, so after each answer the record must exist exactly
        // when the answer was No.
        for (String answer : new String[] {"No", "Yes"}) {
            Thread t = new Thread(() -> f.run(0, "Delete"));
            t.start();
            Desk.answer("Do you want to delete selectivity list: L2?", answer);
            t.join(10000);
            assertEquals(answer.equals("Yes"), AppServer.get().find(BINDER, Desk.keys("COD", "L2")) == null);
        }
    }
}
