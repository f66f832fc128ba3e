package un.broker.asysad.client.rules;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFileChooser;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Imports the items of a spreadsheet (1344), saved as text with ';' or tab
 * between the cells: the first row names the item fields ("TAR.HSC.NB1",
 * "GDS.DSC", "PCK.NBR", "VIT.WGT.GRS"...), each following row is an item. The
 * first empty item is filled first, then new items are added (event 1025,
 * as the user would). The file is the event's source, else chosen by the user.
 */
public class R_ImportXLS extends Rule {

    private final D_asysad doc;
    private final VD_asysad vd;

    public R_ImportXLS(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    private static String lng(String s) { return IntlObj.createMessage("un.asybrk", s); }

    public void apply(KernelEvent e) {
        File f = e.getSource() instanceof File ? (File) e.getSource() : choose();
        if (f == null) return;
        List<String> lines;
        try {
            lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
        } catch (java.io.IOException x) {
            DesktopMain.showError(lng("The file cannot be read") + ": " + f);
            return;
        }
        if (lines.size() < 2) return;
        String sep = lines.get(0).contains("\t") ? "\t" : ";";
        String[] head = lines.get(0).split(sep, -1);
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        for (int r = 1; r < lines.size(); r++) {
            if (lines.get(r).trim().isEmpty()) continue;
            String[] cells = lines.get(r).split(sep, -1);
            DataSet itm = null;
            for (int i = 1; i <= items.countDocuments(); i++) if (items.getDocument(i).isEmpty()) { itm = items.getDocument(i); break; }
            if (itm == null) {
                int before = items.countDocuments();
                doc.fire(new KernelEvent(1025));
                if (items.countDocuments() == before) return;
                itm = items.getDocument(items.countDocuments());
            }
            for (int c = 0; c < head.length && c < cells.length; c++) {
                DataField d = itm.findDataField(head[c].trim());
                if (d == null) {
                    DesktopMain.showError(lng("Unknown item field") + ": " + head[c]);
                    return;
                }
                if (!cells[c].trim().isEmpty()) d.tryToSetContent(cells[c].trim());
            }
        }
    }

    private File choose() {
        if (java.awt.GraphicsEnvironment.isHeadless()) return null;
        JFileChooser ch = new JFileChooser();
        return ch.showOpenDialog(vd) == JFileChooser.APPROVE_OPTION ? ch.getSelectedFile() : null;
    }
}
