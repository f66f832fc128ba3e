/*
 * Views the selection criteria of a declaration hit through one binder. The operation's name sets
 * the title colour, and the kind of hit picks the page class. The tests click the criteria table
 * to switch the shown criterion and check that table, scroll bar and fields do not overlap. They
 * also print the page and check that a hit with no criteria is refused.
 */
package un.broker.criteria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.Printer;
import so.kernel.client.VisualDocument;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataSet;
import un.broker.criteria.client.VP_Criteria;
import un.broker.criteria.client.VP_Random;
import un.broker.testing.Desk;

class CriteriaTest {

    private static final String BINDER = "un.asybrk B_Criteria_nonGCF";

    private static DataSet hit(String dec, String nbr) {
        // Both branches of the conditional give CUO01, so every hit is at that office.
        return Desk.keys("YER", "2026", "CUO", dec.equals("DEC002") ? "CUO01" : "CUO01", "DEC", dec, "NBR", nbr);
    }

    private static JLabel title(ClientDocument dc) {
        return label(dc, "Selection Criteria");
    }

    /**
     * Answers the first label whose text contains the given text, in the order find returns them,
     * or null if none does.
     */
    private static JLabel label(ClientDocument dc, String text) {
        for (JLabel l : VisualDocument.find(dc.getVisualDocument().getContentPane(), JLabel.class)) {
            if (l.getText().contains(text)) return l;
        }
        return null;
    }

    @Test
    void listsTheCriteriaAndShowsTheChosenOnesDetails() throws Exception {
        ClientDocument dc = Desk.desktop().startOperation(BINDER, "View criteria (red)", hit("DEC001", "REF-0001"));
        VisualDocument vd = dc.getVisualDocument();
        assertTrue(vd.getVisualFormAt(0).getVisualPageAt(0) instanceof VP_Criteria);
        assertEquals(Color.RED, title(dc).getBackground());
        assertEquals("HLT-PHARMA", dc.getDocument().de("COD").getString(""));
        JTable table = VisualDocument.find(vd.getContentPane(), JTable.class).get(0);
        assertEquals(2, table.getRowCount());
        // Clicks two pixels inside the cell of row 1, column 0, on the event thread; the second
        // row's criterion HLT-ORIGIN then replaces HLT-PHARMA.
        SwingUtilities.invokeAndWait(() -> {
            Rectangle r = table.getCellRect(1, 0, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
        });
        assertEquals("HLT-ORIGIN", dc.getDocument().de("COD").getString(""));
        assertEquals("Goods from a country under health watch.", Desk.field(vd, "Documentation for selected criteria"));
        ElfField code = Desk.elf(vd, "Selected criteria"); // not hidden by the table
        // The deepest component at 5 pixels inside the field's corner must be the field or lie
        // inside it, so no other component covers that point.
        assertTrue(SwingUtilities.isDescendingFrom(SwingUtilities.getDeepestComponentAt(code.getParent(), code.getX() + 5, code.getY() + 5), code));
        assertTrue(dc.getDocument().de("EXP").getBoolean());
    }

    @Test
    void theTableItsScrollBarTheCriterionAndTheOfficeRowDoNotOverlap() throws Exception {
        ClientDocument dc = Desk.desktop().startOperation(BINDER, "View criteria (yellow)", hit("DEC001", "REF-0001"));
        VisualDocument vd = dc.getVisualDocument();
        JTable table = VisualDocument.find(vd.getContentPane(), JTable.class).get(0);
        JScrollPane pane = (JScrollPane) table.getParent().getParent();
        // Waits until the horizontal scroll bar shows, so the pane's bounds are checked with the
        // bar laid out.
        Desk.waitFor(() -> pane.getHorizontalScrollBar().isShowing());
        for (Component c : new Component[] {label(dc, "Documentation for selected criteria"), Desk.elf(vd, "Selected criteria"), Desk.elf(vd, "Documentation for selected criteria")}) {
            assertFalse(pane.getBounds().intersects(c.getBounds()), c.toString()); // the pane holds its scroll bar
        }
        // The office label and its fields must lie outside the coloured title's bounds.
        for (Component c : new Component[] {label(dc, "Customs office"), Desk.elf(vd, "Customs office code"), Desk.elf(vd, "Export flag")}) {
            assertFalse(title(dc).getBounds().intersects(c.getBounds()), c.toString());
        }
    }

    @Test
    void aRandomHitShowsTheRandomSelectionPage() {
        ClientDocument dc = Desk.desktop().startOperation(BINDER, "View criteria (green)", hit("DEC002", "REF-0007"));
        assertTrue(dc.getVisualDocument().getVisualFormAt(0).getVisualPageAt(0) instanceof VP_Random);
        assertEquals(Color.GREEN, title(dc).getBackground());
    }

    @Test
    void printsThePageAsItIsShown() {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = d.startOperation(BINDER, "View", hit("DEC001", "REF-0001"));
        // Counts the files in the printer folder before event 1034, which must add exactly one.
        int before = Printer.folder().list().length;
        d.fireEvent(dc.getDocument(), 1034);
        assertEquals(before + 1, Printer.folder().list().length);
    }

    @Test
    void aHitWithoutCriteriaIsNotFound() {
        DesktopMain d = Desk.desktop();
        // The start answers null, and the first desktop message says why.
        assertNull(d.startOperation(BINDER, "View", hit("DEC009", "REF-9999")));
        assertEquals("Document not found", d.getMessages().get(0));
    }
}
