/*
 * Tests the B_WhsChgOwner Change operation, which moves a quantity of goods in warehouse WHS01
 * from one owner company to another. The search helper starts the operation for an owner and
 * clicks the search button, filling the TMP list. litresToCmp002 then fills the ITM item and the
 * new owner by hand, and the public storeLitresToCmp002 goes on to store a move of 5500 litres.
 * The tests cover the owner checks, picking a row from the list, the checks Store makes on
 * movement, delay and quantity, and the quantities each owner holds after a store.
 */
package un.broker.whschgowner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.math.BigDecimal;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.swing.KButton;
import un.broker.testing.Desk;
import un.broker.whschgowner.client.VP_WhsChgOwner;

public class WhsChgOwnerTest {

    /**
     * Starts a fresh Change operation for that owner in WHS01 and clicks the window's first
     * KButton. The click runs on the event thread and has finished when this returns, so TMP can
     * be read at once.
     */
    private static ClientDocument search(DesktopMain d, String owner) throws Exception {
        ClientDocument dc = d.startOperation("un.asybrk B_WhsChgOwner", "Change", null);
        dc.getDocument().ds("OWN").de("COD").tryToSetContent(owner);
        dc.getDocument().de("COD").tryToSetContent("WHS01");
        KButton search = VisualDocument.find(dc.getVisualDocument().getContentPane(), KButton.class).get(0);
        SwingUtilities.invokeAndWait(search::doClick);
        return dc;
    }

    /**
     * Gives TMP as a numbered data set, so its rows can be counted and reached by index from 1, as
     * in at(1) and at(2).
     */
    private static KNumberedSubDataSet tmp(ClientDocument dc) {
        return (KNumberedSubDataSet) dc.getDocument().ds("TMP");
    }

    @Test
    void checksTheOwnerAndTheNewOwner() {
        Document doc = Desk.desktop().startOperation("un.asybrk B_WhsChgOwner", "Change", null).getDocument();
        doc.ds("OWN").de("COD").tryToSetContent("CMP001");
        // Setting OWN.COD looks up the company, fills its name into OWN.NAM and leaves that field
        // disabled.
        assertEquals("Alpha Trading Ltd", doc.ds("OWN").de("NAM").getString(""));
        assertFalse(doc.ds("OWN").de("NAM").isEnabled());
        doc.ds("NOW").de("COD").tryToSetContent("CMP999");
        // An unknown code is refused on NOW.COD. CMP003, set next, exists but is suspended, which
        // gives a different error.
        assertEquals("Company code incorrect", doc.ds("NOW").de("COD").getErrorMessage());
        doc.ds("NOW").de("COD").tryToSetContent("CMP003");
        assertEquals("Company is suspended", doc.ds("NOW").de("COD").getErrorMessage()); // on the new owner, not the current one
    }

