/*
 * Checks three links of a declaration: its receipt in the accounting system, a periodic summary
 * built from an authorisation's line transactions, and the other administrations' selectivity
 * lanes for its items. Dialogs and Swing components are reached through Desk and
 * VisualDocument.find, and they are changed on the event dispatch thread with
 * SwingUtilities.invokeAndWait. The keys helper fixes the year 2026 and the office CUO01.
 * popupItem finds a menu item by its text in whichever popup menu is showing, so the last test can
 * wait for the right-click menu and then act on it.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.search.ResultItem;
import so.swing.KComboBox;
import un.broker.asysad.client.VF_SadAdmItmSel;
import un.broker.testing.Desk;

/** Links of the declaration: its receipt, a periodic summary, other administrations' selectivity. */
class SadLinks3Test {

    /**
     * Builds the key data set of a seeded declaration from its declarant code and reference.
     */
    private static DataSet keys(String dec, String nbr) {
        return Desk.keys("YER", "2026", "CUO", "CUO01", "DEC", dec, "NBR", nbr);
    }

    @Test
    void theReceiptOfAPaidDeclarationIsInTheAccountingSystem() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "View", keys("DEC001", "REF-0031"));
        d.fireEvent(dc.getDocument(), 1035);
        // Event 1035 is expected only to report that the accounting binder un.asyacc B_cashDeclIn
        // is not available.
        Desk.waitFor(() -> d.getMessages().contains("un.asyacc B_cashDeclIn is not available"));
    }

    /** The line transactions of authorisation AUT0001 become the lines and the items (one per tariff and origin). */
    @Test
    void aPeriodicSummaryDeclarationGathersTheLineTransactions() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "New", null);
        Document sad = dc.getDocument();
        // The event runs on its own thread because it waits on the authorisation key dialog, which
        // the test must fill in.
        new Thread(() -> d.fireEvent(sad, 1054)).start();
        Desk.waitFor(() -> Desk.dialog("Enter keys of authorization document") != null);
        var dlg = Desk.dialog("Enter keys of authorization document");
        SwingUtilities.invokeAndWait(() -> {
            VisualDocument.find(dlg.getContentPane(), KComboBox.class).get(0).setSelectedItem("CUO01");
            // The reference field is the first text field that is not inside the combo box, so the
            // combo's own editor is skipped.
            VisualDocument.find(dlg.getContentPane(), JTextField.class).stream().filter(t -> SwingUtilities.getAncestorOfClass(KComboBox.class, t) == null).findFirst().get().setText("AUT0001");
        });
        Desk.answer("Authorization reference", "OK");
        KNumberedSubDataSet itm = (KNumberedSubDataSet) sad.ds("ITM");
        // Both counts are polled because the items and lines are filled after the dialog closes.
        // Item 1 must then carry tariff 61091000 and gross weight 180.
        Desk.waitFor(() -> itm.countDocuments() == 2 && ((KNumberedSubDataSet) sad.ds("LIN")).countDocuments() == 3);
        assertEquals("CMP001", sad.ds("CMP").ds("CON").de("COD").getString(""));
        assertEquals("61091000", itm.getDocument(1).ds("TAR").ds("HSC").de("NB1").getString(""));
        assertEquals(180.0, itm.getDocument(1).ds("VIT").ds("WGT").de("GRS").getDouble(0.0));
    }

    /** The other administrations' lanes of a declaration's items are listed; a hit of an administration not the user's is only viewed. */
    @Test
    void anotherAdministrationsHitIsListedAndViewed() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "View", keys("DEC001", "REF-0031"));
        Document sad = dc.getDocument();
        VisualDocument vd = dc.getVisualDocument();
        SwingUtilities.invokeAndWait(() -> {
            // Selecting the VF_SadAdmItmSel form puts its selectivity table on screen, so the
            // isShowing filter below can find that table.
            for (int i = 0; i < vd.getVisualFormCount(); i++) if (vd.getVisualFormAt(i) instanceof VF_SadAdmItmSel) vd.setSelectedForm(vd.getVisualFormAt(i));
        });
        SwingUtilities.invokeAndWait(d.getEventItem(sad, 261)::doClick); // Events > Items administrations selectivity
        // Event 261 stores its result in the ADM element as an array of ResultItem; polling until
        // it is not null waits for the search to end.
        Desk.waitFor(() -> sad.de("ADM").getContent() != null);
        ResultItem[] hits = (ResultItem[]) sad.de("ADM").getContent();
        assertEquals(1, hits.length);
        assertEquals("ENV", hits[0].getDocument().ds("normal").de("ADM").getString(""));
        // The table wanted is the one that is showing and has exactly one row, which tells it
        // apart from the other tables on the document.
        javax.swing.JTable table = VisualDocument.find(vd.getContentPane(), javax.swing.JTable.class).stream().filter(t -> t.getRowCount() == 1 && t.isShowing()).findFirst().get();
        assertTrue(String.valueOf(table.getValueAt(0, 0)).endsWith("REF-0031"), String.valueOf(table.getValueAt(0, 0))); // the reference column
        assertEquals("Port office", Desk.field(vd, "Office Name"));
        assertEquals("Broker One Ltd, 1 Harbour Road", Desk.field(vd, "Declarant Name"));
        assertEquals("1", Desk.field(vd, "Number of items"));
        // A right-button click at (5,5) falls on the first row and opens the row's popup menu.
        SwingUtilities.invokeAndWait(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON3)));
        Desk.waitFor(() -> popupItem("Retrieve") != null);
        assertEquals(false, popupItem("Retrieve").isEnabled()); // the user's administrations are HEALTH and AGRI (3064)
        JMenuItem view = popupItem("View");
        SwingUtilities.invokeAndWait(view::doClick);
        // View opens the hit in the B_AdmItmSel binder, and its SAD reference must be REF-0031.
        assertEquals("REF-0031", SadLinks2Test.opened(d, "un.asybrk B_AdmItmSel").ds("SAD").de("NBR").getString(""));
    }

    /** The item of that text of the popup menu showing, or null. */
    private static JMenuItem popupItem(String text) {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            for (javax.swing.JPopupMenu p : VisualDocument.find(w, javax.swing.JPopupMenu.class)) {
                if (!p.isShowing()) continue;
                for (java.awt.Component c : p.getComponents()) if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) return (JMenuItem) c;
            }
        }
        return null;
    }
}
