/*
 * Tests exit notes built from one declarant's declarations. A new note gets its office, the
 * declarant is typed, every offered declaration is chosen, and the items fill in. Final action 257
 * validates and stores the note, and the "Exit of goods" operation with action 258 records the
 * exit. The tests check stored numbers, dates from a server clock set through the Server.now
 * property, printing, office lookup and refusals.
 */
package un.broker.exitnote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.OSBrowser;
import so.kernel.client.VisualDocument;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.server.AppServer;
import un.broker.testing.Desk;

public class ExitNoteTest {

    private static final String BINDER = "un.asybrk B_Exit_Note";

    /**
     * Starts a new note with only its office set.
     */
    private static ClientDocument start(String office) {
        ClientDocument dc = Desk.desktop().startOperation(BINDER, "New", null);
        dc.getDocument().ds("IDE").ds("CUO").de("COD").tryToSetContent(office);
        return dc;
    }

    @Test
    void selectsTheDeclarationsOfADeclarantValidatesAndPrints() {
        ClientDocument dc = start("CUO01");
        Document doc = dc.getDocument();
        Desk.type(doc.ds("DEC").de("COD"), "DEC001");
        Desk.chooseAll("Please select declarations to be used to generate exit note");
        Desk.waitFor(() -> !doc.ds("ITM").isEmpty());
        assertEquals("Broker One Ltd, 1 Harbour Road", doc.ds("DEC").de("NAM").getString());
        assertEquals("ACME 11-14", doc.ds("ITM").ds("2").ds("SAD").ds("PCK").de("MK1").getString());
        assertEquals("REF-0002", doc.ds("ITM").ds("3").ds("SAD").ds("DEC").de("NBR").getString());
        // Once declarations are chosen, the declarant code can no longer be edited.
        assertTrue(!doc.ds("DEC").de("COD").isEnabled());
        // Counts the documents displayed so far, so the one shown after validation can be seen to
        // be new.
        int shown = OSBrowser.getDisplayed().size();
        Desk.runFinalAction(dc, 257);
        Desk.waitFor(() -> Desk.dialog("End of transaction") != null);
        // invokeLater keeps the test thread free to wait for the answer that follows; the dialog's
        // first check box is ticked.
        SwingUtilities.invokeLater(() -> VisualDocument.find(Desk.dialog("End of transaction").getContentPane(), JCheckBox.class).get(0).doClick());
        Desk.answer("Validate is done.", "Exit");
        // The note is closed on the desktop once its transaction ends.
        Desk.waitFor(() -> DesktopMain.sharedInstance().getClientDocument(doc) == null);
        // The stored note is found under number 13 of CUO01, and its IDE.NBR field holds the same
        // number.
        assertEquals("13", AppServer.get().find(BINDER, Desk.keys("CUO", "CUO01", "NBR", "13")).get("IDE.NBR"));
        assertTrue(OSBrowser.getDisplayed().size() > shown);
    }

    /** A new exit note of DEC001's declarations at CUO01, validated through its screen. */
    public static void validated() {
        ClientDocument dc = DesktopMain.sharedInstance().startOperation(BINDER, "New", null);
        Document note = dc.getDocument();
        note.ds("IDE").ds("CUO").de("COD").tryToSetContent("CUO01");
        Desk.type(note.ds("DEC").de("COD"), "DEC001");
        Desk.chooseAll("Please select declarations to be used to generate exit note");
        Desk.waitFor(() -> !note.ds("ITM").isEmpty());
        // Unlike the test above, this validation leaves the end dialog's check box untouched.
        Desk.runFinalAction(dc, 257);
        Desk.answer("Validate is done.", "Exit");
        Desk.waitFor(() -> DesktopMain.sharedInstance().getClientDocument(note) == null);
    }

    /** A new exit note validated as above, whose goods then exit; answers its keys. */
    private static DataSet exited() {
        validated();
        // Takes the binder's first record, so it is the note just validated when that note is the
        // only one stored.
        DataSet keys = AppServer.get().records(BINDER).get(0).keys;
        ClientDocument exit = DesktopMain.sharedInstance().startOperation(BINDER, "Exit of goods", keys);
        Desk.runFinalAction(exit, 258);
        Desk.answer("Exit of goods is done.", "Exit");
        return keys;
    }

    @Test
    void refusesASecondExitOfTheGoods() {
        Desk.desktop();
        DataSet keys = exited();
        ClientDocument again = DesktopMain.sharedInstance().startOperation(BINDER, "Exit of goods", keys);
        // The second exit must fail and leave an error naming when the goods exited.
        assertFalse(again.runFinalAction(again.getOperation().getFinalAction(258)));
        assertTrue(again.getLastError().startsWith("The goods of this exit note have already exited on "), again.getLastError());
    }

