/*
 * Round-trips a declaration through XML and checks the T1 export of a registered declaration. The
 * first test types fields and items into a new declaration. It exports on a side thread while the
 * test thread picks the file in the chooser. It then imports the file into a second new
 * declaration with event 1324 and compares values, dates, page count and totals. The second test
 * registers a declaration, runs the T1 export action, saves under the proposed name, and checks
 * that name and the XML content.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import un.broker.testing.Desk;

class SadXmlTest {

    /**
     * Fails with the desktop's messages when the operation yields no document, so a refused start
     * shows why.
     */
    private static ClientDocument newSad(DesktopMain d) {
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "New", null);
        assertNotNull(dc, String.valueOf(d.getMessages()));
        Desk.waitFor(() -> true);
        return dc;
    }

    /** Waits for the file chooser shown, chooses the file of its proposed name in the folder; answers that name. */
    private static String choose(File folder) throws Exception {
        // The one-element array lets the polling lambda hand the chooser out, since a lambda
        // cannot assign a local variable.
        javax.swing.JFileChooser[] c = new javax.swing.JFileChooser[1];
        // Polls the showing dialogs until one holds a file chooser; if several do, the last one
        // found wins.
        Desk.waitFor(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof javax.swing.JDialog && w.isShowing())
                    for (javax.swing.JFileChooser f : so.kernel.client.VisualDocument.find(((javax.swing.JDialog) w).getContentPane(), javax.swing.JFileChooser.class)) c[0] = f;
            return c[0] != null;
        });
        String name = c[0].getSelectedFile().getName();
        // Selection and approval run on the event thread and finish before the name is returned.
        // This keeps the proposed file name but moves the file into the given folder.
        javax.swing.SwingUtilities.invokeAndWait(() -> { c[0].setSelectedFile(new File(folder, name)); c[0].approveSelection(); });
        return name;
    }

    @Test
    void anExportedDeclarationIsImportedBackWithItsDatesAndTotals() throws Exception {
        File folder = Files.createTempDirectory("sadxml").toFile();
        // Midnight of today in the local zone, so the equality check after import does not depend
        // on a time of day.
        java.util.Date date = java.util.Date.from(java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant());
        DesktopMain d = Desk.desktop();
        ClientDocument dc = newSad(d);
        Document sad = dc.getDocument();
        sad.ds("IDE").ds("CUO").de("COD").tryToSetContent("CUO01");
        sad.ds("DEC").de("COD").tryToSetContent("DEC001");
        sad.ds("CMP").ds("CON").de("COD").tryToSetContent("CMP001");
        // Items 1 and 2 are both set right after this, so the event must leave the declaration
        // with at least two items.
        d.fireEvent(sad, 1025);
        KNumberedSubDataSet items = (KNumberedSubDataSet) sad.ds("ITM");
        items.getDocument(2).ds("GDS").de("DSC").tryToSetContent("Bandages");
        items.getDocument(2).ds("PCK").de("NBR").tryToSetContent("4");
        items.getDocument(2).ds("VIT").ds("INV").ds("AMT").de("FCX").tryToSetContent(new java.math.BigDecimal("1500.5"));
        items.getDocument(1).ds("VIT").ds("WGT").de("GRS").tryToSetContent(new java.math.BigDecimal("210"));
        items.getDocument(2).ds("VIT").ds("WGT").de("GRS").tryToSetContent(new java.math.BigDecimal("44"));
        DataSet att = ((KNumberedSubDataSet) items.getDocument(2).ds("ATD").ds("DOC")).at(1);
        att.de("COD").tryToSetContent("861");
        att.de("DAT").tryToSetContent(date);
        att.de("REF").tryToSetContent("12/10/2026"); // a text written as a date is read as the text it is
        // The export blocks while its save dialog is open, so it runs on its own thread. The test
        // thread answers the chooser, then join waits until the file is written.
        Thread export = new Thread(() -> d.fireEvent(sad, 1334));
        export.start();
        File xml = new File(folder, choose(folder)); // the user chooses the file
        export.join();
        assertTrue(Files.readString(xml.toPath()).contains("<FCX>1500.50</FCX>")); // a number written as the screen shows it
        ClientDocument dc2 = newSad(d);
        Document copy = dc2.getDocument();
        copy.fire(new KernelEvent(xml, 1324));
        Desk.waitFor(() -> true);
        // The CMP.CON name was never set here, only its code CMP001, yet the copy must hold the
        // expected name.
        assertEquals("Alpha Trading Ltd", copy.ds("CMP").ds("CON").de("NAM").getString(""));
        assertEquals("Bandages", ((KNumberedSubDataSet) copy.ds("ITM")).getDocument(2).ds("GDS").de("DSC").getString(""));
        assertEquals(2, dc2.getVisualDocument().getVisualFormAt(0).getPages().size()); // item 2 has its page
        assertEquals(4, ((KNumberedSubDataSet) copy.ds("ITM")).getDocument(2).ds("PCK").de("NBR").getInt(0));
        assertEquals(date, ((KNumberedSubDataSet) copy.ds("ITM")).getDocument(2).ds("ATD").ds("DOC").ds("1").de("DAT").getContent());
        assertEquals("12/10/2026", ((KNumberedSubDataSet) copy.ds("ITM")).getDocument(2).ds("ATD").ds("DOC").ds("1").de("REF").getContent());
        // The original's date text in dd/MM/yyyy form must equal the imported Date formatted the
        // same way.
        assertEquals(sad.ds("PTY").de("WDE").getString(""), new java.text.SimpleDateFormat("dd/MM/yyyy").format((java.util.Date) copy.ds("PTY").de("WDE").getContent()));
        assertArrayEquals(Files.readAllBytes(xml.toPath()), (byte[]) copy.de("XML").getContent()); // the file is kept
        DataSet tot = copy.ds("VGS").ds("TOT");
        // Worked totals: gross mass 210 + 44 gives 254.000, and the only invoice amount is item
        // 2's 1500.5, shown as 1500.50.
        assertEquals("254.000 1500.50", tot.de("GRS").getString("") + " " + tot.de("NMU").getString("")); // as the typed declaration's
    }

    @Test
    void aRegisteredDeclarationIsExportedToAT1File() throws Exception {
        DesktopMain d = Desk.desktop();
        so.kernel.server.Record r = SadFinalActionsTest.register(d, "30059000");
        // The registered record's keys open the export operation on that same declaration.
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "Export to T1 XML", r.keys);
        assertNotNull(dc, String.valueOf(d.getMessages()));
        File folder = Files.createTempDirectory("t1").toFile();
        Desk.runFinalAction(dc, 384);
        String name = choose(folder);
        Desk.answer("Export XML successful", "OK");
        Desk.answer("", "Exit"); // the end of the transaction (no message for this action)
        // The proposed name joins the office CUO01, "_C_" and the registration number; for
        // example, number 5 gives CUO01_C_5.xml.
        assertEquals("CUO01_C_" + r.get("IDE.REG.NBR") + ".xml", name);
        String xml = Files.readString(new File(folder, name).toPath());
        // The file must carry the T1 element, the registration number and the tariff code, and
        // must have no GTX element; the XML text serves as the failure message.
        assertTrue(xml.contains("<T1>") && xml.contains("<NBR>" + r.get("IDE.REG.NBR") + "</NBR>") && xml.contains("<NB1>30059000</NB1>") && !xml.contains("<GTX>"), xml);
    }
}
