/*
 * Stand-in for the ASYCUDA report client (un.kernel.util): the wait dialog
 * while the server makes a report, and the viewer of a zipped PDF: the PDF is
 * unzipped to a file that is handed to the system browser (OSBrowser).
 */
package un.kernel.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import so.kernel.client.DesktopMain;
import so.kernel.client.OSBrowser;

public final class JasperPrintingToolClient {

    private static final Map<Integer, String> OPEN = new HashMap<>();
    private static int next = 1;

    private JasperPrintingToolClient() { }

    /** Starts a wait ("printing...") and answers its id. */
    public static synchronized int startPrintDialog() {
        OPEN.put(next, "Printing...");
        return next++;
    }

    public static synchronized void endPrintDialog(int id) {
        OPEN.remove(id);
    }

    /** The waits not ended yet. */
    public static synchronized int openPrintDialogs() { return OPEN.size(); }

    /** Shows the (first) PDF of a zip. */
    public static void showZippedPDFPrint(byte[] zipped) {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zipped))) {
            ZipEntry e = in.getNextEntry();
            if (e == null) throw new IOException("empty zip");
            File f = File.createTempFile("report", ".pdf");
            Files.write(f.toPath(), in.readAllBytes());
            OSBrowser.displayURL(f.toURI().toString());
        } catch (IOException ex) {
            DesktopMain.showError("The report cannot be shown: " + ex.getMessage());
        }
    }
}
