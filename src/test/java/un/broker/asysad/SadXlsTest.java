/*
 * Tests spreadsheet import into a new declaration. A helper writes rows to a temporary .xlsx
 * workbook, and the test fires event 1344 carrying that file on the declaration's document, then
 * reads the items back. The first row names item fields as dotted paths, and each later row fills
 * one item. A column whose path is unknown is reported as a message and leaves the item count
 * unchanged.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import un.broker.testing.Desk;

class SadXlsTest {

    /**
     * Writes each array row as a row of the single sheet "Items". A Number becomes a numeric cell
     * through doubleValue, and any other value is cast to String, so only Numbers and Strings may
     * be passed.
     */
    private static File sheet(Object[][] rows) throws Exception {
        File f = File.createTempFile("items", ".xlsx");
        try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(f)) {
            Sheet s = wb.createSheet("Items");
            for (int r = 0; r < rows.length; r++) {
                Row row = s.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    if (rows[r][c] instanceof Number) row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
                    else row.createCell(c).setCellValue((String) rows[r][c]);
                }
            }
            wb.write(out);
        }
        return f;
    }

    @Test
    void theItemsOfASpreadsheetAreImported() throws Exception {
        DesktopMain d = Desk.desktop();
        ClientDocument dc = d.startOperation("un.asybrk B_asysad", "New", null);
        assertNotNull(dc);
        Document sad = dc.getDocument();
        KNumberedSubDataSet items = (KNumberedSubDataSet) sad.ds("ITM");
        // Each header path is walked one part per level: "TAR.HSC.NB1" is read back below as ds
        // TAR, then ds HSC, then de NB1 of the item.
        sad.fire(new KernelEvent(sheet(new Object[][] {
            {"TAR.HSC.NB1", "GDS.DSC", "PCK.NBR"},
            {"30049000", "Medicaments for retail sale", 10},
            {"30059000", "Bandages", 4}}), 1344));
        int n = items.countDocuments(); // the new SAD's item 1 is filled, then items are added
        Desk.waitFor(() -> true);
        assertEquals(2, n);
        assertEquals("Medicaments for retail sale", items.getDocument(1).ds("GDS").de("DSC").getString(""));
        assertEquals("30059000", items.getDocument(2).ds("TAR").ds("HSC").de("NB1").getString(""));
        assertEquals(4, items.getDocument(2).ds("PCK").de("NBR").getInt(0));
        // A sheet whose only column is an unknown path must leave a last message naming that
        // field, with the item count still at its earlier value.
        sad.fire(new KernelEvent(sheet(new Object[][] {{"GDS.COLOUR"}, {"red"}}), 1344));
        assertEquals("Unknown item field: GDS.COLOUR", d.getMessages().get(d.getMessages().size() - 1));
        assertEquals(n, items.countDocuments());
    }
}
