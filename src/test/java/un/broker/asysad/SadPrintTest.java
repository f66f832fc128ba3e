/*
 * Checks what the declaration's prints hold: the SAD form, the attached documents, the information
 * page, the assessment notice, the release order and other server reports. Client prints go
 * through Printer, whose folder file count and last text are read. Server reports are counted
 * through OSBrowser.getDisplayed and read as PDF text with PDFBox by shown, shownText and report.
 * newSad makes a declaration with office, declarant and consignee codes; registerAndAssess and
 * registeredAndAssessed run final action 281 through its dialogs; imported writes a declaration's
 * XML export and reads it into a new declaration. Tests that set system properties clear them in
 * finally, so later tests see the defaults.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.OSBrowser;
import so.kernel.client.Printer;
import so.kernel.client.VisualDocument;
import so.kernel.core.Document;
import un.broker.testing.Desk;

class SadPrintTest {

    /**
     * Starts a New operation; if it is refused, the assertion message carries the desktop's
     * messages so the reason shows.
     */
    private static ClientDocument newSad(DesktopMain d) {
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "New", null);
        assertNotNull(dc, String.valueOf(d.getMessages()));
        Desk.waitFor(() -> true);
        Document sad = dc.getDocument();
        sad.ds("IDE").ds("CUO").de("COD").tryToSetContent("CUO01");
        sad.ds("DEC").de("COD").tryToSetContent("DEC001");
        sad.ds("CMP").ds("CON").de("COD").tryToSetContent("CMP001");
        return dc;
    }

    /**
     * Fills only the assessment series, number and date on the client, so the document reads as
     * assessed without any server assessment.
     */
    private static void assess(Document sad) throws Exception {
        sad.ds("IDE").ds("AST").de("SER").tryToSetContent("L");
        sad.ds("IDE").ds("AST").de("NBR").tryToSetContent("7");
        sad.ds("IDE").ds("AST").de("DAT").tryToSetContent(new java.util.Date());
    }

    /**
     * Fires the kernel event on a new thread, for events that open a dialog the test must answer
     * while the event is still running.
     */
    private static void fire(Document sad, int id) {
        new Thread(() -> sad.fire(new so.kernel.core.KernelEvent(sad, id))).start();
    }

    @Test
    void theSadFormIsPrintedWithItsMasksAndTheAttachedDocumentsAndThePageAsShown() {
        // With this property set to "P", the form must print the consignee code CMP001 and a mask
        // of X's instead of the name Alpha Trading Ltd.
        System.setProperty("Client.AW.CmpConNam", "P");
        try {
            DesktopMain d = Desk.desktop();
            ClientDocument dc = newSad(d);
            Document sad = dc.getDocument();
            sad.ds("PTY").de("FLW").tryToSetContent("E");
            // The folder's file count before printing lets the test require exactly three new
            // files from events 1040, 1049 and 1032.
            int before = Printer.folder().list().length;
            d.fireEvent(sad, 1040);
            List<String> text = Printer.lastText();
            assertTrue(text.contains("CMP001") && text.contains("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX") && !text.contains("Alpha Trading Ltd"), text.toString());
            d.fireEvent(sad, 1049);
            d.fireEvent(sad, 1032);
            assertEquals(before + 3, Printer.folder().list().length);
            // The menu items of events 4024 and 4025 must be hidden for this unassessed new
            // declaration.
            assertFalse(d.getEventItem(sad, 4024).isVisible());
            assertFalse(d.getEventItem(sad, 4025).isVisible());
        } finally {
            System.clearProperty("Client.AW.CmpConNam");
        }
    }

    /** The SAD form prints an exchange rate (box 23) and an adjustment (box 45) with all their decimals, as the screen shows them. */
    @Test
    void theSadFormPrintsRatesAsTheScreenShowsThem() {
        DesktopMain d = Desk.desktop();
        Document sad = newSad(d).getDocument();
        // With invoice currency JPY, box 23 must print 0.0062, and item 1's adjustment must print
        // with all four decimals as 1.2345.
        sad.ds("VGS").ds("INV").ds("CUR").de("COD").tryToSetContent("JPY");
        ((so.kernel.core.KNumberedSubDataSet) sad.ds("ITM")).getDocument(1).ds("VIT").de("ADJ").tryToSetContent(new java.math.BigDecimal("1.2345"));
        d.fireEvent(sad, 1040);
        // Each printed text is trimmed so that padding around a field does not stop an exact
        // match.
        List<String> text = Printer.lastText().stream().map(String::trim).toList();
        assertTrue(text.contains("0.0062") && text.contains("1.2345"), text.toString());
    }

    /** Numbers read from a file (XML, then a spreadsheet) are kept as they read in their formats, so the SAD form prints them as the screen shows them. */
    @Test
    void theSadFormPrintsTheNumbersOfAnImportedFileAsTheScreenShowsThem() throws Exception {
        // The same two items are written once as XML and once as a semicolon-separated sheet whose
        // header names the field paths.
        java.io.File xml = java.io.File.createTempFile("sad", ".xml"), sheet = java.io.File.createTempFile("items", ".txt");
        String item = "<ITM><TAR><PRI>640.255</PRI></TAR><VIT><WGT><GRS>1.0005</GRS></WGT></VIT></ITM>";
        java.nio.file.Files.writeString(xml.toPath(), "<ASYCUDA>" + item + item + "</ASYCUDA>");
        java.nio.file.Files.writeString(sheet.toPath(), "TAR.PRI;VIT.WGT.GRS\n640.255;1.0005\n640.255;1.0005\n");
        DesktopMain d = Desk.desktop();
        // Each pair holds a file and its import event, 1324 for XML and 1344 for the sheet, and
        // each file goes into a fresh declaration.
        for (Object[] file : new Object[][] {{xml, 1324}, {sheet, 1344}}) {
            Document sad = newSad(d).getDocument();
            sad.fire(new so.kernel.core.KernelEvent(file[0], (Integer) file[1]));
            Desk.waitFor(() -> true);
            d.fireEvent(sad, 1040);
            List<String> text = Printer.lastText().stream().map(String::trim).toList();
            // The three-decimal weight 1.0005 must print as 1.001 for both items, and the price
            // 640.255 as 640.26; 1.000 or 640.25 would mean the value was not rounded half up from
            // its decimal text.
            assertEquals(2, text.stream().filter("1.001"::equals).count(), file[0] + ": " + text); // box 35 of items 1 and 2
            assertTrue(text.contains("640.26") && !text.contains("640.25") && !text.contains("1.000"), file[0] + ": " + text);
        }
    }

    @Test
    void theAttachedDocumentsArePrintedBelowTheirTitle() throws Exception {
        // The printer writes into a fresh temporary folder, so the first file listed is the page
        // just printed.
        java.io.File folder = java.nio.file.Files.createTempDirectory("printer").toFile();
        System.setProperty("Client.printer.folder", folder.getPath());
        try {
            DesktopMain d = Desk.desktop();
            d.fireEvent(newSad(d).getDocument(), 1049);
            java.awt.image.BufferedImage page = javax.imageio.ImageIO.read(folder.listFiles()[0]);
            // The mask drops the alpha byte, so only the RGB value is compared with white over
            // rows 72 to 85 and columns 300 to 449.
            for (int y = 72; y < 86; y++) for (int x = 300; x < 450; x++) // the title's line, right of the title, is blank
                assertEquals(0xFFFFFF, page.getRGB(x, y) & 0xFFFFFF, x + "," + y);
        } finally {
            System.clearProperty("Client.printer.folder");
        }
    }

    @Test
    void theAttachedDocumentsArePrintedForADeclarantWhoseAddressHasABlankLine() {
        DesktopMain d = Desk.desktop();
        Document sad = newSad(d).getDocument();
        // The declarant name holds an empty line between two address lines; printing the attached
        // documents must still add one file, and the assertion message shows the desktop's
        // messages if it does not.
        sad.ds("DEC").de("NAM").tryToSetContent("Broker One Ltd\n\n1 Harbour Road");
        int before = Printer.folder().list().length;
        d.fireEvent(sad, 1049);
        assertEquals(before + 1, Printer.folder().list().length, String.valueOf(d.getMessages()));
    }

    /** The SAD form of a 2-item declaration: its continuation page places item 2 in its boxes, as page 1 its item. */
    @Test
    void theContinuationPageOfTheSadFormPlacesItsItemAsTheFirstPage() throws Exception {
        DesktopMain d = Desk.desktop();
        Document sad = SadTaxationTest.declaration(d, "30059000", "1000").getDocument();
        // Event 1025 is followed by setting item 2's tariff, so the declaration has a second item
        // to print on a continuation page.
        d.fireEvent(sad, 1025);
        ((so.kernel.core.KNumberedSubDataSet) sad.ds("ITM")).getDocument(2).ds("TAR").ds("HSC").de("NB1").tryToSetContent("30049000");
        java.io.File folder = java.nio.file.Files.createTempDirectory("printer").toFile();
        System.setProperty("Client.printer.folder", folder.getPath());
        try {
            d.fireEvent(sad, 1040);
            // The continuation page is the image file whose name ends in "-2.png".
            java.io.File[] pages = folder.listFiles((dir, name) -> name.endsWith("-2.png"));
            java.awt.image.BufferedImage page = javax.imageio.ImageIO.read(pages[0]);
            java.awt.Rectangle inked = null; // the area the texts take on the continuation page
            // A rectangle grows around every non-white pixel. Its right and bottom edges must pass
            // the page's middle, which shows the item is placed in the lower boxes as on page 1.
            for (int y = 0; y < page.getHeight(); y++) for (int x = 0; x < page.getWidth(); x++)
                if ((page.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) { if (inked == null) inked = new java.awt.Rectangle(x, y, 1, 1); else inked.add(x, y); }
            assertTrue(inked.getMaxX() > page.getWidth() / 2 && inked.getMaxY() > page.getHeight() / 2, String.valueOf(inked));
        } finally {
            System.clearProperty("Client.printer.folder");
        }
    }

    /**
     * Counts the documents shown so far; tests note the count before an action and compare it
     * afterwards.
     */
    private static int shown() {
        return OSBrowser.getDisplayed().size();
    }

    /** The text of a PDF shown (the index-th one). */
    private static String shownText(int index) throws Exception {
        // Each shown entry is a file URI; PDFBox loads that PDF and PDFTextStripper returns its
        // text, and try-with-resources closes the document.
        try (org.apache.pdfbox.pdmodel.PDDocument p = org.apache.pdfbox.Loader.loadPDF(new java.io.File(new java.net.URI(OSBrowser.getDisplayed().get(index))))) {
            return new org.apache.pdfbox.text.PDFTextStripper().getText(p);
        }
    }

    /**
     * Each name becomes the property "Client.AW.asysad.print.<name>.Register and assess", set to Y
     * by the reports test.
     */
    private static final String[] PRINTS = {"customized", "attachDocs", "hardcopy", "wholeSad", "infoPage", "firstPage", "assessmentNotice", "releaseOrder"};

    /** A 2-item green declaration registered and assessed, all the prints of its end dialog chosen: its SAD, first page, information page and assessment notice are shown. */
    private static Document registeredAndAssessed(DesktopMain d) throws Exception {
        ClientDocument dc = SadTaxationTest.declaration(d, "30059000", "1000");
        Document sad = dc.getDocument();
        d.fireEvent(sad, 1025);
        so.kernel.core.DataSet itm2 = ((so.kernel.core.KNumberedSubDataSet) sad.ds("ITM")).getDocument(2);
        // Item 2 gets tariff 61091000 and 4 packages; the release order is later checked for
        // "ITM.2.PCK.NBR: 4".
        itm2.ds("TAR").ds("HSC").de("NB1").tryToSetContent("61091000");
        itm2.ds("PCK").de("NBR").tryToSetContent("4");
        int before = shown();
        Desk.runFinalAction(dc, 281);
        Desk.answer("Do you really want to assess this declaration", "OK");
        Desk.answer("Assessment is done.", "Continue");
        Desk.waitFor(() -> Desk.dialog("End of transaction") != null);
        // Every check box in the end dialog whose text starts with "Print" is ticked on the event
        // thread before Continue is pressed.
        for (JCheckBox b : VisualDocument.find(Desk.dialog("End of transaction").getContentPane(), JCheckBox.class))
            if (b.getText().startsWith("Print")) SwingUtilities.invokeAndWait(() -> b.setSelected(true));
        Desk.answer("", "Continue");
        // Four reports must appear; three of them are found by title and must each hold the
        // assessment number the document received.
        Desk.waitFor(() -> shown() == before + 4);
        String ast = "IDE.AST.NBR: " + sad.ds("IDE").ds("AST").de("NBR").getString("");
        for (String title : new String[] {"Assessment notice", "Information page", "S.A.D."})
            assertTrue(report(before, title).contains(ast), title + ": " + report(before, title));
        return sad;
    }

    /** The text of the first PDF shown since "from" whose title starts so. */
    private static String report(int from, String title) throws Exception {
        // Loads each PDF shown from index "from" on and returns the first whose text starts with
        // the title. It returns "" if there is none, so the failing assertion prints an empty
        // report.
        for (int i = from; i < shown(); i++) if (shownText(i).startsWith(title)) return shownText(i);
        return "";
    }

    /** The information page (and from the menu the assessment notice and release order) of the document hold its data, taxes, items and packages. */
    private static void assertReports(DesktopMain d, Document sad, String nbr) throws Exception {
        int from = shown();
        // Events 4026, 4030 and 1123 must each show one document, and each of the three is then
        // checked by its title.
        d.fireEvent(sad, 4026);
        d.fireEvent(sad, 4030);
        d.fireEvent(sad, 1123);
        assertEquals(from + 3, shown(), String.valueOf(d.getMessages()));
        assertTrue(report(from, "Release order").contains("ITM.2.PCK.NBR: 4"), report(from, "Release order"));
        assertTrue(report(from, "Assessment notice").contains("AST.ITX.1.COD: CD"), report(from, "Assessment notice"));
        assertTrue(report(from, "Information page").contains("IDE.AST.NBR: " + nbr), report(from, "Information page"));
    }

    @Test
    void theReportsOfADeclarationHoldItsDataAtTheEndOfRegisterAndAssessInViewAndInRetrieve() throws Exception {
        // Every print choice is turned on for the "Register and assess" action, and all of them
        // are cleared in finally.
        for (String p : PRINTS) System.setProperty("Client.AW.asysad.print." + p + ".Register and assess", "Y");
        try {
            DesktopMain d = Desk.desktop();
            Document sad = registeredAndAssessed(d);
            String nbr = sad.ds("IDE").ds("AST").de("NBR").getString("");
            // The same three reports must come out both from View and from Retrieve of the stored
            // declaration.
            for (String op : new String[] {"View", "Retrieve"}) {
                ClientDocument dc = d.startOperation("un.asybrk B_asysad", op, sad.getKeys());
                assertNotNull(dc, String.valueOf(d.getMessages()));
                assertReports(d, dc.getDocument(), nbr);
            }
        } finally {
            for (String p : PRINTS) System.clearProperty("Client.AW.asysad.print." + p + ".Register and assess");
        }
    }

    /** The texts of the fields of that tooltip, on all the pages. */
    private static List<String> fields(VisualDocument vd, String tooltip) {
        List<String> out = new java.util.ArrayList<>();
        // Collects the text of every ElfField on the content pane whose tooltip matches exactly,
        // so a field repeated on several pages gives several entries.
        for (so.kernel.client.elf.ElfField f : VisualDocument.find(vd.getContentPane(), so.kernel.client.elf.ElfField.class)) if (tooltip.equals(f.getToolTipText())) out.add(f.getText());
        return out;
    }

    /** Registers and assesses the declaration, then continues from its end dialog; answers the question asked first. */
    private static String registerAndAssess(ClientDocument dc) {
        Desk.runFinalAction(dc, 281);
        // The confirmation question is returned so that a caller can check what was asked before
        // the declaration had numbers.
        String asked = Desk.answer("Do you really want to assess this declaration", "OK");
        Desk.answer("Assessment is done.", "Continue");
        Desk.waitFor(() -> Desk.dialog("End of transaction") != null);
        Desk.answer("", "Continue");
        return asked;
    }

    /** A retrieved, assessed declaration shows and prints its amounts in their formats' decimals, and its tax rates alike on the general and the item pages. */
    @Test
    void theAmountsOfARetrievedDeclarationReadInTheirFormatsDecimals() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = SadTaxationTest.declaration(d, "30059000", "1000");
        Document sad = dc.getDocument();
        d.fireEvent(sad, 1025);
        so.kernel.core.DataSet itm2 = ((so.kernel.core.KNumberedSubDataSet) sad.ds("ITM")).getDocument(2);
        itm2.ds("TAR").ds("HSC").de("NB1").tryToSetContent("30059000");
        // Both items now have tariff 30059000 and value 1000, so each shows rate 10 and a duty of
        // 100.00, and each VAT base of 1000 + 100 = 1,100.00 prints with a grouping comma.
        itm2.ds("VIT").de("CIF").tryToSetContent(new java.math.BigDecimal("1000"));
        registerAndAssess(dc);
        ClientDocument got = d.startOperation("un.asybrk B_asysad", "Retrieve", sad.getKeys());
        Desk.waitFor(() -> true);
        assertEquals(List.of("100.00", "100.00"), fields(got.getVisualDocument(), "Duty - Tax amount       (tax  1)"));
        assertEquals(List.of("10", "10"), fields(got.getVisualDocument(), "Duty - Tax rate         (tax  1)"));
        d.fireEvent(got.getDocument(), 1040);
        assertTrue(Printer.lastText().stream().anyMatch(t -> t.trim().equals("1,100.00")), Printer.lastText().toString()); // the VAT base, as its amount 165.00
    }

    /** The assessment notice of a viewed assessed declaration reads its tax bases with two decimals, as their amounts. */
    @Test
    void theAssessmentNoticeReadsTheTaxBasesWithTwoDecimals() throws Exception {
        DesktopMain d = Desk.desktop();
        // The value 1296.3 must read 1296.30 in both the item tax base and the global tax base;
        // requiring a line break right after it stops 1296.300 from matching.
        ClientDocument dc = SadTaxationTest.declaration(d, "30059000", "1296.3");
        registerAndAssess(dc);
        ClientDocument view = d.startOperation("un.asybrk B_asysad", "View", dc.getDocument().getKeys());
        int before = shown();
        d.fireEvent(view.getDocument(), 4026);
        String text = report(before, "Assessment notice");
        for (String l : new String[] {"AST.ITX.1.BSE: 1296.30", "GTX.GLT.1.BSE: 1296.30"})
            assertTrue(text.contains(l + "\n") || text.contains(l + "\r"), l + " in " + text);
    }

    /** A file without totals imported: the SAD prints its numbers as the screen shows them, the computed totals too. */
    @Test
    void theSadOfAnImportedFileWithoutTotalsPrintsItsNumbersAsShown() throws Exception {
        java.io.File xml = java.io.File.createTempFile("sad", ".xml");
        // The file has no totals, and item 2 has only a gross weight of 44. The computed total
        // VGS.TOT.GRS must therefore print as 210 + 44 = 254.000, while rate 5.0 prints as 5 and
        // FCX 1500.5 as 1500.50.
        java.nio.file.Files.writeString(xml.toPath(), "<ASYCUDA><ITM><VIT><WGT><GRS>210</GRS><NET>198</NET></WGT><INV><AMT><FCX>1500.5</FCX><NMU>1500.50</NMU></AMT></INV></VIT>"
            + "<TAX><LIN><COD>CD</COD><RAT>5.0</RAT></LIN></TAX></ITM><ITM><VIT><WGT><GRS>44</GRS></WGT></VIT></ITM></ASYCUDA>");
        DesktopMain d = Desk.desktop();
        Document sad = newSad(d).getDocument();
        sad.fire(new so.kernel.core.KernelEvent(xml, 1324));
        int before = shown();
        // Event 2144 opens the "Printing Result" dialog; after Exit, exactly one document must be
        // shown.
        fire(sad, 2144);
        Desk.answer("Printing Result", "Exit");
        Desk.waitFor(() -> shown() == before + 1);
        String text = shownText(before);
        for (String l : new String[] {"ITM.1.VIT.INV.AMT.FCX: 1500.50", "ITM.1.TAX.LIN.1.RAT: 5", "ITM.1.VIT.WGT.NET: 198.000", "VGS.TOT.GRS: 254.000", "VGS.TOT.NMU: 1500.50"})
            assertTrue(text.contains(l + "\n") || text.contains(l + "\r"), l + " in " + text);
    }

    @Test
    void theServerReportsOfTheDeclarationAreShown() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = newSad(d);
        Document sad = dc.getDocument();
        // The assessment is set only on the client. The server reports 4026 and 4030 must each
        // still show a document, and the progress label must name the information page with office
        // and declarant.
        assess(sad);
        d.fireEvent(sad, 1025);
        ((so.kernel.core.KNumberedSubDataSet) sad.ds("ITM")).getDocument(2).ds("GDS").de("DSC").tryToSetContent("Bandages");
        int before = shown();
        d.fireEvent(sad, 4026);
        d.fireEvent(sad, 4030);
        assertEquals(before + 2, shown());
        assertTrue(((un.broker.asysad.client.VD_asysad) dc.getVisualDocument()).getProgressBar().getLabel().startsWith("Printing Information page CUO01 DEC001"));
        fire(sad, 2144);
        Desk.answer("Printing Result", "Exit");
        Desk.waitFor(() -> shown() == before + 3);
        String text = shownText(before + 2); // the whole SAD: form 1 and the continuation form of item 2
        assertTrue(text.contains("Paper: blank") && text.contains("CMP.CON.NAM: Alpha Trading Ltd") && text.contains("ITM.2.GDS.DSC: Bandages"), text);
        // Event 2146 must show one more document after the whole SAD.
        fire(sad, 2146);
        Desk.waitFor(() -> shown() == before + 4);
    }

    @Test
    void theReleaseOrderOfASeededDeclarationHoldsItsItems() throws Exception {
        DesktopMain d = Desk.desktop();
        // The seeded REF-0002 is opened by office and reference only; event 1123 must show its
        // release order, with item 1's goods and packages.
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "View", Desk.keys("CUO", "CUO01", "NBR", "REF-0002"));
        assertNotNull(dc, String.valueOf(d.getMessages()));
        int before = shown();
        d.fireEvent(dc.getDocument(), 1123);
        assertEquals(before + 1, shown(), String.valueOf(d.getMessages()));
        assertTrue(shownText(before).contains("ITM.1.GDS.DSC: Wheat in bulk") && shownText(before).contains("ITM.1.PCK.NBR: 1"), shownText(before));
    }

    /** A red declaration, assessed, has no release order: its print says so and numbers nothing; a green one's printed from its Retrieve and its View reads the number its stored declaration keeps. */
    @Test
    void aReleaseOrderIsTheStoredDeclarationsWhereOneIsIssued() throws Exception {
        DesktopMain d = Desk.desktop();
        Document red = SadControlTest.assessed(d, "30049000", "Retrieve").getDocument();
        // SadControlTest.assessed with tariff 30049000 gives a red declaration, so its release
        // order is refused and the stored record keeps RLO.NBR empty.
        fire(red, 1123);
        Desk.answer("Release-Order query returned no data", "OK");
        assertEquals("", so.kernel.server.AppServer.get().findByInstance("un.asybrk B_asysad", red.getInstanceId()).get("RLO.NBR"));
        Document got = SadControlTest.assessed(d, "30059000", "Retrieve").getDocument();
        Document view = d.startOperation("un.asybrk B_asysad", "View", got.getKeys()).getDocument();
        int from = shown();
        d.fireEvent(got, 1123);
        d.fireEvent(view, 1123);
        // The green declaration's number is read from the stored record after both prints, and
        // each print must show it followed by a line break; (?s) lets the pattern span lines.
        String nbr = so.kernel.server.AppServer.get().findByInstance("un.asybrk B_asysad", got.getInstanceId()).get("RLO.NBR");
        for (int i = from; i < from + 2; i++) assertTrue(shownText(i).matches("(?s).*RLO\\.NBR: " + nbr + "\\R.*"), nbr + " in " + shownText(i));
    }

    /** A new declaration into which the declaration's XML export is imported. */
    private static ClientDocument imported(DesktopMain d, Document got) throws Exception {
        java.io.File xml = java.io.File.createTempFile("sad", ".xml");
        // Writes the declaration with X_asysad's export spec, then event 1324 imports the file
        // into a new declaration.
        try (java.io.OutputStream out = new java.io.FileOutputStream(xml)) { so.kernel.core.xml.Document2XML.writeXml(got, out, X_asysad.getDocumentToXMLSpecExport()); }
        ClientDocument dc = newSad(d);
        dc.getDocument().fire(new so.kernel.core.KernelEvent(xml, 1324));
        Desk.waitFor(() -> true);
        return dc;
    }

    /** A green declaration's export imported into a new one: under its own reference the copy prints the stored number; under another, no stored declaration stands for it, so it has no release order. */
    @Test
    void anImportedCopyThatNoStoredDeclarationStandsForHasNoReleaseOrder() throws Exception {
        DesktopMain d = Desk.desktop();
        Document got = SadControlTest.assessed(d, "30059000", "Retrieve").getDocument();
        Document copy = imported(d, got).getDocument();
        String ref = copy.ds("DEC").ds("REF").de("NBR").getString("");
        // Adding "B" gives a reference that no stored declaration has, so no release order is
        // shown. Back on the original reference, the copy must print the stored number.
        copy.ds("DEC").ds("REF").de("NBR").tryToSetContent(ref + "B");
        int from = shown();
        fire(copy, 1123);
        Desk.answer("Release-Order query returned no data", "OK");
        assertEquals(from, shown());
        copy.ds("DEC").ds("REF").de("NBR").tryToSetContent(ref);
        d.fireEvent(copy, 1123);
        String nbr = so.kernel.server.AppServer.get().findByInstance("un.asybrk B_asysad", got.getInstanceId()).get("RLO.NBR");
        assertTrue(!nbr.isEmpty() && shownText(from).matches("(?s).*RLO\\.NBR: " + nbr + "\\R.*"), nbr + " in " + shownText(from));
    }

    /** A green declaration's export imported and stored under another reference is only stored: not registered, and its release order is refused with no number issued. */
    @Test
    void anImportedCopyStoredUnderAnotherReferenceHasNoReleaseOrder() throws Exception {
        DesktopMain d = Desk.desktop();
        Document got = SadControlTest.assessed(d, "30059000", "Retrieve").getDocument();
        ClientDocument dc = imported(d, got);
        Document copy = dc.getDocument();
        copy.ds("DEC").ds("REF").de("NBR").tryToSetContent(copy.ds("DEC").ds("REF").de("NBR").getString("") + "B");
        // Final action 275 only stores the copy; its registration number and release order number,
        // concatenated, must both be empty.
        Desk.runFinalAction(dc, 275);
        Desk.answer("Store is done.", "Exit");
        so.kernel.server.Record r = so.kernel.server.AppServer.get().findByInstance("un.asybrk B_asysad", copy.getInstanceId());
        int from = shown();
        fire(d.startOperation("un.asybrk B_asysad", "Retrieve", copy.getKeys()).getDocument(), 1123);
        Desk.answer("Release-Order query returned no data", "OK");
        assertEquals(from, shown());
        assertEquals("", r.get("IDE.REG.NBR") + r.get("RLO.NBR"));
    }

    /** The paid seed declaration's export imported: under its own reference the copy prints the stored release order; under another, registered and assessed, it has only what the server gave it: its own numbers, no receipt, its own release order. */
    @Test
    void anImportedCopyRegisteredAndAssessedUnderAnotherReferenceHasOnlyItsOwnNumbers() throws Exception {
        DesktopMain d = Desk.desktop();
        Document paid = d.startOperation("un.asybrk B_asysad", "View", Desk.keys("CUO", "CUO01", "NBR", "REF-0031")).getDocument();
        ClientDocument dc = imported(d, paid);
        Document copy = dc.getDocument();
        int from = shown();
        // Before its reference changes, the copy prints the paid declaration's stored release
        // order number.
        d.fireEvent(copy, 1123);
        String paidNbr = so.kernel.server.AppServer.get().findByInstance("un.asybrk B_asysad", paid.getInstanceId()).get("RLO.NBR");
        assertTrue(!paidNbr.isEmpty() && shownText(from).matches("(?s).*RLO\\.NBR: " + paidNbr + "\\R.*"), paidNbr + " in " + shownText(from));
        copy.ds("DEC").ds("REF").de("NBR").tryToSetContent("REF-0031B");
        copy.ds("WHS").de("COD").tryToSetContent("WHS01"); // its procedure's warehouse (7000), which the seed leaves out
        String asked = registerAndAssess(dc);
        assertFalse(asked.contains("C 31"), asked); // asked before the copy has a number
        so.kernel.server.Record r = so.kernel.server.AppServer.get().findByInstance("un.asybrk B_asysad", copy.getInstanceId());
        assertEquals("", r.get("IDE.RCP.NBR") + copy.ds("IDE").ds("RCP").de("NBR").getString("")); // not paid
        d.fireEvent(copy, 1123);
        String nbr = r.get("RLO.NBR");
        // The copy's own release order number must differ from the paid one; it is at from + 1
        // because from holds the earlier print.
        assertTrue(!nbr.isEmpty() && !nbr.equals(paidNbr) && shownText(from + 1).matches("(?s).*RLO\\.NBR: " + nbr + "\\R.*"), nbr + " in " + shownText(from + 1));
    }

    @Test
    void reportsThatCannotBeMadeSayWhy() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument onBill = SadTaxationTest.declaration(d, "30059000", "1000"); // green, assessed, on a B/L not released
        ((so.kernel.core.KNumberedSubDataSet) onBill.getDocument().ds("ITM")).getDocument(1).ds("LNK").de("TPT").tryToSetContent("BL-0001");
        registerAndAssess(onBill);
        ClientDocument dc = newSad(d);
        Document sad = dc.getDocument();
        int before = shown();
        // A new, unassessed declaration must get a warning from event 4026 and a refusal from
        // 1123. The retrieved declaration on BL-0001 must be told that the waybill release is
        // pending.
        fire(sad, 4026);
        Desk.answer("Warning: Declaration is not assessed.", "OK");
        fire(sad, 1123);
        Desk.answer("Release-Order query returned no data", "OK");
        fire(d.startOperation("un.asybrk B_asysad", "Retrieve", onBill.getDocument().getKeys()).getDocument(), 1123);
        Desk.answer("Waybill release still pending", "OK");
        // Event 11038 must require registration, and 11039 asks for version number 2 and then
        // reports that the declaration is not stored.
        fire(sad, 11038);
        Desk.answer("Declaration not registered", "OK");
        fire(sad, 11039);
        Desk.waitFor(() -> Desk.dialog("Printing SAD History") != null);
        JDialog h = Desk.dialog("Printing SAD History");
        SwingUtilities.invokeAndWait(() -> VisualDocument.find(h.getContentPane(), javax.swing.JTextField.class).get(0).setText("2"));
        Desk.answer("Sad Version Number", "Exit");
        Desk.answer("The declaration is not stored", "OK");
        Desk.waitFor(() -> true);
        // No report may be shown, and no Jasper print dialog may be left open.
        assertEquals(before, shown());
        assertEquals(0, un.kernel.util.JasperPrintingToolClient.openPrintDialogs());
    }

    @Test
    void theSadChosenAtTheEndOfTheRegistrationIsShown() throws Exception {
        // wholeSad is enabled for every action, but firstPage only for Register; both must print
        // after the registration.
        System.setProperty("Client.AW.asysad.print.wholeSad", "Y");
        System.setProperty("Client.AW.asysad.print.firstPage.Register", "Y");
        try {
            DesktopMain d = Desk.desktop();
            ClientDocument dc = SadTaxationTest.declaration(d, "30059000", "1000");
            Document sad = dc.getDocument();
            d.fireEvent(sad, 1025);
            ((so.kernel.core.KNumberedSubDataSet) sad.ds("ITM")).getDocument(2).ds("TAR").ds("HSC").de("NB1").tryToSetContent("30049000");
            int before = shown();
            Desk.runFinalAction(dc, 276);
            Desk.answer("Do you really want to validate this declaration?", "OK");
            Desk.waitFor(() -> Desk.dialog("End of transaction") != null);
            for (JCheckBox b : VisualDocument.find(Desk.dialog("End of transaction").getContentPane(), JCheckBox.class))
                if (b.getText().startsWith("Print S.A.D document")) SwingUtilities.invokeAndWait(() -> b.setSelected(true));
            Desk.answer("Register is done.", "Exit");
            Desk.waitFor(() -> shown() == before + 2); // the whole SAD (8682) and its first page (8683)
            String reg = "C " + sad.ds("IDE").ds("REG").de("NBR").getString("");
            String whole = shownText(before), first = shownText(before + 1);
            // The whole SAD must carry the registration number, the heading "form 1 and
            // continuation forms" and both items' tariffs; the first page must carry only item 1
            // and no "ITM.2." field.
            assertTrue(whole.contains(reg + " - form 1 and continuation forms") && whole.contains("ITM.1.TAR.HSC.NB1: 30059000") && whole.contains("ITM.2.TAR.HSC.NB1: 30049000"), whole);
            assertTrue(first.contains(reg + " - form 1") && first.contains("ITM.1.TAR.HSC.NB1: 30059000") && !first.contains("ITM.2."), first);
        } finally {
            System.clearProperty("Client.AW.asysad.print.wholeSad");
            System.clearProperty("Client.AW.asysad.print.firstPage.Register");
        }
    }
}
