/*
 * Checks scanned documents and invoices on a declaration opened with legacy pages, the write-off
 * of a bill of lading at registration, and the previous-document prompt. legacy and supplierPage
 * prepare the pages that the scan and invoice tests then fill through their KFileList components.
 * onBill builds a one-item declaration on a bill of lading, which the caller then registers.
 * System properties that switch features on are set inside a try and cleared in finally, so a
 * failing test does not leave them set for the next one.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.server.AppServer;
import so.swing.filelist.KFileList;
import un.broker.asysad.client.VP_Invoice;
import un.broker.asysad.client.VP_ScanDoc;
import un.broker.asysad.client.services.ScanDocumentClientVerifier;
import un.broker.testing.Desk;

/** Scanned documents and invoices of declarations registered before the upgrade; B/L write-off; previous documents. */
class SadDocumentsTest {

    /** The first stored declaration (registered 14/11/2026), retrieved while the upgrade is dated after it: the legacy pages show. */
    private static ClientDocument legacy(DesktopMain d) {
        // The property only has to be set while the operation opens; the pages chosen then remain
        // after it is cleared.
        System.setProperty("Client.AW.Upgrade1Date", "01/01/2027");
        try {
            // The first record returned is the stored declaration these tests rely on; an empty
            // record list would throw here.
            ClientDocument dc = d.startOperation("un.asybrk B_asysad", "Retrieve", AppServer.get().records("un.asybrk B_asysad").get(0).keys);
            assertNotNull(dc, String.valueOf(d.getMessages()));
            Desk.waitFor(() -> true);
            return dc;
        } finally {
            System.clearProperty("Client.AW.Upgrade1Date");
        }
    }

    private static KFileList scanList(ClientDocument dc) {
        // The form must be visible before page 0 is cast to VP_ScanDoc, so a missing page fails on
        // this assertion rather than on the cast.
        assertTrue(dc.getVisualDocument().isFormVisible("Scan. Doc."));
        return ((VP_ScanDoc) dc.getVisualDocument().getForm("Scan. Doc.").getVisualPageAt(0)).getScanDocMedia();
    }

