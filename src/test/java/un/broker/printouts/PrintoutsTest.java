/*
 * Tests the date to date report and the warehouse list, both of which the rules mail. Each mail is
 * a folder in the outbox, and lastMail takes the one modified last, so a test reads its own
 * request's mail only if nothing is mailed after it. Requests run their final action on a
 * background future while the test thread answers the closing message. The list's PDF text is then
 * extracted with PDFBox and searched for expected lines.
 */
package un.broker.printouts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.CompletableFuture;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.Document;
import so.kernel.server.AppServer;
import so.kernel.server.Outbox;
import un.broker.asysad.SadTaxationTest;
import un.broker.testing.Desk;
import un.broker.whschgowner.WhsChgOwnerTest;

class PrintoutsTest {

    private static File lastMail() {
        // Folders with equal modification times are ordered by name, and the greatest is taken; an
        // empty outbox gives null.
        return Arrays.stream(Outbox.folder().listFiles()).max(Comparator.comparingLong(File::lastModified).thenComparing(File::getName)).orElse(null);
    }

    private static ClientDocument dateToDate(DesktopMain d) {
        ClientDocument dc = d.startOperation("un.asybrk B_DateToDate", "New", null);
        Document doc = dc.getDocument();
        doc.ds("CUO").de("COD").tryToSetContent("CUO01");
        doc.ds("DAT").de("BEG").tryToSetContent("01/12/2026");
        doc.ds("DAT").de("END").tryToSetContent("31/12/2026");
        return dc;
    }

    @Test
    void theDateToDateReportIsMailedAsPdf() throws Exception {
        ClientDocument dc = dateToDate(Desk.desktop());
        // The assessed flag is set, and event 1042 is fired on the document itself rather than
        // through the desktop.
        dc.getDocument().ds("NBR").de("ASS").tryToSetContent(Boolean.TRUE);
        assertEquals("Port office", dc.getDocument().ds("CUO").de("NAM").getString(""));
        dc.getDocument().fire(new so.kernel.core.KernelEvent(dc.getDocument(), 1042));
        Desk.answer("Report destination", "Exit");
        // Mailing is finished by asynchronous rules, so they are awaited before the outbox is
        // read.
        AsynchronousRule.awaitAll();
        File mail = lastMail();
        // Only the PDF header is compared, so the bytes are read through the default charset.
        assertTrue(new String(Files.readAllBytes(new File(mail, "DateToDate.pdf").toPath())).startsWith("%PDF"));
        assertTrue(new String(Files.readAllBytes(new File(mail, "message.txt").toPath())).contains("Subject: SAD - Date to Date Report"));
    }

    @Test
    void aDateThatIsNoDateIsRefusedOnItsField() throws Exception {
        ClientDocument dc = dateToDate(Desk.desktop());
        javax.swing.JTextField from = (javax.swing.JTextField) Desk.elf(dc.getVisualDocument(), "Daybook date from").getComponent();
        // Day 32 of month 13 is no date. The text is set on the event thread, and commitEdits
        // pushes it into the document, where the rules mark it as an error.
        javax.swing.SwingUtilities.invokeAndWait(() -> from.setText("32/13/2026"));
        dc.getVisualDocument().commitEdits();
        assertEquals(so.kernel.core.Data.ERROR, dc.getDocument().ds("DAT").de("BEG").getErrorStatus());
    }

    @Test
    void anUnknownOfficeShowsNoName() {
        Document doc = dateToDate(Desk.desktop()).getDocument();
        doc.ds("CUO").de("COD").tryToSetContent("CUO99");
        // getString("") returns "" for an empty name, so this also passes when the rules clear the
        // name.
        assertEquals("", doc.ds("CUO").de("NAM").getString(""));
    }

