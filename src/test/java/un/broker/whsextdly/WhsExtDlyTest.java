/*
 * Tests the B_WhsExtDly Extension of Delay operation. It lists products either by a declaration
 * reference or by an owner and warehouse, then extends the delay of the selected ones. Firing
 * kernel event 2029 on the document runs the search into TMP. Rows picked in the panel's table go
 * to SEL, and the final action 258 stores the new delay on every selected product.
 */
package un.broker.whsextdly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import un.broker.testing.Desk;
import un.broker.whsextdly.client.VP_WhsExtDly;

class WhsExtDlyTest {

    private static final String BINDER = "un.asybrk B_WhsExtDly";

    /**
     * Starts a new operation and fills IDE.CUO.COD, the reference year, DEC.COD and the reference
     * number. A null ref leaves the reference incomplete, which one test relies on.
     */
    private static ClientDocument byDeclaration(DesktopMain d, String ref) {
        ClientDocument dc = d.startOperation(BINDER, "Extension of Delay", null);
        Document doc = dc.getDocument();
        doc.ds("IDE").ds("CUO").de("COD").tryToSetContent("CUO01");
        doc.ds("DEC").ds("REF").de("YER").tryToSetContent("2026");
        doc.ds("DEC").de("COD").tryToSetContent("DEC001");
        doc.ds("DEC").ds("REF").de("NBR").tryToSetContent(ref);
        return dc;
    }

    /**
     * Gives the named data set as a numbered one, for counting and access by index from 1.
     */
    private static KNumberedSubDataSet sds(ClientDocument dc, String name) {
        return (KNumberedSubDataSet) dc.getDocument().ds(name);
    }

    @Test
    void findsTheProductsOfADeclarationOrOfAnOwner() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = byDeclaration(d, "REF-0011");
        // Fired on the test thread here, since a found declaration fills TMP directly. In the
        // owner case below, the search ends in a message instead, so it is fired on its own
        // thread.
        dc.getDocument().fire(new KernelEvent(dc.getDocument(), 2029));
        assertEquals(2, sds(dc, "TMP").countDocuments());
        // Row 1's expiry, 30/12/2026, is the date that extendsTheSelectedProducts later finds
        // moved to 29/01/2027.
        assertEquals("30/12/2026", sds(dc, "TMP").at(1).de("DAT").getString(""));
        Document doc = d.startOperation(BINDER, "Extension of Delay", null).getDocument();
        doc.ds("OWN").de("COD").tryToSetContent("CMP001");
        doc.de("COD").tryToSetContent("WHS01");
        new Thread(() -> doc.fire(new KernelEvent(doc, 2029))).start(); // CMP001 holds goods of its own declarations only
        Desk.answer("No available product found for the given company and warehouse", "OK");
    }

    @Test
    void anIncompleteReferenceOrASuspendedOwnerIsRefused() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = byDeclaration(d, null);
        // With no reference number the search stops with a message instead of filling TMP.
        new Thread(() -> dc.getDocument().fire(new KernelEvent(dc.getDocument(), 2029))).start();
        Desk.answer("Declaration reference not valid", "OK");
        dc.getDocument().ds("OWN").de("COD").tryToSetContent("CMP003");
        // The suspended-company check applies to OWN here, as it applies to NOW in the ownership
        // change.
        assertEquals("Company is suspended", dc.getDocument().ds("OWN").de("COD").getErrorMessage());
    }

    @Test
    void extendsTheSelectedProducts() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = byDeclaration(d, "REF-0011");
        dc.getDocument().fire(new KernelEvent(dc.getDocument(), 2029));
        VP_WhsExtDly vp = VisualDocument.find(dc.getVisualDocument().getContentPane(), VP_WhsExtDly.class).get(0);
        JTable table = VisualDocument.find(vp, JTable.class).get(0);
        // Selects rows 0 and 1, so both products are picked.
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 1));
        // The Select product event needs the panel's private item field as its source, which is
        // read by reflection.
        Field item = VP_WhsExtDly.class.getDeclaredField("item");
        item.setAccessible(true);
        Object source = item.get(vp);
        new Thread(() -> vp.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "Select product"))).start();
        Desk.answer("Would you like to select these good(s)?", "OK");
        // SEL fills after the confirmation is answered, so the test waits until it holds both
        // rows.
        Desk.waitFor(() -> sds(dc, "SEL").countDocuments() == 2);
        // 400 is over the authorised delay, so Store fails and leaves its error on DLY itself.
        dc.getDocument().de("DLY").tryToSetContent("400");
        Desk.waitFor(() -> true); // the fields show what was set
        assertFalse(dc.runFinalAction(dc.getOperation().getFinalAction(258)));
        assertEquals("Warehouse delay is greater than that authorised by the requested procedure", dc.getDocument().de("DLY").getErrorMessage());
        dc.getDocument().de("DLY").tryToSetContent("30");
        Desk.waitFor(() -> true);
        boolean[] done = new boolean[1];
        // Runs on its own thread so this one can answer the Delay extension done dialog.
        Thread t = new Thread(() -> done[0] = dc.runFinalAction(dc.getOperation().getFinalAction(258)));
        t.start();
        Desk.answer("Delay extension done", "Exit");
        t.join();
        assertTrue(done[0]);
        // A fresh search shows row 1 moved 30 days, from 30/12/2026 to 29/01/2027, and row 2 now
        // on the same date.
        ClientDocument again = byDeclaration(d, "REF-0011");
        again.getDocument().fire(new KernelEvent(again.getDocument(), 2029));
        assertEquals("29/01/2027", sds(again, "TMP").at(1).de("DAT").getString(""));
        assertEquals("29/01/2027", sds(again, "TMP").at(2).de("DAT").getString(""));
    }
}