    @Test
    void aScannedDocumentIsListedAndFoundByItsCode(@TempDir Path dir) throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = legacy(d);
        KFileList list = scanList(dc);
        // A real file in the JUnit temporary directory, whose content is only the PDF header line.
        File pdf = Files.write(dir.resolve("certificate.pdf"), "%PDF-1.4".getBytes()).toFile();
        // Files are added and edited on the Swing event thread, because the list's table is a
        // Swing component.
        SwingUtilities.invokeAndWait(() -> list.addFiles(pdf));
        SwingUtilities.invokeAndWait(() -> list.getTable().setValueAt("911", 0, 0)); // its code, chosen in the list
        assertEquals("certificate.pdf", list.getModel().getValueAt(0, list.getModel().findColumn("FILE")));
        // Adding the file fills FLP1 of item 1, read through the numbered item set.
        assertNotNull(((KNumberedSubDataSet) dc.getDocument().ds("ITM")).getDocument(1).de("FLP1").getContent());
        ScanDocumentClientVerifier scans = new ScanDocumentClientVerifier();
        // exists answers per code: the code chosen gives TRUE, and another code, here 912, gives
        // FALSE.
        assertEquals(Boolean.TRUE, scans.exists(dc.getDocument(), "911"));
        assertEquals(Boolean.FALSE, scans.exists(dc.getDocument(), "912"));
    }

    @Test
    void aFileThatIsNoScanIsRefused(@TempDir Path dir) throws Exception {
        DesktopMain d = Desk.desktop();
        KFileList list = scanList(legacy(d));
        File txt = Files.write(dir.resolve("notes.txt"), "notes".getBytes()).toFile();
        // A refused file raises a dialog, so addFiles runs on its own thread and leaves this one
        // free to answer it.
        new Thread(() -> list.addFiles(txt)).start();
        Desk.answer("notes.txt: not a file of the kind Scanned documents (PDF, images)", "OK");
        assertEquals(0, list.getModel().getRowCount());
    }

    private static DataSet supplierPage(ClientDocument dc) throws Exception {
        VisualDocument vd = dc.getVisualDocument();
        VisualForm f = vd.getForm("Scanned Invoice(s)");
        // The invoice form is selected on the event thread before supplier 1 is read from SUPL.
        SwingUtilities.invokeAndWait(() -> vd.setSelectedForm(f));
        DataSet sup = ((KNumberedSubDataSet) dc.getDocument().ds("SUPL")).getDocument(1);
        // The reference date of the value declaration is set here, so the tests only have to enter
        // its number.
        sup.ds("VDF").ds("REF").de("DAT").tryToSetContent(new SimpleDateFormat("dd/MM/yyyy").parse("05/11/2026"));
        return sup;
    }

    @Test
    void aSupplierIsTakenFromItsValueDeclarationWithItsInvoiceAndAnotherAdded(@TempDir Path dir) throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = legacy(d);
        Document sad = dc.getDocument();
        DataSet sup = supplierPage(dc);
        KFileList invoices = ((VP_Invoice) dc.getVisualDocument().getForm("Scanned Invoice(s)").getVisualPageAt(0)).getScanDocMedia();
        File pdf = Files.write(dir.resolve("invoice-4711.pdf"), "%PDF-1.4".getBytes()).toFile();
        SwingUtilities.invokeAndWait(() -> invoices.addFiles(pdf));
        // The invoice number column is found in the model by its header name.
        SwingUtilities.invokeAndWait(() -> invoices.getTable().setValueAt("INV-4711", 0, invoices.getModel().findColumn("InvoiceNumber.")));
        // Attaching the invoice fills FLP11 of the supplier.
        assertNotNull(sup.de("FLP11").getContent());
        // Setting value declaration number 17 fills the supplier's name, city and country from it
        // and locks the name, as the next assertions check.
        sup.ds("VDF").ds("REF").de("NBR").tryToSetContent("17");
        DataSet spl = sup.ds("INV").ds("SPL");
        assertEquals("Medi Export GmbH", spl.de("NAM").getString(""));
        assertEquals("Hamburg", spl.de("CIT").getString(""));
        assertEquals("DE", spl.de("CTY").getString(""));
        assertFalse(spl.de("NAM").isEnabled());
        // Event 17580 is expected to report that the value declaration module is not available,
        // which the test reads from the desktop messages.
        d.fireEvent(sad, 17580);
        assertTrue(d.getMessages().contains("un.asydev Val_declaration is not available"), String.valueOf(d.getMessages()));
        // Event 17578 adds a second supplier; the wait ends when the invoice form has two pages.
        d.fireEvent(sad, 17578);
        Desk.waitFor(() -> dc.getVisualDocument().getForm("Scanned Invoice(s)").getVisualPageCount() == 2);
        DataSet second = ((KNumberedSubDataSet) sad.ds("SUPL")).getDocument(2);
        second.ds("INV").ds("SPL").de("NAM").tryToSetContent("Outils Lyonnais SA");
        assertEquals(2, ((KNumberedSubDataSet) sad.ds("SUPL")).countDocuments());
    }

    @Test
    void anUnknownValueDeclarationIsRefused() throws Exception {
        DesktopMain d = Desk.desktop();
        DataSet sup = supplierPage(legacy(d));
        // Number 99 is typed, the refusal is answered, and the field is emptied again, while the
        // supplier name stays empty.
        Desk.type(sup.ds("VDF").ds("REF").de("NBR"), "99");
        Desk.answer("Value Declaration form does not exist", "OK");
        Desk.waitFor(() -> sup.ds("VDF").ds("REF").de("NBR").isEmpty());
        assertTrue(sup.ds("INV").ds("SPL").de("NAM").isEmpty());
    }

    /** A declaration of one item on a B/L of a manifest, to register with the manifest setting on. */
    private static ClientDocument onBill(DesktopMain d, String manifest, String bl, String pck, String type) {
        // The one-item declaration comes from the taxation test's helper, with HS code 30059000.
        ClientDocument dc = SadTaxationTest.declaration(d, "30059000", "1000");
        dc.getDocument().ds("IDE").de("MAN").tryToSetContent(manifest);
        DataSet itm = ((KNumberedSubDataSet) dc.getDocument().ds("ITM")).getDocument(1);
        itm.ds("LNK").de("TPT").tryToSetContent(bl);
        itm.ds("PCK").de("NBR").tryToSetContent(pck);
        itm.ds("PCK").ds("TYP").de("COD").tryToSetContent(type);
        // Action 276 validates; the caller answers whatever follows the confirmation.
        Desk.runFinalAction(dc, 276);
        Desk.answer("Do you really want to validate this declaration?", "OK");
        return dc;
    }

    @Test
    void aBillOfLadingWithPackagesLeftIsWrittenOffAtRegistration() {
        System.setProperty("Client.AW.Man", "1");
        try {
            DesktopMain d = Desk.desktop();
            // BL-0003 still has packages left, so one package of type NE can be written off and
            // the registration completes.
            Document sad = onBill(d, "2026 119", "BL-0003", "1", "NE").getDocument();
            Desk.answer("Register is done.", "Exit");
            // A filled registration number shows that the registration went through.
            Desk.waitFor(() -> !sad.ds("IDE").ds("REG").de("NBR").isEmpty());
        } finally {
            System.clearProperty("Client.AW.Man");
        }
    }

    @Test
    void aBillOfLadingAlreadyWrittenOffStopsTheRegistration() {
        System.setProperty("Client.AW.Man", "1");
        try {
            DesktopMain d = Desk.desktop();
            Document sad = onBill(d, "2026 118", "BL-0001", "2", "CT").getDocument();
            DataField bl = ((KNumberedSubDataSet) sad.ds("ITM")).getDocument(1).ds("LNK").de("TPT");
            // The refusal appears as the error message of the item's B/L field, and no
            // registration number is given.
            Desk.waitFor(() -> "Bill of lading is already written off, BL-0001".equals(bl.getErrorMessage()));
            assertTrue(sad.ds("IDE").ds("REG").de("NBR").isEmpty());
        } finally {
            System.clearProperty("Client.AW.Man");
        }
    }

    @Test
    void anItemOutOfAWarehouseByStockNeedsItsPreviousDocument() {
        DesktopMain d = Desk.desktop();
        Document sad = SadTaxationTest.declaration(d, "30059000", "1000").getDocument();
        DataSet itm = ((KNumberedSubDataSet) sad.ds("ITM")).getDocument(1);
        // National code 000 with extended procedure 4071 makes the item need a previous document,
        // as the prompt naming item [1] shows.
        itm.ds("TAR").ds("PRC").de("NAT").tryToSetContent("000");
        itm.ds("TAR").ds("PRC").de("EXT").tryToSetContent("4071");
        // The check raises a dialog, so the event runs on its own thread while the test answers
        // it.
        new Thread(() -> d.fireEvent(sad, 49)).start();
        Desk.answer("Please, specify previous document for the following items: [1]", "OK");
    }
}