    @Test
    void takesItsYearAndStampsFromTheServersClock() {
        // A date in next year cannot be today, so values carrying it show that the server clock
        // was used, not the local one.
        String year = String.valueOf(java.time.Year.now().getValue() + 1);
        System.setProperty("Server.now", "03/02/" + year);
        try {
            Desk.desktop();
            exited();
            so.kernel.server.Record r = AppServer.get().records(BINDER).get(0);
            assertEquals(year, r.get("IDE.YEA"));
            assertEquals("03/02/" + year, r.get("VAL.DAT"));
            assertEquals("03/02/" + year, r.get("EXT.DAT"));
        } finally {
            // Clearing the property in finally lets later tests run with the real clock even if an
            // assertion fails.
            System.clearProperty("Server.now");
        }
    }

    @Test
    void showsTheNameOfItsOffice() {
        ClientDocument dc = start("CUO01");
        Desk.waitFor(() -> true);
        // The combo's editor shows the office name looked up from the code.
        assertEquals("Port office", ((JComboBox<?>) Desk.elf(dc.getVisualDocument(), "Customs office name").getComponent()).getEditor().getItem());
    }

    @Test
    void takesItsOfficeTypedInLowerCaseAsTheTablesCode() throws Exception {
        ClientDocument dc = Desk.desktop().startOperation(BINDER, "New", null);
        javax.swing.JTextField editor = (javax.swing.JTextField) ((JComboBox<?>) Desk.elf(dc.getVisualDocument(), "Customs office code").getComponent()).getEditor().getEditorComponent();
        // Typing in the editor and posting an action event sets the code as a user would; the
        // stored code is the upper-case table code.
        SwingUtilities.invokeAndWait(() -> { editor.setText("cuo01"); editor.postActionEvent(); });
        assertEquals("CUO01", dc.getDocument().ds("IDE").ds("CUO").de("COD").getString(""));
    }

    /** The exit note prints the weights the program filled in as its item pages read them. */
    @Test
    void printsTheExitNoteWithItsWeightsAsItsPagesReadThem() throws Exception {
        ClientDocument dc = start("CUO01");
        Desk.type(dc.getDocument().ds("DEC").de("COD"), "DEC001");
        Desk.chooseAll("Please select declarations to be used to generate exit note");
        Desk.waitFor(() -> !dc.getDocument().ds("ITM").isEmpty());
        int shown = OSBrowser.getDisplayed().size();
        // Event 2024 displays a document. Waiting on the displayed count makes index shown point
        // at the new one, which is read back as a file URI.
        DesktopMain.sharedInstance().fireEvent(dc.getDocument(), 2024);
        Desk.waitFor(() -> OSBrowser.getDisplayed().size() > shown);
        try (org.apache.pdfbox.pdmodel.PDDocument p = org.apache.pdfbox.Loader.loadPDF(new java.io.File(new java.net.URI(OSBrowser.getDisplayed().get(shown))))) {
            String text = new org.apache.pdfbox.text.PDFTextStripper().getText(p);
            // Item 3's gross mass must appear in the PDF text as 20000.000, with three decimals.
            assertTrue(text.contains("ITM.3.SAD.WGT.GRS: 20000.000"), text);
        }
    }

    /** A declaration made on the desktop keeps its gross mass in box 35 (VIT.WGT.GRS): its exit note reads it. */
    @Test
    void readsTheGrossMassOfADeclarationMadeOnTheDesktop() {
        // Builds a declaration through SadTaxationTest with arguments 30059000 and 1000.
        ClientDocument sad = un.broker.asysad.SadTaxationTest.declaration(Desk.desktop(), "30059000", "1000");
        sad.getDocument().ds("ITM").ds("1").ds("VIT").ds("WGT").de("GRS").tryToSetContent(new java.math.BigDecimal("1234.5"));
        // Final action 276 asks for confirmation and then reports the registration; both are
        // answered in that order.
        Desk.runFinalAction(sad, 276);
        Desk.answer("Do you really want to validate this declaration?", "OK");
        Desk.answer("Register is done.", "Exit");
        Desk.waitFor(() -> !sad.getDocument().ds("IDE").ds("REG").de("NBR").isEmpty());
        Document doc = DesktopMain.sharedInstance().startOperation(BINDER, "New", null).getDocument();
        doc.ds("IDE").ds("CUO").de("COD").tryToSetContent("CUO01");
        Desk.type(doc.ds("DEC").de("COD"), "DEC001");
        Desk.chooseAll("Please select declarations to be used to generate exit note");
        // Waits for a seventh item, which must carry the new declaration's gross mass as typed,
        // 1234.5.
        Desk.waitFor(() -> doc.ds("ITM").ds("7") != null);
        assertEquals("1234.5", doc.ds("ITM").ds("7").ds("SAD").ds("WGT").de("GRS").getString(""));
    }

    @Test
    void refusesAnOfficeTheUserMayNotWorkIn() {
        ClientDocument dc = start("CUO09");
        // The refusal message ends with a space, and the comparison needs it.
        assertEquals("Unauthorised office ", dc.getDocument().ds("IDE").ds("CUO").de("COD").getErrorMessage());
    }
}
