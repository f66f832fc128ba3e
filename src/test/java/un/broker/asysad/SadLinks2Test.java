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
    static Record assessed(DesktopMain d) {
        Record r = SadFinalActionsTest.register(d, "30059000");
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys);
        Document sad = dc.getDocument();
        Desk.runFinalAction(dc, 259);
        Desk.answer("Do you really want to assess this declaration", "OK");
        Desk.answer("Assess is done.", "Exit");
        Desk.waitFor(() -> "Assessed".equals(r.status));
        d.close(sad);
        return r;
    }

    static Document version(DesktopMain d) {
        for (ClientDocument c : d.getOpenDocuments()) if (c.getBinder().getBinderName().endsWith("NonGCF")) return c.getDocument();
        return null;
    }

    @Test
    void theFullHistoryViewsTheRegisteredVersion() throws Exception {
        DesktopMain d = Desk.desktop();
        Record r = assessed(d);
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "Retrieve", r.keys);
        new Thread(() -> d.fireEvent(dc.getDocument(), 3055)).start();
        Desk.waitFor(() -> Desk.dialog("Declaration full history") != null);
        JDialog h = Desk.dialog("Declaration full history");
        JTable t = VisualDocument.find(h.getContentPane(), JTable.class).get(0);
        assertEquals(2, t.getRowCount());
        assertEquals("Register", t.getValueAt(0, 3));
        assertEquals("Yes", t.getValueAt(0, 0));
        SwingUtilities.invokeAndWait(() -> t.setRowSelectionInterval(0, 0));
        for (AbstractButton b : VisualDocument.find(h.getContentPane(), AbstractButton.class)) if ("View".equals(b.getText())) SwingUtilities.invokeAndWait(b::doClick);
        Desk.waitFor(() -> version(d) != null);
        Document v = version(d);
        assertEquals("", v.ds("IDE").ds("AST").de("NBR").getString(""));
        assertEquals(r.get("IDE.REG.NBR"), v.ds("IDE").ds("REG").de("NBR").getString(""));
        h.dispose();
    }
}
