/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.client.rules):
 * imports an XML file (the event's source, a File, or one the user chooses)
 * into the document through its visual document's importFromXML.
 */
package so.kernel.core.client.rules;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.xml.Document2XMLSpec;

public class KR_Import extends Rule {
    private final Document doc;
    private final Document2XMLSpec spec;

    public KR_Import(Document doc, int id, Document2XMLSpec spec) { this.doc = doc; this.spec = spec; }

    public void apply(KernelEvent e) {
        File f = e.getSource() instanceof File ? (File) e.getSource() : null;
        if (f == null) {
            if (java.awt.GraphicsEnvironment.isHeadless()) return;
            javax.swing.JFileChooser ch = new javax.swing.JFileChooser();
            if (ch.showOpenDialog(null) != javax.swing.JFileChooser.APPROVE_OPTION) return;
            f = ch.getSelectedFile();
        }
        so.kernel.client.ClientDocument dc = so.kernel.client.DesktopMain.sharedInstance().getClientDocument(doc);
        Object vd = dc == null ? null : dc.getVisualDocument();
        if (vd == null) return;
        try (InputStream in = new FileInputStream(f)) {
            Method m = vd.getClass().getMethod("importFromXML", InputStream.class, Document2XMLSpec.class);
            m.invoke(vd, in, spec);
        } catch (java.lang.reflect.InvocationTargetException ex) {
            so.kernel.client.DesktopMain.showError("The XML file cannot be imported: " + ex.getCause().getMessage());
        } catch (Exception ex) {
            so.kernel.client.DesktopMain.showError("The XML file cannot be imported: " + ex.getMessage());
        }
    }
}
