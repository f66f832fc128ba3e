package un.broker.detailexitnote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.OSBrowser;
import so.kernel.client.VisualDocument;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.server.AppServer;
import so.kernel.server.Record;
import un.broker.detailexitnote.client.VP_Gsg;
import un.broker.testing.Desk;

class GatePassTest {

    private static final String BINDER = "un.asybrk B_Exit_Note_Detail";
    private static final String CHOOSE = "Please select declarations to be used to generate exit note";

    private static ClientDocument start() {
        return Desk.desktop().startOperation(BINDER, "New", null);
    }

    /** Selects the two item lines of the registration CUO02 C 21. */
    private static void selectLinesOfC21(Document doc) {
        doc.ds("IDE").ds("CUO").de("COD").tryToSetContent("CUO02");
        doc.ds("REG").de("YEA").tryToSetContent("2026");
        doc.ds("REG").de("SER").tryToSetContent("C");
        doc.ds("REG").de("NBR").tryToSetContent("21");
        // The event waits on the selection dialog that chooseAll answers, so it runs on its own
        // thread; the wait ends once item 2 is filled.
        new Thread(() -> DesktopMain.sharedInstance().fireEvent(doc, 2031)).start();
        Desk.chooseAll(CHOOSE);
        Desk.waitFor(() -> doc.ds("ITM").ds("2") != null && !doc.ds("ITM").ds("2").isEmpty());
    }

    @Test
    void selectsTheLinesOfARegistrationDeletesOneValidatesAndLetsTheGoodsExitFromItsBarCode() {
        ClientDocument dc = start();
        Document doc = dc.getDocument();
        selectLinesOfC21(doc);
        assertEquals("Second Clearing Co, 5 Station Road", doc.ds("DEC").de("NAM").getString());
        DataSet line = doc.ds("ITM").ds("2").ds("SAD");
        assertEquals(30, line.ds("PCK").ds("EXT").de("NBR").getInt(0));
        doc.fire(new KernelEvent(new Object[] {"", 30, 60, 30, 60, "Carton", null, "", "", line.ds("ASS").de("ALL").getString(), 2}, 2032));
        assertEquals(1, ((so.kernel.core.KNumberedSubDataSet) doc.ds("ITM")).countDocuments());

        Desk.runFinalAction(dc, 257);
        Desk.answer("Validate is done.", "Exit");
        // Waits until the desktop holds no client document for it, so the bar code is read after
        // validation has closed it.
        Desk.waitFor(() -> DesktopMain.sharedInstance().getClientDocument(doc) == null);
        String bar = doc.ds("IDE").de("BAR").getString();

        ClientDocument exit = DesktopMain.sharedInstance().startOperation(BINDER, "Exit of goods from barcode", null);
        Document gp = exit.getDocument();
        gp.ds("IDE").de("BR1").tryToSetContent(bar);
        assertEquals("Laptop computers", gp.ds("ITM").ds("1").ds("TAR").de("GDS").getString());
        Desk.runFinalAction(exit, 258);
        Desk.answer("Exit of goods is done.", "Exit");
        // The exit date is filled in after the final action returns, hence the wait before the
        // exit place is read.
        Record r = AppServer.get().find(BINDER, Desk.keys("CUO", "CUO02", "NBR", "1"));
        Desk.waitFor(() -> !r.get("EXT.DAT").isEmpty());
        assertEquals("SHD02", r.get("EXT.PLC"));
        // The whole flow stores exactly one gate pass.
        assertEquals(1, AppServer.get().records(BINDER).size());
    }