    @Test
    void searchesTheOwnersGoodsAndPicksOne() throws Exception {
        ClientDocument dc = search(Desk.desktop(), "CMP001");
        // CMP001 has two lines in WHS01: a litres line in row 0 and a weight line in row 1, as the
        // quantity column shows.
        assertEquals(2, tmp(dc).countDocuments());
        VP_WhsChgOwner vp = VisualDocument.find(dc.getVisualDocument().getContentPane(), VP_WhsChgOwner.class).get(0);
        JTable table = VisualDocument.find(vp, JTable.class).get(0);
        assertEquals("6200.00", table.getValueAt(0, 4)); // litres of both declarations
        assertEquals("20000.000", table.getValueAt(1, 4)); // a weight
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(1, 1));
        // The Select product event is built with the panel's private item field as its source, so
        // that field is read by reflection.
        Field item = VP_WhsChgOwner.class.getDeclaredField("item");
        item.setAccessible(true);
        // Runs on its own thread, because selecting asks for a confirmation that this thread
        // answers just after.
        new Thread(() -> vp.actionPerformed(new ActionEvent(uncheck(item, vp), ActionEvent.ACTION_PERFORMED, "Select product"))).start();
        Desk.answer("Would you like to select these good(s)?", "OK");
        // Selected row 1, the weight line, is copied into ITM, and waiting on HSC covers that
        // copy. ITM ends up with HS code 10063000 and the full 20000.000 as its quantity.
        Desk.waitFor(() -> !dc.getDocument().ds("ITM").de("HSC").isEmpty());
        assertEquals("10063000", dc.getDocument().ds("ITM").de("HSC").getString(""));
        assertEquals(new BigDecimal("20000.000"), dc.getDocument().ds("ITM").de("QTY").getContent());
    }

    /**
     * Reads the field inside a lambda, turning an access failure into an unchecked exception.
     */
    private static Object uncheck(Field f, Object o) {
        try { return f.get(o); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    /** A change of CMP001's litres of 22030010 in WHS01 to the owner CMP002, not yet stored. */
    private static ClientDocument litresToCmp002(DesktopMain d) throws Exception {
        ClientDocument dc = search(d, "CMP001");
        DataSet itm = dc.getDocument().ds("ITM");
        itm.de("HSC").tryToSetContent("22030010");
        itm.de("SPC").tryToSetContent("000");
        itm.de("UOM").tryToSetContent("LTR");
        itm.de("CTY").tryToSetContent("DE");
        // QTY is the 6200.00 litres available. A movement of 7000 is refused against it further
        // down, while 5500 is accepted.
        itm.de("QTY").tryToSetContent(new BigDecimal("6200.00"));
        dc.getDocument().ds("NOW").de("COD").tryToSetContent("CMP002");
        return dc;
    }

    /** Stores the change of 5500 of those litres to CMP002, as the user does (typed with the field's 2 decimals). */
    public static void storeLitresToCmp002(DesktopMain d) throws Exception {
        ClientDocument dc = litresToCmp002(d);
        // MVT and DLY are the two fields that Store requires, on top of what litresToCmp002 sets.
        dc.getDocument().ds("ITM").de("MVT").tryToSetContent(new BigDecimal("5500.00"));
        dc.getDocument().ds("ITM").de("DLY").tryToSetContent("30");
        Desk.runFinalAction(dc, 258);
        Desk.answer("Change of goods ownership done", "Exit");
    }

    @Test
    void aStoreWithNoMovementNorDelayNamesThem() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = litresToCmp002(d);
        Desk.waitFor(() -> true);
        assertFalse(dc.runFinalAction(dc.getOperation().getFinalAction(258)));
        // Both empty fields are named by their labels in the first desktop message, one per line,
        // in the order Movement then Delay.
        assertEquals("Movement: This field is mandatory\nDelay: This field is mandatory", d.getMessages().get(0));
    }

    @Test
    void aDelayTypedWithOtherThanDigitsEmptiesItAndStoreNamesItWhileSpacesAroundDigitsAreLeftOut() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = litresToCmp002(d);
        DataSet itm = dc.getDocument().ds("ITM");
        itm.de("MVT").tryToSetContent(new BigDecimal("5500.00"));
        itm.de("DLY").tryToSetContent("30");
        // 3O ends in a capital letter O, not a zero, so it is not all digits.
        Desk.typeAndLeave(dc.getVisualDocument(), "Delay", "3O");
        assertNull(itm.de("DLY").getContent()); // the rules read no delay: neither 3O nor the 30 before
        assertEquals("3O", Desk.field(dc.getVisualDocument(), "Delay"));
        assertFalse(dc.runFinalAction(dc.getOperation().getFinalAction(258)));
        // Store quotes the text left in the field instead of calling the field empty.
        assertEquals("Delay: 3O is not a number (digits only)", dc.getLastError());
        // Surrounding spaces are dropped, so "30 " is taken as 30 and the earlier error is
        // cleared.
        Desk.typeAndLeave(dc.getVisualDocument(), "Delay", "30 ");
        assertEquals("30", itm.de("DLY").getContent());
        assertNull(itm.de("DLY").getErrorMessage());
    }

    @Test
    void aDelayRefusedThenEmptiedIsNamedAsTheMandatoryFieldLeftEmpty() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = litresToCmp002(d);
        dc.getDocument().ds("ITM").de("MVT").tryToSetContent(new BigDecimal("5500.00"));
        Desk.typeAndLeave(dc.getVisualDocument(), "Delay", "3O");
        // Emptying the field after the refused 3O leaves nothing typed. Store then gives the plain
        // mandatory error, not the not-a-number one.
        Desk.typeAndLeave(dc.getVisualDocument(), "Delay", "");
        assertFalse(dc.runFinalAction(dc.getOperation().getFinalAction(258)));
        assertEquals("Delay: This field is mandatory", dc.getLastError());
    }

    @Test
    void aStoreWithNoProductPickedNamesItsQuantity() throws Exception {
        DesktopMain d = Desk.desktop();
        // No row is picked, so ITM has no quantity although movement and delay are filled.
        // Quantity is the only field Store names.
        ClientDocument dc = search(d, "CMP001");
        dc.getDocument().ds("NOW").de("COD").tryToSetContent("CMP002");
        dc.getDocument().ds("ITM").de("MVT").tryToSetContent(new BigDecimal("5500.00"));
        dc.getDocument().ds("ITM").de("DLY").tryToSetContent("30");
        Desk.waitFor(() -> true);
        assertFalse(dc.runFinalAction(dc.getOperation().getFinalAction(258)));
        assertEquals("Quantity: This field is mandatory", d.getMessages().get(0));
    }

    @Test
    void storesTheChangeAfterItsChecksAndMovesTheQuantity() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = litresToCmp002(d);
        Document doc = dc.getDocument();
        // 7000 is over the 6200.00 in QTY and a delay of 400 is over the authorised one, so a
        // single store leaves one error on each field.
        doc.ds("ITM").de("MVT").tryToSetContent(new BigDecimal("7000"));
        doc.ds("ITM").de("DLY").tryToSetContent("400");
        Desk.waitFor(() -> true); // the fields show what was set
        assertFalse(dc.runFinalAction(dc.getOperation().getFinalAction(258)));
        assertEquals("Mouvement cannot exceed available quantities", doc.ds("ITM").de("MVT").getErrorMessage());
        assertEquals("Warehouse delay is greater than that authorised by the requested procedure", doc.ds("ITM").de("DLY").getErrorMessage());
        doc.ds("ITM").de("DLY").tryToSetContent(null); // typing runs the field's checks, not the Store's again
        // The movement error from the store stays until the movement itself is changed.
        assertEquals("Mouvement cannot exceed available quantities", doc.ds("ITM").de("MVT").getErrorMessage());
        doc.ds("ITM").de("MVT").tryToSetContent(new BigDecimal("5500"));
        doc.ds("ITM").de("DLY").tryToSetContent("30");
        Desk.waitFor(() -> true);
        boolean[] done = new boolean[1];
        // Runs on its own thread so this thread can answer the closing dialog. The join also makes
        // done[0] visible before the assert.
        Thread t = new Thread(() -> done[0] = dc.runFinalAction(dc.getOperation().getFinalAction(258)));
        t.start();
        Desk.answer("Change of goods ownership done", "Exit");
        t.join();
        assertTrue(done[0]);
        // Answering Exit closes the document, so the desktop no longer holds a client document for
        // it.
        assertNull(d.getClientDocument(doc));
        // Fresh searches show the move: 6200 - 5500 = 700 is left in CMP001's row 2, and CMP002's
        // row 1 holds the 5500.
        assertEquals(new BigDecimal("700"), tmp(search(d, "CMP001")).at(2).de("QTY").getContent());
        assertEquals(new BigDecimal("5500"), tmp(search(d, "CMP002")).at(1).de("QTY").getContent());
    }
}
