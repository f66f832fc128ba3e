/*
 * Checks the manual list screen. A list with a code, a description and two items added by event
 * 1027 is stored through final action 260 and read back from the server. A second test checks that
 * the items page of a new list is laid out so that its scroll pane's viewport equals the view's
 * preferred size. Before 1027 is fired, the tests wait for its enabled state to follow the
 * selected form.
 */
package un.broker.selmanlists;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.server.AppServer;
import un.broker.testing.Desk;

class SelManListsTest {

    private static final String BINDER = "un.asybrk B_SelManLists";

    @Test
    void aManualListIsStoredWithItsItems() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = d.startOperation(BINDER, "New", null);
        Document doc = dc.getDocument();
        VisualDocument vd = dc.getVisualDocument();
        doc.de("COD").tryToSetContent("M1");
        doc.de("DSC").tryToSetContent("Random checks");
        SwingUtilities.invokeAndWait(() -> vd.setSelectedForm(vd.getVisualFormAt(1)));
        // The two waits show event 1027 enabled while form 1 is selected and disabled once form 0
        // is.
        Desk.waitFor(() -> d.getEventItem(doc, 1027).isEnabled());
        SwingUtilities.invokeAndWait(() -> vd.setSelectedForm(vd.getVisualFormAt(0)));
        Desk.waitFor(() -> !d.getEventItem(doc, 1027).isEnabled());
        // Fired straight through the desktop after the item went disabled, each call still adds
        // one row, so two are counted.
        d.fireEvent(doc, 1027);
        d.fireEvent(doc, 1027);
        KNumberedSubDataSet itm = (KNumberedSubDataSet) doc.ds("ITM");
        assertEquals(2, itm.countDocuments());
        // Numbered sub-documents are read with at(1) and at(2) for a count of two, so indexing
        // starts at 1.
        itm.at(1).de("COD").tryToSetContent("DEC001");
        itm.at(2).de("COD").tryToSetContent("DEC002");
        Desk.waitFor(() -> true);
        Desk.runFinalAction(dc, 260);
        Desk.answer("Store is done.", "Exit");
        // The stored record is read only once Exit has closed the client document.
        Desk.waitFor(() -> d.getClientDocument(doc) == null);
        KNumberedSubDataSet stored = (KNumberedSubDataSet) AppServer.get().find(BINDER, Desk.keys("COD", "M1")).data.ds("ITM");
        assertEquals("DEC002", stored.at(2).de("COD").getString(""));
    }

    @Test
    void aNewItemsPageIsShownWhole() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = d.startOperation(BINDER, "New", null);
        VisualDocument vd = dc.getVisualDocument();
        SwingUtilities.invokeAndWait(() -> vd.setSelectedForm(vd.getVisualFormAt(1)));
        Desk.waitFor(() -> d.getEventItem(dc.getDocument(), 1027).isEnabled());
        d.fireEvent(dc.getDocument(), 1027);
        Desk.waitFor(() -> true);
        javax.swing.JScrollPane view = (javax.swing.JScrollPane) SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, Desk.elf(vd, "Item description"));
        SwingUtilities.invokeAndWait(vd::validate);
        // Equal extent and preferred size means the whole items form fits, with nothing scrolled
        // out of view.
        assertEquals(view.getViewport().getView().getPreferredSize(), view.getViewport().getExtentSize());
    }
}