    @Test
    void choosingTwoLinesOfAContainerAddsItsUnchosenLineOnlyOnce() throws Exception {
        ClientDocument dc = start();
        Document doc = dc.getDocument();
        Record c21 = AppServer.get().find("un.asybrk B_asysad", Desk.keys("CUO", "CUO02", "NBR", "REF-0021"));
        AppServer.setPath(c21.data, "ITM.3.PCK.NBR", "5"); // a third line, the three in one container
        for (String n : new String[] {"1", "2", "3"}) AppServer.setPath(c21.data, "ITM." + n + ".GDS.CTN.CT1", "MSCU7654321");
        doc.ds("IDE").ds("CUO").de("COD").tryToSetContent("CUO02");
        doc.ds("REG").de("YEA").tryToSetContent("2026");
        doc.ds("REG").de("SER").tryToSetContent("C");
        doc.ds("REG").de("NBR").tryToSetContent("21");
        new Thread(() -> DesktopMain.sharedInstance().fireEvent(doc, 2031)).start();
        Desk.waitFor(() -> Desk.dialog(CHOOSE) != null);
        javax.swing.JDialog d = Desk.dialog(CHOOSE);
        // Only rows 0 and 1 are selected. OK is clicked later on the event thread, so this thread
        // stays free to wait for the dialog to close.
        SwingUtilities.invokeAndWait(() -> VisualDocument.find(d.getContentPane(), JTable.class).get(0).setRowSelectionInterval(0, 1));
        for (AbstractButton b : VisualDocument.find(d.getContentPane(), AbstractButton.class)) if ("OK".equals(b.getText())) SwingUtilities.invokeLater(b::doClick);
        Desk.waitFor(() -> Desk.dialog(CHOOSE) == null);
        assertEquals(3, ((so.kernel.core.KNumberedSubDataSet) doc.ds("ITM")).countDocuments());
    }

    @Test
    void findsADeclarationFromItsBarCodeAndChecksTheExitedPackages() {
        ClientDocument dc = start();
        Document doc = dc.getDocument();
        ElfField bar = Desk.elf(dc.getVisualDocument(), "Barcode of declaration"); // typed in the field: Validate does not choose again
        // The text is set and Enter posted on the event thread, as typing in the field would do.
        SwingUtilities.invokeLater(() -> { ((JTextField) bar.getComponent()).setText("2026020021"); ((JTextField) bar.getComponent()).postActionEvent(); });
        Desk.chooseAll(CHOOSE);
        Desk.waitFor(() -> doc.ds("ITM").ds("2") != null && !doc.ds("ITM").ds("2").isEmpty());
        assertEquals("Beta Imports SA", doc.ds("CMP").de("NAM").getString());
        assertEquals("CUO02", doc.ds("IDE").ds("CUO").de("COD").getString());
        // 13 exited packages exceed the line's packages. Validate is refused with that message and
        // no record is stored.
        doc.ds("ITM").ds("1").ds("SAD").ds("PCK").ds("EXT").de("NBR").tryToSetContent(13);
        Desk.runFinalAction(dc, 257);
        Desk.answer("Packages exited cannot exceed existing packages", "OK");
        Desk.waitFor(() -> dc.getLastError() != null);
        assertTrue(AppServer.get().records(BINDER).isEmpty());
    }

