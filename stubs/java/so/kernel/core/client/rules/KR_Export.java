/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.client.rules):
 * exports the document as XML to a file the user chooses (or to the export
 * folder, Client.export.folder, when no window can be shown).
 */
package so.kernel.core.client.rules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.xml.Document2XML;
import so.kernel.core.xml.Document2XMLSpec;

public class KR_Export extends Rule {
    private final Document doc;
    private final Document2XMLSpec spec;
    private File lastFile;

    public KR_Export(Document doc, int id, Document2XMLSpec spec) { this(doc, id, false, spec); }
    public KR_Export(Document doc, int id, boolean second, Document2XMLSpec spec) { this.doc = doc; this.spec = spec; }

    public File getLastFile() { return lastFile; }

    public void apply(KernelEvent e) {
        File folder = new File(un.globalConfig.util.GlobalConfigUtilities.getProperty("Client.export.folder", System.getProperty("java.io.tmpdir")));
        folder.mkdirs();
        File f = new File(folder, spec.getRootName() + "-" + System.currentTimeMillis() + ".xml");
        if (!java.awt.GraphicsEnvironment.isHeadless()) { // the user chooses the file; a new one in the export folder is proposed
            javax.swing.JFileChooser ch = new javax.swing.JFileChooser(folder);
            ch.setSelectedFile(f);
            if (ch.showSaveDialog(so.kernel.client.DesktopMain.sharedInstance()) != javax.swing.JFileChooser.APPROVE_OPTION) return;
            f = ch.getSelectedFile();
        }
        try (OutputStream out = new FileOutputStream(f)) {
            Document2XML.writeXml(doc, out, spec);
            lastFile = f;
        } catch (Exception ex) {
            so.kernel.client.DesktopMain.showError("The XML file cannot be written: " + ex.getMessage());
        }
    }
}
