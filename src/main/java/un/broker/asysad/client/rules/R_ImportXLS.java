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
 * Imports the items of a spreadsheet (1344): an Excel file (.xls, .xlsx,
 * its first sheet) or one saved as text with ';' or tab between the cells: the first row names the item fields ("TAR.HSC.NB1",
 * "GDS.DSC", "PCK.NBR", "VIT.WGT.GRS"...), each following row is an item. The
 * first item whose fields named by the sheet are empty is filled first, then
 * new items are added (event 1025, as the user would). The file is the event's source, else chosen by the user.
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
        // A File given as the source is imported without asking the user.
        File f = e.getSource() instanceof File ? (File) e.getSource() : choose();
        if (f == null) return;
        List<String> lines;
        try {
            lines = readRows(f);
        } catch (Exception x) {
            DesktopMain.showError(lng("The file cannot be read") + ": " + f);
            return;
        }
        // A file with only a header row, or none, imports nothing.
        if (lines.size() < 2) return;
        // Spreadsheet rows are rebuilt with tabs by readRows. A text file uses tabs if its header
        // has one, else ';'.
        String sep = f.getName().toLowerCase().matches(".*\\.xlsx?") || lines.get(0).contains("\t") ? "\t" : ";";
        // The -1 limit keeps trailing empty cells so columns stay aligned: "a;;" gives 3 cells.
        String[] head = lines.get(0).split(sep, -1);
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        for (String h : head) { // the columns are checked before any item is touched
            // Columns are checked against the template item at(1).
            if (items.at(1).findDataField(h.trim()) == null) {
                DesktopMain.showError(lng("Unknown item field") + ": " + h);
                return;
            }
        }
        for (int r = 1; r < lines.size(); r++) {
            if (lines.get(r).trim().isEmpty()) continue;
            String[] cells = lines.get(r).split(sep, -1);
            DataSet itm = null;
            // Searched again for each row, so an item filled by an earlier row is not reused.
            for (int i = 1; i <= items.countDocuments(); i++) if (emptyIn(items.getDocument(i), head)) { itm = items.getDocument(i); break; }
            if (itm == null) {
                int before = items.countDocuments();
                doc.fire(new KernelEvent(doc, 1025));
                // If event 1025 added no item the import stops. Rows already imported stay.
                if (items.countDocuments() == before) return;
                itm = items.getDocument(items.countDocuments());
            }
            // Cells beyond the header are ignored, and missing cells leave their fields alone.
            for (int c = 0; c < head.length && c < cells.length; c++) {
                DataField d = itm.findDataField(head[c].trim());
                if (d == null) {
                    DesktopMain.showError(lng("Unknown item field") + ": " + head[c]);
                    return;
                }
                if (!cells[c].trim().isEmpty()) d.tryToSetContent(d.sameNumberOr(cells[c].trim())); // a number kept as it reads in its format, as typed
            }
        }
    }

    /** Whether the item's fields named by the sheet's columns are all empty. */
    private static boolean emptyIn(DataSet itm, String[] head) {
        // Each column name exists in the items: all were checked before any row was read.
        for (String h : head) if (!itm.findDataField(h.trim()).isEmpty()) return false;
        return true;
    }

    /** The rows of the file: the first sheet of a spreadsheet (.xls, .xlsx) with tabs between its cells, else the lines of a text file. */
    private static List<String> readRows(File f) throws Exception {
        // Anything not named .xls or .xlsx is read as UTF-8 text lines.
        if (!f.getName().toLowerCase().matches(".*\\.xlsx?")) return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
        List<String> rows = new java.util.ArrayList<>();
        // Opened with no password and read-only.
        try (org.apache.poi.ss.usermodel.Workbook wb = org.apache.poi.ss.usermodel.WorkbookFactory.create(f, null, true)) {
            org.apache.poi.ss.usermodel.DataFormatter fmt = new org.apache.poi.ss.usermodel.DataFormatter();
            for (org.apache.poi.ss.usermodel.Row row : wb.getSheetAt(0)) {
                StringBuilder sb = new StringBuilder();
                // getLastCellNum is one past the last cell, or -1 for an empty row. An empty row
                // becomes "" and is skipped by apply.
                for (int c = 0; c < row.getLastCellNum(); c++) {
                    if (c > 0) sb.append('\t');
                    org.apache.poi.ss.usermodel.Cell cell = row.getCell(c);
                    // Tabs inside a cell become spaces so they cannot split it. Cells are taken as
                    // text formatted the way they are shown.
                    if (cell != null) sb.append(fmt.formatCellValue(cell).replace('\t', ' '));
                }
                rows.add(sb.toString());
            }
        }
        return rows;
    }

    private File choose() {
        // Without a display no file can be chosen, so nothing is imported.
        if (java.awt.GraphicsEnvironment.isHeadless()) return null;
        JFileChooser ch = new JFileChooser();
        return ch.showOpenDialog(vd) == JFileChooser.APPROVE_OPTION ? ch.getSelectedFile() : null;
    }
}
