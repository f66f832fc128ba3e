package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import un.broker.testing.Desk;

class SadXmlTest {

    private static ClientDocument newSad(DesktopMain d) {
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "New", null);
        assertNotNull(dc, String.valueOf(d.getMessages()));
        Desk.waitFor(() -> true);
        return dc;
    }

    private static File newest(File folder, long since) {
        File best = null;
        for (File f : folder.listFiles()) if (f.getName().endsWith(".xml") && f.lastModified() >= since && (best == null || f.lastModified() > best.lastModified())) best = f;
        return best;
    }

    @Test
    void anExportedDeclarationIsImportedBack() throws Exception {
        File folder = Files.createTempDirectory("sadxml").toFile();
        System.setProperty("Client.export.folder", folder.getPath());
        try {
            DesktopMain d = Desk.desktop();
            ClientDocument dc = newSad(d);
            Document sad = dc.getDocument();
            sad.ds("IDE").ds("CUO").de("COD").tryToSetContent("CUO01");
            sad.ds("DEC").de("COD").tryToSetContent("DEC001");
            sad.ds("CMP").ds("CON").de("COD").tryToSetContent("CMP001");
            d.fireEvent(sad, 1025);
            KNumberedSubDataSet items = (KNumberedSubDataSet) sad.ds("ITM");
            items.getDocument(2).ds("GDS").de("DSC").tryToSetContent("Bandages");
            items.getDocument(2).ds("PCK").de("NBR").tryToSetContent("4");
            long t0 = System.currentTimeMillis() - 1000;
            d.fireEvent(sad, 1334);
            File xml = newest(folder, t0);
            assertNotNull(xml);
            ClientDocument dc2 = newSad(d);
            Document copy = dc2.getDocument();
            copy.fire(new KernelEvent(xml, 1324));
            Desk.waitFor(() -> true);
            assertEquals("Alpha Trading Ltd", copy.ds("CMP").ds("CON").de("NAM").getString(""));
            assertEquals("Bandages", ((KNumberedSubDataSet) copy.ds("ITM")).getDocument(2).ds("GDS").de("DSC").getString(""));
            assertEquals(4, ((KNumberedSubDataSet) copy.ds("ITM")).getDocument(2).ds("PCK").de("NBR").getInt(0));
        } finally {
            System.clearProperty("Client.export.folder");
        }
    }
}