    @Test
    void anExitedPackagesCellThatIsNoNumberIsRefusedAndAWeightCellReadsWithItsDecimals() throws Exception {
        ClientDocument dc = start();
        selectLinesOfC21(dc.getDocument());
        JTable t = VisualDocument.find(dc.getVisualDocument().getContentPane(), JTable.class).get(0);
        String[] weight = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            t.setValueAt("two", 0, 1); // as the cell's editor writes what is typed
            t.setValueAt("45.1254", 0, 2);
            // The renderer's text is what the cell shows: 45.1254 reads with three decimals as
            // 45.125.
            weight[0] = ((javax.swing.JLabel) t.prepareRenderer(t.getCellRenderer(0, 2), 0, 2)).getText();
        });
        assertEquals("45.125", weight[0]);
        assertEquals("45.125", dc.getDocument().ds("ITM").ds("1").ds("SAD").ds("PCK").ds("EXT").de("GRS").getString()); // kept, so printed, as it reads
        // Validation stops on the cell that is not a number and names its column in the error.
        assertFalse(dc.runFinalAction(dc.getOperation().getFinalAction(257)));
        assertEquals("Pkg. exited: two is not a number", dc.getLastError());
    }

    @Test
    void refusesAnEmptyGatePass() {
        ClientDocument dc = start();
        assertFalse(dc.runFinalAction(dc.getOperation().getFinalAction(257)));
        assertEquals("List of declarations cannot be empty", dc.getDocument().de("WDE").getErrorMessage());
        String errors = "Errors - " + dc.getDocument().getDescription(); // the error window the rule asks for lists it
        Desk.waitFor(() -> Desk.dialog(errors) != null);
        javax.swing.JList<?> list = so.kernel.client.VisualDocument.find(Desk.dialog(errors).getContentPane(), javax.swing.JList.class).get(0);
        assertEquals("List of declarations cannot be empty", list.getModel().getElementAt(0)); // the working date is not shown: no name
        Document doc = dc.getDocument(); // it follows the errors, beside the fields, and closes with its document
        doc.ds("IDE").ds("CUO").de("COD").tryToSetContent("CUO02");
        DesktopMain.sharedInstance().fireEvent(doc, 2031); // no registration given: an error on its five fields
        // The empty list plus the five registration fields make 6 errors. Setting the series
        // clears one, leaving 5.
        Desk.waitFor(() -> list.getModel().getSize() == 6);
        doc.ds("REG").de("SER").tryToSetContent("C");
        Desk.waitFor(() -> list.getModel().getSize() == 5);
        ElfField bar = Desk.elf(dc.getVisualDocument(), "Barcode of declaration");
        // The error window must not cover the bar code field, compared in screen coordinates.
        assertFalse(Desk.dialog(errors).getBounds().intersects(new java.awt.Rectangle(bar.getLocationOnScreen(), bar.getSize())));
        DesktopMain.sharedInstance().close(doc);
        Desk.waitFor(() -> Desk.dialog(errors) == null);
    }

    @Test
    void aClickOnPrintReleaseOrderReachesTheButtonOverTheItemTable() throws Exception {
        // The print button depends on this property. The finally clears it so later tests in the
        // same JVM do not see it.
        System.setProperty("Client.un.broker.detailexitnote.enableReleaseOrderPrinting", "Y");
        try {
            ClientDocument dc = start();
            selectLinesOfC21(dc.getDocument());
            VP_Gsg page = VisualDocument.find(dc.getVisualDocument().getContentPane(), VP_Gsg.class).get(0);
            AbstractButton print = null;
            for (AbstractButton b : VisualDocument.find(page, AbstractButton.class)) if ("Print Release Order".equals(b.getToolTipText())) print = b;
            Rectangle r = print.getBounds();
            Component[] clicked = new Component[1];
            SwingUtilities.invokeAndWait(() -> {
                VisualDocument.find(page, JTable.class).get(0).setRowSelectionInterval(0, 0);
                clicked[0] = SwingUtilities.getDeepestComponentAt(page, (int) r.getCenterX(), (int) r.getCenterY()); // where a mouse click lands
            });
            assertSame(print, clicked[0]);
            // Counts the documents the browser has shown, so the wait ends when this click shows a
            // new one.
            int shown = OSBrowser.getDisplayed().size();
            SwingUtilities.invokeLater(print::doClick);
            Desk.waitFor(() -> OSBrowser.getDisplayed().size() > shown);
        } finally {
            System.clearProperty("Client.un.broker.detailexitnote.enableReleaseOrderPrinting");
        }
    }

    /** The gate pass prints the weights the program filled in as their cells read them. */
    @Test
    void printsTheGatePassWithItsWeightsAsTheCellsReadThem() throws Exception {
        ClientDocument dc = start();
        selectLinesOfC21(dc.getDocument());
        int shown = OSBrowser.getDisplayed().size();
        // Counted before the event, so the entry at index shown is the document this print opened.
        DesktopMain.sharedInstance().fireEvent(dc.getDocument(), 2024);
        Desk.waitFor(() -> OSBrowser.getDisplayed().size() > shown);
        // The shown entry is a URI of a PDF file, loaded and read back as text.
        try (org.apache.pdfbox.pdmodel.PDDocument p = org.apache.pdfbox.Loader.loadPDF(new java.io.File(new java.net.URI(OSBrowser.getDisplayed().get(shown))))) {
            String text = new org.apache.pdfbox.text.PDFTextStripper().getText(p);
            // Both weights print with three decimals, as their cells read.
            assertTrue(text.contains("ITM.1.SAD.WGT.GRS: 180.000") && text.contains("ITM.2.SAD.PCK.EXT.GRS: 60.000"), text);
        }
    }
}