    @Test
    void aRequestNeedsAFlagThenIsDoneAndClosed() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = dateToDate(d);
        // The condition is already true, so the wait only lets the fields show what was set before
        // the final action runs.
        Desk.waitFor(() -> true);
        // With no flag selected, final action 257 shows the message and, once it is answered,
        // returns false.
        CompletableFuture<Boolean> refused = CompletableFuture.supplyAsync(() -> dc.runFinalAction(dc.getOperation().getFinalAction(257)));
        Desk.answer("Either registered, assessed or post entry flag must be selected", "OK");
        assertFalse(refused.get());
        // Setting the registered flag alone is enough for the same action to succeed and close the
        // document.
        dc.getDocument().ds("NBR").de("REG").tryToSetContent(Boolean.TRUE);
        Desk.waitFor(() -> true);
        CompletableFuture<Boolean> done = CompletableFuture.supplyAsync(() -> dc.runFinalAction(dc.getOperation().getFinalAction(257)));
        Desk.answer("Request is done.", "OK");
        assertTrue(done.get());
        assertNull(d.getClientDocument(dc.getDocument()));
    }

    /** The text of the list of WHS01's goods requested at a date (today when null). */
    private static String warehouseList(DesktopMain d, Object date) throws Exception {
        ClientDocument dc = d.startOperation("un.asybrk B_WhsList", "New", null);
        dc.getDocument().ds("WHS").de("COD").tryToSetContent("WHS01");
        assertEquals("Main port bonded warehouse", dc.getDocument().ds("WHS").de("NAM").getString(""));
        // The date is only set when one is given; otherwise the list's own date is left as it is.
        if (date != null) dc.getDocument().de("DAT").tryToSetContent(date);
        Desk.waitFor(() -> true);
        CompletableFuture<Boolean> done = CompletableFuture.supplyAsync(() -> dc.runFinalAction(dc.getOperation().getFinalAction(257)));
        Desk.answer("Request is done.", "OK");
        assertTrue(done.get());
        // The PDF is closed by try-with-resources once its text has been taken.
        try (PDDocument pdf = Loader.loadPDF(new File(lastMail(), "WarehouseList.pdf"))) {
            return new PDFTextStripper().getText(pdf);
        }
    }

    @Test
    void theWarehouseListIsMailedWhenRequested() throws Exception {
        DesktopMain d = Desk.desktop();
        // Moves litres in WHS01 to CMP002, so today's list shows 5500 LTR for CMP002 and 700 LTR
        // left to CMP001.
        WhsChgOwnerTest.storeLitresToCmp002(d);
        String text = warehouseList(d, null);
        assertTrue(text.contains("Owner CMP002: 22030010 000 DE 5500 LTR") && text.contains("Owner CMP001: 22030010 000 DE 700 LTR"), text);
        assertFalse(text.contains("DE 5000 LTR"), text); // all moved to CMP002
        // at the day C 11 entered, before the change of owner: its litres, and its rice by net mass
        text = warehouseList(d, AppServer.get().find("un.asybrk B_asysad", Desk.keys("CUO", "CUO01", "NBR", "REF-0011")).data.ds("IDE").ds("REG").de("DAT").getContent());
        assertTrue(text.contains("Owner CMP001: 22030010 000 DE 5000 LTR") && text.contains("Owner CMP001: 10063000 000 TH 20000 KG"), text);
        assertFalse(text.contains("CMP002"), text);
    }

    /** Rice (10063000) has no unit beyond its net mass: registered into WHS01 with box 41 empty, it lists by its net mass. */
    @Test
    void aWarehousedItemWithNoSupplementaryUnitListsByItsNetMass() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = SadTaxationTest.declaration(d, "10063000", "1000");
        Document sad = dc.getDocument();
        // Procedure type 7 with consignee CMP001 and warehouse WHS01 makes the declaration enter
        // goods into that warehouse.
        sad.ds("IDE").ds("TYP").de("PRC").tryToSetContent("7");
        sad.ds("CMP").ds("CON").de("COD").tryToSetContent("CMP001");
        sad.ds("WHS").de("COD").tryToSetContent("WHS01");
        // The item data set is fetched as the numbered sub data set's first document.
        so.kernel.core.DataSet itm = ((so.kernel.core.KNumberedSubDataSet) sad.ds("ITM")).getDocument(1);
        itm.ds("TAR").ds("PRC").de("EXT").tryToSetContent("7000");
        itm.ds("TAR").ds("PRC").de("NAT").tryToSetContent("000");
        // Only the net mass of 3000 is given, so the list shows 3000 KG for the rice.
        itm.ds("VIT").ds("WGT").de("NET").tryToSetContent(new java.math.BigDecimal("3000"));
        itm.ds("GDS").ds("ORG").de("CTY").tryToSetContent("VN");
        // Final action 276 asks for confirmation before the registration message.
        Desk.runFinalAction(dc, 276);
        Desk.answer("Do you really want to validate this declaration?", "OK");
        Desk.answer("Register is done.", "Exit");
        String text = warehouseList(d, null);
        assertTrue(text.contains("Owner CMP001: 10063000  VN 3000 KG"), text); // no national precision typed
    }

    @Test
    void theWarehouseListWithNoDateAndAChangeOfOwnerAreAtTheServersDay() throws Exception {
        // The 3rd of February of next year can never be today, so the list's date can only come
        // from the server's Server.now setting.
        String day = "03/02/" + (java.time.Year.now().getValue() + 1);
        System.setProperty("Server.now", day);
        try {
            DesktopMain d = Desk.desktop();
            WhsChgOwnerTest.storeLitresToCmp002(d);
            String text = warehouseList(d, null);
            assertTrue(text.contains(" at " + day) && text.contains("change of owner of " + day), text);
        } finally {
            // The property is cleared even on failure, so later tests use the real day.
            System.clearProperty("Server.now");
        }
    }
}
